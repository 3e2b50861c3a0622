/*
 * Turns a loaded link preview into an outgoing group chat message. The original text, URL, title,
 * first image and description are packed into a JSON object under short keys. A message record
 * tagged to the thread's group is then stored in group history and sent, and a poster is queued on
 * the thread's activity. Both callbacks do the same work and differ only in which poster they
 * queue.
 */
package app.chat;

import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.ring.App;

import org.json.JSONObject;

import java.util.List;

import app.chat.database.ChatDatabase;
import com.lantazo.ring.link.LinkPreviewDto;
import com.lantazo.ring.link.LinkLoadListener;
import chat.message.ChatMessageDTO;
import app.friends.UserHelper;

class LinkResultCallback implements LinkLoadListener {
    final LinkPreviewThread2 thread;
    final String url;

    LinkResultCallback(LinkPreviewThread2 me, String url) {
        this.thread = me;
        this.url = url;
    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void onResultFound(LinkPreviewDto data, boolean errorOccurred) {
        JSONObject object = new JSONObject();
        String title = "", image = "", description = "";
        try {

            // A null or empty preview leaves title, image and description as empty strings, so the
            // JSON still carries the message and URL.
            if (data != null && !data.isNull()) {
                title = data.getTitle();
                List<String> images = data.getImages();
                // Only the first image is kept; an empty list leaves the image field empty.
                if (images.size() > 0) {
                    image = images.get(0);
                }
                description = data.getDescription();
            }

            object.put("m", thread.message);
            object.put("u", url);
            object.put("t", title);
            object.put("i", image);
            object.put("d", description);
        } catch (Exception e) {
            // the message is still sent below, without the preview fields
        } finally {
            // Built in finally so the message is stored and sent even when filling the JSON threw;
            // the object then holds only the keys put before the failure.
            ChatMessageDTO dto = new ChatMessageDTO();

            dto.setPacketType(63);
            dto.setMessageType(5);
            // The thread's tag id ties the message to the group it is stored and sent under.
            dto.setTagId(thread.tagId);
            dto.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());
            dto.setMessage(object.toString() == null ? thread.message : object.toString());
            // One generated packet id supplies both the message id and its date, so the stored and
            // sent records share the same time.
            PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId();
            dto.setPacketID(packetTimeId.getPacketId());
            dto.setMessageStatus(102);
            dto.setMessageDate(packetTimeId.getTime1970());
            // Written to group history before the send.
            ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(dto);

            ChatManager.getInstance().sendGroupChat(dto);
            // runOnUiThread runs the poster on the activity's main thread, since this callback can
            // arrive on another thread.
            thread.activity.runOnUiThread(new DelayedGroupChatPoster(this));
        }
    }

    @Override
    public void onResultFoundFromThread(LinkPreviewDto data, boolean errorOccurred) {
        JSONObject object = new JSONObject();
        String title = "", image = "", description = "";
        try {

            if (data != null && !data.isNull()) {
                title = data.getTitle();
                List<String> images = data.getImages();
                if (images.size() > 0) {
                    image = images.get(0);
                }
                description = data.getDescription();
            }

            object.put("m", thread.message);
            object.put("u", url);
            object.put("t", title);
            object.put("i", image);
            object.put("d", description);
        } catch (Exception e) {
            // the message is still sent below, without the preview fields
        } finally {
            ChatMessageDTO dto = new ChatMessageDTO();

            dto.setPacketType(63);
            dto.setMessageType(5);
            dto.setTagId(thread.tagId);
            dto.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());
            dto.setMessage(object.toString() == null ? thread.message : object.toString());
            PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId();
            dto.setPacketID(packetTimeId.getPacketId());
            dto.setMessageStatus(102);
            dto.setMessageDate(packetTimeId.getTime1970());
            ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(dto);

            ChatManager.getInstance().sendGroupChat(dto);
            // Same steps as onResultFound, but queues the poster meant for results delivered from
            // the loader's thread.
            thread.activity.runOnUiThread(new DelayedGroupChatPosterFromThread(this));
        }
    }
}
