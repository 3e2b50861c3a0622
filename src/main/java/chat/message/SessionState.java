/*
 * Process-wide session fields: last active and inactive times, plus a status string that starts as
 * "Active".
 */
package chat.message;

public class SessionState {

	public static long lastActiveTime;
	public static long lastInactiveTime;
	public static String sessionStatus = "Active";
}
