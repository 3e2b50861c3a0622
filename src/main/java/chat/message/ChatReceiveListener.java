/*
 * Callback that receives an action code and the message it applies to.
 */
package chat.message;

public interface ChatReceiveListener {
	public void onChatReceive(int actionType, ChatMessageDTO messageDTO);
}
