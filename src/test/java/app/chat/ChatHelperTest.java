/*
 * Pins ChatHelper's text output for three cases. Notification text of types 2 and 3 is cut to 128
 * characters. Type 99 yields an empty string. The chat log gives a type-2 message back unchanged.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What a chat notification and the chat log say for a message, by its type. */
public class ChatHelperTest {
    private static String repeat(char c, int n) {
        // Builds n copies of c: new char[n] holds n NUL characters, and each is replaced, so
        // repeat('a', 3) is "aaa".
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void aLongTextNotificationIsCutAt128Characters() {
        // This is 132 characters, so the four tail characters past the 128 limit must be dropped.
        String text = repeat('a', 128) + "tail";
        assertEquals(repeat('a', 128), ChatHelper.getNotificationMessage(2, text, 0));
        assertEquals("short", ChatHelper.getNotificationMessage(3, "short", 0));
    }

    @Test
    public void anUnknownTypeNotifiesNoText() {
        assertEquals("", ChatHelper.getNotificationMessage(99, "secret plan", 0));
    }

    @Test
    public void theChatLogShowsAPlainMessageAsItIs() {
        assertEquals("see you at 5", ChatHelper.getMessage("see you at 5", 2, 10));
    }
}
