/*
 * A title and value pair whose equality and hash depend only on the title, ignoring case.
 * Hash-based collections therefore keep one entry per title whatever its value.
 */
package com.lantazo.ringMarketPlace.barcode;

public class TitleValue {
    private String title;
    private String value;


    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }

        if (o instanceof TitleValue) {
            TitleValue titleValue = (TitleValue) o;

            // The value is ignored. This object's title must be non-null here, while the other's
            // may be null and then compares unequal.
            return getTitle().equalsIgnoreCase(titleValue.getTitle());
        }

        return false;
    }

    @Override
    public int hashCode() {
        String t = getTitle();
        if (t == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < t.length(); i++) {
            // Folds case the same way equalsIgnoreCase does, so titles like "Size" and "SIZE" hash
            // alike.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(t.charAt(i)));
        }
        return h;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
