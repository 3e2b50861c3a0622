package app.common.base.util;

public class NullChecks {

    /**
     * Returns the reference unchanged; a null one throws NullPointerException at once.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
