/*
 * A background thread counts down the viewing time of secret chat messages once a second. Callers
 * get the running thread from getInstance, which starts one if none exists, and queue items with
 * addReceiverSecretMessage or addSenderSecretMessage. Each pass adds one to the viewed time of
 * every item, expires items that reached their timeout, posts an item of operation type 7 to
 * SingleChatMessageQueue and starts its processing. Expired receiver items go through removeSecret
 * to ChatDatabase, while expired sender items are only flagged disappeared. When both lists are
 * empty after a pass, the thread clears its state and unregisters itself.
 */
package chat.ui;

import app.chat.ChatUtils;
import app.chat.database.ChatDatabase;

import chat.message.ChatMessageDTO;

import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;

import java.util.Iterator;
import java.util.Vector;

public class SecretMessageThread extends Thread {

	private static SecretMessageThread instance;
	private static boolean stopped = false;

	/**
	 * Holds the value last passed to either add method; run hands it to updateOrRemoveReceverTime.
	 */
	private long timeStamp;

	private static Vector<ChatMessageItem> senderMessages = new Vector<ChatMessageItem>();
	private static Vector<ChatMessageItem> receiverMessages = new Vector<ChatMessageItem>();

	private SecretMessageThread() {

	}

	/**
	 * Fresh lists and a cleared stop flag are set before start, so the new thread does not inherit
	 * a previous thread's stop.
	 */
	public static synchronized SecretMessageThread getInstance() {
		if (instance == null) {
			instance = new SecretMessageThread();
			senderMessages = new Vector<ChatMessageItem>();
			receiverMessages = new Vector<ChatMessageItem>();
			stopped = false;
			instance.start();
		}
		return instance;
	}


	/**
	 * Does nothing unless the item has a DTO with a packet id. For the listed types, the secret
	 * file is deleted first. The row is then deleted if its stored status equals 4 for those types
	 * or 3 for others. Otherwise the row's status is updated to 105. Either way, the item is first
	 * queued as a deleted secret with operation type 2.
	 */
	public static void removeSecret(final ChatMessageItem messageItem, long myUserId) {
		boolean isDeleteSecretMessage = false;
		ChatDatabase chatDatabase = null;
		ChatMessageDTO messageDTO = messageItem.getMessageDTO();
		if (messageDTO != null && messageDTO.getPacketID() != null) {
			chatDatabase = ChatDatabase.getChatSmsDatabaseInstance();
			int messageType = messageDTO.getMessageType();

			int activityType = chatDatabase.getFriendChatStatus(messageDTO.getPacketID());
			// these message types keep a local secret file
			if (messageType == 7 || messageType == 23
					|| messageType == 10 || messageType == 8
					|| messageType == 9) {
				MessageViewFactory.deleteSecretFile(messageDTO.getMessage());
				if (activityType == 4) {
					isDeleteSecretMessage = true;
				}
			} else {
				if (activityType == 3) {
					isDeleteSecretMessage = true;
				}
			}

			messageItem.setmOperationTipe(2);
			SingleChatMessageQueue.getInstance().addDeletedSecret(messageItem);
			if (isDeleteSecretMessage) {
				chatDatabase.deleteFriendChat(messageDTO.getPacketID(), ChatUtils.getFriendIdFromMessage(messageDTO),
						myUserId,"removeSecret");
			} else {
				chatDatabase.updateFriendChatTable(messageDTO.getPacketID(), 105);
			}
		}
	}

	/**
	 * timeStamp is stored even for a null message. contains relies on ChatMessageItem equality, so
	 * an item already queued is not added twice.
	 */
	public synchronized void addReceiverSecretMessage(ChatMessageItem message, long timeStamp) {
		this.timeStamp = timeStamp;
		if (message == null) {
			return;
		}
		if (receiverMessages != null) {
			if (!receiverMessages.contains(message)) {
				receiverMessages.add(message);
			}
		} else {
			receiverMessages = new Vector<ChatMessageItem>();
			receiverMessages.add(message);
		}
	}

	public synchronized void addSenderSecretMessage(ChatMessageItem message, long timeStamp) {
		this.timeStamp = timeStamp;
		if (senderMessages != null) {
			if (!senderMessages.contains(message)) {
				senderMessages.add(message);
			}
		} else {
			senderMessages = new Vector<ChatMessageItem>();
			senderMessages.add(message);
		}

	}

	/**
	 * Any exception in a pass is logged and the loop goes on; an interruption stops the thread.
	 */
	@Override
	public void run() {
		while (!stopped) {
			try {

				if (receiverMessages != null && receiverMessages.size() > 0) {
					updateOrRemoveReceverTime(timeStamp);
				}
				if (senderMessages != null && senderMessages.size() > 0) {
					updateSenderTime();
				}
				ChatMessageItem messageItem = new ChatMessageItem();
				messageItem.setmOperationTipe(7);
				SingleChatMessageQueue.getInstance().add(messageItem);
				SingleChatMessageQueue.getInstance().startProcess();
				Thread.sleep(1 * 1000);
				// Checked after the sleep, so the caller of getInstance adds its message before a
				// new thread can find the lists empty and stop (getInstance then returned null).
				synchronized (SecretMessageThread.class) {
					synchronized (this) {
						if (receiverMessages.size() < 1 && senderMessages.size() < 1) {
							stopThread();
							break;
						}
					}
				}

			} catch (InterruptedException e) {
				// Stops only if this thread is still the registered instance, so interrupting an
				// old thread cannot clear the lists of a newer one.
				synchronized (SecretMessageThread.class) {
					if (instance == this) {
						stopThread();
					}
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The lists are static, so clearing them and nulling instance leaves getInstance to build and
	 * start a new thread on its next call.
	 */
	public void stopThread() {
		senderMessages.clear();
		receiverMessages.clear();
		stopped = true;
		instance = null;
	}

	public void updateOrRemoveReceverTime(long myUserId) {
		ChatMessageItem cMessageItem;
		ChatMessageDTO messageDTO;
		// i advances only when the item stays, because remove(i) shifts the next item into slot i.
		// With timeout 5, an item viewed 5 times is removed, while one viewed 3 times becomes 4.
		for (int i = 0; i < receiverMessages.size();) {
			cMessageItem = receiverMessages.get(i);
			messageDTO = cMessageItem.getMessageDTO();
			if (messageDTO == null || messageDTO.getmViewdTime() >= messageDTO.getTimeout()) {
				removeSecret(receiverMessages.remove(i), myUserId);
			} else {
				receiverMessages.get(i).getMessageDTO().setmViewdTime(messageDTO.getmViewdTime() + 1);
				++i;
			}
		}
	}

	public void updateSenderTime() {
		// Vector.add locks this same monitor, so add calls wait until the iteration finishes and
		// cannot break the iterator.
		synchronized (senderMessages) {
			Iterator<ChatMessageItem> iterator = senderMessages.iterator();
			while (iterator.hasNext()) {
				ChatMessageItem messageItem = iterator.next();
				if (messageItem.getMessageDTO() == null) {
					iterator.remove();
				} else if (messageItem.getMessageDTO().getmViewdTime() >= messageItem.getMessageDTO().getTimeout()) {
					messageItem.getMessageDTO().setmViewdTime(messageItem.getMessageDTO().getmViewdTime() + 1);
					messageItem.getMessageDTO().setDisAppeared(true);
					messageItem.createBaseMessage();
					iterator.remove();
				} else {
					messageItem.getMessageDTO().setmViewdTime(messageItem.getMessageDTO().getmViewdTime() + 1);
				}
			}
		}
	}
}
