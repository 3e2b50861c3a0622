/*
 * Parameterless callback; implementers decide what a click triggers.
 */
package app.gift;

public interface ClickListener {
    public void onClick();
}
