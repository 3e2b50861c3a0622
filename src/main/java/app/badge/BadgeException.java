/*
 * Checked exception with a message, declared by BadgeHandler.executeBadge.
 */
package app.badge;

public class BadgeException extends Exception {

    public BadgeException(String s) {
        super(s);
    }
}
