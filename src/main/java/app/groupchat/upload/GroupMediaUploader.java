/*
 * Sends pictures, videos and voice clips to a group chat. Each public entry point first stores the
 * activity, the group tag and the message list in fields, and the other methods read those fields,
 * so uploadImage, uploadVideo and createGroupMessage depend on an entry point having run first.
 * For each file a packet id is generated, a pending ChatMessageDTO is built and then shown or
 * stored, and startTransferingFile hands the file to ChatManager on a new background thread.
 * Errors inside the transfer thread and while storing history are swallowed; uploadImage and
 * uploadVideo show a toast when they fail.
 */
package app.groupchat.upload;

import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.ChatManager;
import app.chat.database.ChatDatabase;
import app.friends.UserHelper;
import app.groupchat.adapter.MessageAdapter;
import chat.ui.SingleChatMessageQueue;
import chat.message.ChatMessageDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class GroupMediaUploader {
	/**
	 * Shared state set by resendFile, setAudioData and setData and read by the helper methods;
	 * each call to an entry point overwrites it.
	 */
	Vector<ChatMessageItem> messages;
	GroupChatActivity chatActivity;
	long tagId;

	public GroupMediaUploader() {

	}

	public static ArrayList<String> selectedNames = new ArrayList<String>();

	/**
	 * Example: 2 images and 1 video give "2 images and 1 video selected". The word "and" is used
	 * only when both counts are at least one.
	 */
	protected String getConcatedImageVideoSelectedMessgae(int noImage, int noVideo) {

		String message;

		String image = formatCount(noImage, "image");
		String video = formatCount(noVideo, "video");

		if (noImage >= 1 && noVideo >= 1) {
			message = image + " and " + video + " selected";
		} else {
			message = image + " " + video + " selected";
		}

		return message;
	}

	/**
	 * Returns an empty string for zero and adds a plural "s" above one, so 1 gives "1 image" and 5
	 * gives "5 images".
	 */
	private String formatCount(int count, String label) {
        if (count == 0){
            return "";
        } else if (count == 1){
            return "1 " + label;
        } else {
            return count + " " + label + "s";
        }
    }

	/**
	 * Re-sends a stored message with its original packet id, type, timeout, body and date, so no
	 * new history entry is created. Audio duration is passed as 0, and the transfer thread reads
	 * no duration for picture types.
	 */
	public void resendFile(GroupChatActivity groupChatActivity, Vector<ChatMessageItem> message, long grouptagID, MessageAdapter messageAdapter, ChatMessageDTO mesDTO) {
		this.chatActivity = groupChatActivity;
		this.tagId = grouptagID;
		this.messages = message;

		startTransferingFile(mesDTO.getPacketID(), mesDTO.getMessageType(), mesDTO.getTimeout(), mesDTO.getMessage(), 0, mesDTO.getMessageDate());


	}

	public void setAudioData(GroupChatActivity groupChatActivity, Vector<ChatMessageItem> message, long grouptagID, MessageAdapter messageAdapter, int timeOut, String path, int audio_duration) {
		this.chatActivity = groupChatActivity;
		this.tagId = grouptagID;
		this.messages = message;

		// The packet id and its timestamp come from the same PacketTimeId, so the upload date
		// matches the date stored by createGroupMessage.
		PacketTimeId ids = ChatManager.getInstance().generatePacketId();
		int messageType = 8;
		ChatMessageDTO mesDTO = createGroupMessage(ids, messageType, timeOut, path);
		startTransferingFile(ids.getPacketId(), messageType, timeOut, path, audio_duration, mesDTO.getMessageDate());


	}

	public void setData(final GroupChatActivity groupChatActivity, ArrayList<ImageDisplayInfo> list,
						Vector<ChatMessageItem> message, long grouptagID, MessageAdapter messageAdapter) {
		this.chatActivity = groupChatActivity;
		this.tagId = grouptagID;
		this.messages = message;

		int imageCount = 0;
		int videoCount = 0;

		// Videos are uploaded one by one and taken out of the list; the remaining images are uploaded together
		for (int i = 0; i < list.size(); ) {
			if (list.get(i).ismIsVideoFile()) {
				// File sizes of 2147483648 bytes or more make parseInt throw; such a video is
				// skipped with a toast.
				int file_size;
				try {
					file_size = Integer.parseInt(String.valueOf(new File(list.get(i).getImagePath()).length()));
				} catch (NumberFormatException e) {
					Toast.makeText(App.getContext(), groupChatActivity.getResources().getString(R.string.selection_not_happen), Toast.LENGTH_SHORT).show();
					list.remove(i);
					continue;
				}
				// The video path is wrapped together with caption, duration and size into a
				// message string; startTransferingFile later takes the path back out with
				// getOnlyUrlFromMessage.
				String path = MessageViewFactory.makeMultimediaMessage(list.get(i).getImagePath(), list.get(i).getCaption(), list.get(i).getVideoTimeSpan(), file_size);
				uploadVideo(path, list.get(i).getTimeout(), list.get(i).getVideoTimeSpan());
				// Videos skipped by the toast above are not counted, and every video counted here
				// has been removed, so after the loop the list holds exactly the images counted in
				// imageCount.
				videoCount++;
				list.remove(i);
			} else {
				i++;
				imageCount++;
			}
		}

		if (list.size() > 0) {
			uploadImage(list);
		}

		String selectedMessage = getConcatedImageVideoSelectedMessgae(imageCount, videoCount);
		Toast.makeText(App.getContext(), selectedMessage, Toast.LENGTH_LONG).show();
	}


	/**
	 * Starts one thread per call and returns at once, so the caller never learns whether
	 * ChatManager accepted the file. An empty message starts a thread that does nothing.
	 */
	public void startTransferingFile(final String packetId, final int messageType, final int timeout, final String message, final int audio_duration, final long messageDate) {

		new Thread(new Runnable() {

			int reqUpHeight = 0;
			int reqUpWidth = 0;

			@Override
			public void run() {
				try {

					// For pictures (types 10, 7 and 23) the image is decoded with
					// inJustDecodeBounds, which fills only the dimensions without loading pixels,
					// and width and height are sent in that order.
					if (message.length() > 0) {
						if (messageType == 10) {
							String path = MessageViewFactory.getOnlyUrlFromMessage(message);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, options);
							reqUpHeight = options.outHeight;
							reqUpWidth = options.outWidth;

							String caption = MessageViewFactory.getOnlyCaptionFromMessage(message);
							ChatManager.getInstance().startGrouppUploadFile(tagId, packetId, 10, path, caption, reqUpWidth, reqUpHeight, messageDate);
						} else if (messageType == 7) {
							String path = MessageViewFactory.getOnlyUrlFromMessage(message);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, options);
							reqUpHeight = options.outHeight;
							reqUpWidth = options.outWidth;

							String caption = MessageViewFactory.getOnlyCaptionFromMessage(message);

							ChatManager.getInstance().startGrouppUploadFile(tagId, packetId, 7, path, caption, reqUpWidth, reqUpHeight, messageDate);
						} else if (messageType == 23) {
							String path = MessageViewFactory.getOnlyUrlFromMessage(message);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, options);
							reqUpHeight = options.outHeight;
							reqUpWidth = options.outWidth;

							String caption = MessageViewFactory.getOnlyCaptionFromMessage(message);

							ChatManager.getInstance().startGrouppUploadFile(tagId, packetId, 23, path, caption, reqUpWidth, reqUpHeight, messageDate);
						} else if (messageType == 9) {
							// Video sends its size in bytes and uses audio_duration as the
							// duration; setData supplies the video time span here.
							String path = MessageViewFactory.getOnlyUrlFromMessage(message);
							int file_size = Integer.parseInt(String.valueOf(new File(path).length()));
							String caption = MessageViewFactory.getOnlyCaptionFromMessage(message);

							ChatManager.getInstance().startGrouppUploadFile(tagId, packetId, 9, path, caption, file_size, audio_duration, messageDate);
						} else {
							// Every other type, including types other than 8, is sent as type 8.
							// The size is in whole kilobytes from integer division, so a file of
							// 5000 bytes gives 4.
							String audio_path = MessageViewFactory.getOnlyUrlFromMessage(message);
							// size in kilobytes
							int file_size = Integer.parseInt(String.valueOf(new File(audio_path).length() / 1024));
							String caption = MessageViewFactory.getOnlyCaptionFromMessage(message);

							ChatManager.getInstance().startGrouppUploadFile(tagId, packetId, 8, audio_path, caption, file_size, audio_duration, messageDate);
						}
					}

				} catch (Exception ignored) {
				}
			}
		}).start();
	}


	/**
	 * Picks type 10 for ring images, 23 for GIFs and 7 for all other images. The DTO carries the
	 * same packet type and status codes as createGroupMessage, but it goes to the activity through
	 * addUserMessage instead of the queue and the database.
	 */
	public void uploadImage(ArrayList<ImageDisplayInfo> list) {
		try {
			for (ImageDisplayInfo imageDisplayInfo : list) {

				PacketTimeId ids = ChatManager.getInstance().generatePacketId();
				int messageType;

				if (imageDisplayInfo.isRingImage()) {
					messageType = 10;
				} else if (imageDisplayInfo.isGif()) {
					messageType = 23;
				} else {
					messageType = 7;
				}

				ChatMessageDTO mesDTO = new ChatMessageDTO();
				mesDTO.setMessageType(messageType);
				mesDTO.setPacketType(63);
				mesDTO.setTagId(tagId);
				mesDTO.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageDisplayInfo.getImagePath(), options);
				int reqUpHeight = options.outHeight;
				int reqUpWidth = options.outWidth;

				// The image height and width are stored in the message body, so the receiving side
				// can size the picture before it downloads.
				String message = MessageViewFactory.makeMultimediaMessage(imageDisplayInfo.getImagePath(), imageDisplayInfo.getCaption(), reqUpHeight, reqUpWidth);

				mesDTO.setMessage(message);
				mesDTO.setFile_down_status(13);
				mesDTO.setPacketID(ids.getPacketId());
				mesDTO.setMessageStatus(102);
				mesDTO.setMessageDate(ids.getTime1970());
				mesDTO.setTimeout(imageDisplayInfo.getTimeout());

				// The transfer starts before the message is added to the activity. An exception
				// from any image stops the remaining images, and the toast below is shown.
				startTransferingFile(ids.getPacketId(), messageType, imageDisplayInfo.getTimeout(), message, 0, mesDTO.getMessageDate());

				chatActivity.addUserMessage(mesDTO, false);

			}

			// The queue is started once, after all images have been handed over.
			SingleChatMessageQueue.getInstance().startProcess();
		} catch (Exception ignored) {
			Toast.makeText(App.getContext(), chatActivity.getResources().getString(R.string.selection_not_happen), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * path is the full message string built in setData, not a bare file path.
	 */
	public void uploadVideo(String path, int timeout, int audio_duration) {
		try {
			PacketTimeId ids = ChatManager.getInstance().generatePacketId();
			int messageType = 9;

			ChatMessageDTO mesDTO = createGroupMessage(ids, messageType, timeout, path);
			startTransferingFile(ids.getPacketId(), messageType, timeout, path, audio_duration, mesDTO.getMessageDate());

		} catch (Exception ignored) {
			Toast.makeText(App.getContext(), chatActivity.getResources().getString(R.string.selection_not_happen), Toast.LENGTH_SHORT).show();
		}
	}

	// Builds a pending group message, queues it for the message list and stores it in the group history
	private ChatMessageDTO createGroupMessage(PacketTimeId ids, int messageType, int timeOut, String path) {
		ChatMessageDTO mesDTO = new ChatMessageDTO();
		mesDTO.setMessageType(messageType);
		mesDTO.setPacketType(63);
		mesDTO.setTagId(tagId);
		mesDTO.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());
		mesDTO.setMessage(path);
		mesDTO.setFile_down_status(13);
		mesDTO.setPacketID(ids.getPacketId());
		mesDTO.setMessageStatus(102);
		mesDTO.setMessageDate(ids.getTime1970());
		mesDTO.setTimeout(timeOut);


		try {

			if (messages == null) {
				messages = new Vector<ChatMessageItem>();
				SingleChatMessageQueue.getInstance().setData(messages);

			}
			if (messages != null) {
				ChatMessageItem cItem = ChatMessageFactory.makeGroupChatMessageBridge(mesDTO, chatActivity);
				cItem.setmOperationTipe(8);

				SingleChatMessageQueue.getInstance().addHistory(cItem);
				SingleChatMessageQueue.getInstance().startProcess();
			}

			ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(mesDTO);
		} catch (Exception ignored) {
		}
		return mesDTO;
	}


}
