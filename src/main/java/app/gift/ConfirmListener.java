/*
 * Parameterless confirmation callback; the implementer supplies what ok() performs.
 */
package app.gift;

public interface ConfirmListener {
    public void ok();
}
