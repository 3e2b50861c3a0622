/*
 * Turns a loaded link preview into a friend chat message. The typed text, URL, title, first image
 * and description go into a JSON string, which is saved to friend history. A registered friend is
 * sent the message right away; otherwise an auth request goes first and the send follows after a
 * 1500 ms delay, and the chat screen opens in either case.
 */
package app.chat;

import android.app.Activity;

import com.lantazo.imsdk.PacketTimeId;

import app.chat.database.ChatDatabase;
import chat.message.ChatMessageDTO;
import com.lantazo.ring.link.LinkPreviewDto;
import com.lantazo.ring.link.LinkLoadListener;

import org.json.JSONObject;

class LinkPreviewCallback implements LinkLoadListener {
    /**
     * Thread that supplies the text, friend and user ids, activity and friend name for every step
     * below.
     */
    final LinkPreviewThread thread;
    /**
     * The matched URL that was previewed; it is stored in the message JSON.
     */
    final String url;

    LinkPreviewCallback(LinkPreviewThread thread, String url) {
        this.thread = thread;
        this.url = url;
    }

    @Override
    public void onLoadingStart() {
    }

    @Override
    public void onResultFound(LinkPreviewDto linkData, boolean loaded) {
        // Created before the try, so the finally block can still serialize whatever fields were
        // put before a failure.
        JSONObject json = new JSONObject();
        try {
            // The empty defaults stay when the preview is null or empty, so the message still
            // carries the text and URL.
            String title = "";
            String image = "";
            String description = "";
            if (linkData != null && !linkData.isNull()) {
                title = linkData.getTitle();
                // Only the first image is used; an empty image list leaves image empty.
                if (linkData.getImages().size() > 0) {
                    image = (String) linkData.getImages().get(0);
                }
                description = linkData.getDescription();
            }
            // Keys: m is the full typed text, u the URL, t the title, i the image and d the
            // description.
            json.put("m", thread.text);
            json.put("u", url);
            json.put("t", title);
            json.put("i", image);
            json.put("d", description);
        } catch (Exception ignored) {
        } finally {
            // The message is stored and sent even when the link preview could not be built.
            ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
            chatMessageDTO.setPacketType(6);
            chatMessageDTO.setMessageType(5);
            chatMessageDTO.setFriendId(thread.friendId);
            chatMessageDTO.setUserId(thread.userId);
            String message;
            if (json.toString() != null) {
                message = json.toString();
            } else {
                message = this.url;
            }
            chatMessageDTO.setMessage(message);
            // The packet id and the message date come from one generated PacketTimeId, so they
            // belong together.
            PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(thread.userId);
            chatMessageDTO.setPacketID(packetTimeId.getPacketId());
            chatMessageDTO.setMessageStatus(102);
            chatMessageDTO.setMessageDate(packetTimeId.getTime1970());
            // History is written before any send, so the message is recorded even if the auth
            // request below throws.
            ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(chatMessageDTO, thread.userId);
            // DelayedSingleChatPoster is posted to the UI thread so its Handler binds to the main
            // Looper; the actual send happens later in DelayedSingleChatOpener.
            if (!ChatManager.getInstance().isRegisterFriend(chatMessageDTO.getFriendId(), thread.userId)) {
                // An exception here is swallowed, which leaves the message only in history, with
                // no send and no chat screen.
                try {
                    ChatUtils.sendAuthReguestForFriendChat(thread.friendId, ChatUtils.logTag, thread.userId);
                    thread.activity.runOnUiThread(new DelayedSingleChatPoster(this, chatMessageDTO));
                } catch (Exception ignored) {
                }
            } else {
                // A registered friend is sent the message at once, and SingleChatOpener then only
                // opens the chat screen.
                ChatManager.getInstance().sendSingleChat(chatMessageDTO, thread.userId);
                thread.activity.runOnUiThread(new SingleChatOpener(this));
            }
        }
    }

    @Override
    public void onResultFoundFromThread(LinkPreviewDto linkData, boolean loaded) {
        // Takes the same steps as onResultFound, but posts DelayedSingleChatPosterFromThread or
        // SingleChatOpenerFromThread to the UI thread.
        JSONObject json = new JSONObject();
        try {
            String title = "";
            String image = "";
            String description = "";
            if (linkData != null && !linkData.isNull()) {
                title = linkData.getTitle();
                if (linkData.getImages().size() > 0) {
                    image = (String) linkData.getImages().get(0);
                }
                description = linkData.getDescription();
            }
            json.put("m", thread.text);
            json.put("u", url);
            json.put("t", title);
            json.put("i", image);
            json.put("d", description);
        } catch (Exception ignored) {
        } finally {
            // The message is stored and sent even when the link preview could not be built.
            ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
            chatMessageDTO.setPacketType(6);
            chatMessageDTO.setMessageType(5);
            chatMessageDTO.setFriendId(thread.friendId);
            chatMessageDTO.setUserId(thread.userId);
            String message;
            if (json.toString() != null) {
                message = json.toString();
            } else {
                message = this.url;
            }
            chatMessageDTO.setMessage(message);
            PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(thread.userId);
            chatMessageDTO.setPacketID(packetTimeId.getPacketId());
            chatMessageDTO.setMessageStatus(102);
            chatMessageDTO.setMessageDate(packetTimeId.getTime1970());
            ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(chatMessageDTO, thread.userId);
            if (!ChatManager.getInstance().isRegisterFriend(chatMessageDTO.getFriendId(), thread.userId)) {
                try {
                    ChatUtils.sendAuthReguestForFriendChat(thread.friendId, ChatUtils.logTag, thread.userId);
                    thread.activity.runOnUiThread(new DelayedSingleChatPosterFromThread(this, chatMessageDTO));
                } catch (Exception ignored) {
                }
            } else {
                ChatManager.getInstance().sendSingleChat(chatMessageDTO, thread.userId);
                thread.activity.runOnUiThread(new SingleChatOpenerFromThread(this));
            }
        }
    }
}
