/*
 * Turns files picked in a chat into outgoing messages and starts their uploads. setData splits a
 * picked list into videos, sent one at a time through uploadVideo, and images, sent as a batch by
 * sendImages; setAudioData sends a recorded clip. Each of these builds a ChatMessageDTO with a
 * fresh packet id, records it in the chat, and calls startSDKTransferingFile. That method pulls
 * out the file path plus its size or dimensions and hands them to ChatManager. resendFile restarts
 * an upload from a stored DTO, reusing its packet id and date.
 */
package com.lantazo.messenger.multimedia;

import android.graphics.BitmapFactory;
import android.widget.Toast;

import app.chat.ChatManager;
import app.chat.database.ChatDatabase;
import app.prefs.ChatSettings;
import chat.message.ChatMessageDTO;
import chat.ui.SingleChatMessageQueue;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.io.File;
import java.util.ArrayList;

public class MultimediaSender {
  public static ArrayList<String> pendingPaths = new ArrayList<>();

  /**
   * Builds a count phrase: 0 gives an empty string, 1 gives "1 image", and 3 gives "3 images".
   */
  private String pluralize(int count, String noun) {
    switch (count) {
      case 0:
        return "";
      case 1:
        return "1 " + noun;
      default:
        return count + " " + noun + "s";
    }
  }

  /**
   * Builds and records the DTO for one audio or video message. The DTO is wrapped as a chat item,
   * queued in SingleChatMessageQueue, processing is started, and the message is stored in the
   * database. Failures in those steps are ignored and the DTO is still returned, so the caller's
   * upload still starts.
   */
  private ChatMessageDTO buildAudioMessage(SingleFriendChatActivity singleFriendChatActivity, PacketTimeId packetTimeId, int type, int secretTimer, String filePath, long friendId, long userId) {
    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
    chatMessageDTO.setMessageType(type);
    chatMessageDTO.setPacketType(6);
    chatMessageDTO.setFriendId(friendId);
    chatMessageDTO.setUserId(userId);
    chatMessageDTO.setMessage(filePath);
    chatMessageDTO.setFile_down_status(13);
    chatMessageDTO.setPacketID(packetTimeId.getPacketId());
    chatMessageDTO.setMessageStatus(102);
    // Marks the message when the secret timer is visible for this friend.
    if (ChatSettings.isSecretTimerVisible(friendId, "setMessageViewFile")) {
      chatMessageDTO.setSecretVisibilityOrActivityType(true);
    }
    chatMessageDTO.setMessageDate(packetTimeId.getTime1970());
    chatMessageDTO.setTimeout(secretTimer);
    try {
      ChatMessageItem chatMessageItem = ChatMessageFactory.makeFriendChatMessageBridge(chatMessageDTO, singleFriendChatActivity, userId);
      chatMessageItem.setmOperationTipe(8);
      SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
      SingleChatMessageQueue.getInstance().startProcess();

      ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(chatMessageDTO, userId);
    } catch (Exception ignored) {
    }
    return chatMessageDTO;
  }

  /**
   * Sends each image as its own message with its own packet id, then starts queue processing once
   * after the loop. Any exception ends the loop, so the remaining images are not sent, and shows a
   * toast.
   */
  private void sendImages(SingleFriendChatActivity singleFriendChatActivity, ArrayList<ImageDisplayInfo> imageList, long friendId, long userId) {
    try {
      for (ImageDisplayInfo info : imageList) {
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(userId);

        int type = 7;

        // Ring camera images take precedence over GIFs; any other image keeps type 7.
        if (info.isRingImage()) {
          type = 10;
        } else if (info.isGif()) {
          type = 23;
        }

        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setMessageType(type);
        chatMessageDTO.setPacketType(6);
        chatMessageDTO.setFriendId(friendId);
        chatMessageDTO.setUserId(userId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image's size without loading its pixels; if the file cannot be decoded,
        // BitmapFactory reports -1 for height and width.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.getImagePath(), options);
        int height = options.outHeight;
        int width = options.outWidth;
        String multimediaContent = MessageViewFactory.makeMultimediaMessage(info.getImagePath(), info.getCaption(), height, width);

        chatMessageDTO.setMessage(multimediaContent);

        chatMessageDTO.setFile_down_status(13);
        chatMessageDTO.setPacketID(packetTimeId.getPacketId());
        chatMessageDTO.setMessageStatus(102);
        if (ChatSettings.isSecretTimerVisible(friendId, "uploadImageVideo")) {
          chatMessageDTO.setSecretVisibilityOrActivityType(true);
        }
        chatMessageDTO.setMessageDate(packetTimeId.getTime1970());
        chatMessageDTO.setTimeout(info.getTimeout());

        // The upload starts before the message is added to the activity, with a duration of 0
        // because images have none.
        startSDKTransferingFile(packetTimeId.getPacketId(), type, info.getTimeout(), multimediaContent, 0, chatMessageDTO.getMessageDate(),
            chatMessageDTO.getSecretVisibilityOrActivityType(), friendId, userId);
        singleFriendChatActivity.addUserMessage(chatMessageDTO, false);

      }
      SingleChatMessageQueue.getInstance().startProcess();
    } catch (Exception ignored) {
      Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.selection_not_happen), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Joins the two phrases; for example, 2 images and 1 video give "2 images and 1 video selected".
   * When one count is 0, only the other phrase and "selected" carry words.
   */
  protected String getConcatedImageVideoSelectedMessgae(int imageCount, int videoCount) {
    String imageString = pluralize(imageCount, "image");
    String videoString = pluralize(videoCount, "video");
    if (imageCount >= 1 && videoCount >= 1) {
      return imageString + " and " + videoString + " " + "selected";
    } else {
      return imageString + " " + videoString + " " + "selected";
    }
  }

  /**
   * Restarts the upload with the stored packet id, type, timeout and date, so the resend matches
   * the original message; the duration is read back out of the stored content.
   */
  public void resendFile(ChatMessageDTO chatMessageDTO, long friendId, long userId) {
    int duration = MessageViewFactory.getOnlyHeightOrDurationFromMessage(chatMessageDTO.getMessage());
    startSDKTransferingFile(chatMessageDTO.getPacketID(), chatMessageDTO.getMessageType(), chatMessageDTO.getTimeout(), chatMessageDTO.getMessage(),
        duration, chatMessageDTO.getMessageDate(), chatMessageDTO.getSecretVisibilityOrActivityType(), friendId, userId);

  }

  /**
   * Records a type 8 message whose content is the plain file path, then uploads it with the same
   * packet id and date.
   */
  public void setAudioData(SingleFriendChatActivity chatActivity, int secretTimer, String filePath, int duration, long friendId, long userId) {
    int type = 8;

    PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(userId);
    ChatMessageDTO chatMessageDTO = buildAudioMessage(chatActivity, packetTimeId, type, secretTimer, filePath, friendId, userId);
    startSDKTransferingFile(packetTimeId.getPacketId(), type, secretTimer, filePath, duration, chatMessageDTO.getMessageDate(),
        chatMessageDTO.getSecretVisibilityOrActivityType(), friendId, userId);

  }

  /**
   * Sends all picked media and shows a summary toast. The caller's list is changed: videos are
   * removed as they are sent, so afterwards it holds only images.
   */
  public void setData(SingleFriendChatActivity singleFriendChatActivity, ArrayList<ImageDisplayInfo> imageList, long friendId, long userId) {
    int imgCount = 0;
    int videoCount = 0;
    int index = 0;
    // Videos are sent one by one and removed; the remaining images are sent together
    while (index < imageList.size()) {
      // Example: [V1, I1, V2, I2] sends V1 and then V2, leaves [I1, I2] for sendImages, and shows
      // "2 images and 2 videos selected". The index only moves past images, because removing an
      // item shifts the next one into the current slot.
      if (imageList.get(index).ismIsVideoFile()) {
        File f = new File(imageList.get(index).getImagePath());
        int videoSize;
        try {
          // A file longer than Integer.MAX_VALUE bytes fails to parse; that video is then dropped
          // and not counted.
          videoSize = Integer.parseInt(String.valueOf(f.length()));
        } catch (NumberFormatException e) {
          Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.selection_not_happen), Toast.LENGTH_SHORT).show();
          imageList.remove(index);
          continue;
        }
        // For videos, the message carries the time span and byte size in the places where images
        // carry height and width.
        String multimediaContent =
            MessageViewFactory.makeMultimediaMessage(imageList.get(index).getImagePath(), imageList.get(index).getCaption(), imageList.get(index).getVideoTimeSpan(), videoSize);
        uploadVideo(singleFriendChatActivity, multimediaContent, imageList.get(index).getTimeout(), imageList.get(index).getVideoTimeSpan(), friendId, userId);
        videoCount++;
        imageList.remove(index);
      } else {
        index++;
        imgCount++;
      }
    }

    if (imageList.size() > 0) {
      sendImages(singleFriendChatActivity, imageList, friendId, userId);
    }

    String message = getConcatedImageVideoSelectedMessgae(imgCount, videoCount);
    Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();

  }
  public void startSDKTransferingFile(String packetId, int type, int secretTimer, String filePath, int duration, long messageDate, boolean isVisibilityOrActivityType,
                                      long friendId, long userId) {
    try {
      // An empty content string starts nothing. For the image types, the path is read out of the
      // message content and the bounds are decoded to pass width and height.
      if (filePath.length() > 0) {
        // Types 10, 7 and 23 take the same steps and differ only in the type code sent.
        if (type == 10) {
          String ringCameraPath = MessageViewFactory.getOnlyUrlFromMessage(filePath);
          BitmapFactory.Options bmOptions = new BitmapFactory.Options();
          bmOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(ringCameraPath, bmOptions);
          int height = bmOptions.outHeight;
          int width = bmOptions.outWidth;
          String caption = MessageViewFactory.getOnlyCaptionFromMessage(filePath);
          ChatManager.getInstance().startFriendUploadFile(friendId, packetId, 10,
              ringCameraPath, caption, width, height, secretTimer, messageDate,
              isVisibilityOrActivityType, userId);
        } else if (type == 7) {
          String imagePath = MessageViewFactory.getOnlyUrlFromMessage(filePath);
          BitmapFactory.Options bmOptions = new BitmapFactory.Options();
          bmOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(imagePath, bmOptions);
          int height = bmOptions.outHeight;
          int width = bmOptions.outWidth;
          String caption = MessageViewFactory.getOnlyCaptionFromMessage(filePath);
          ChatManager.getInstance().startFriendUploadFile(friendId, packetId, 7,
              imagePath, caption, width, height, secretTimer, messageDate,
              isVisibilityOrActivityType, userId);
        } else if (type == 23) {
          String imagePath = MessageViewFactory.getOnlyUrlFromMessage(filePath);
          BitmapFactory.Options bmOptions = new BitmapFactory.Options();
          bmOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(imagePath, bmOptions);
          int height = bmOptions.outHeight;
          int width = bmOptions.outWidth;
          String caption = MessageViewFactory.getOnlyCaptionFromMessage(filePath);
          ChatManager.getInstance().startFriendUploadFile(friendId, packetId, 23,
              imagePath, caption, width, height, secretTimer, messageDate,
              isVisibilityOrActivityType, userId);
        } else if (type == 9) {
          String videoPath = MessageViewFactory.getOnlyUrlFromMessage(filePath);
          File file = new File(videoPath);
          // Videos send their size in bytes along with the duration; a size above
          // Integer.MAX_VALUE throws and is caught below.
          int videoSize = Integer.parseInt(String.valueOf(file.length()));
          String caption = MessageViewFactory.getOnlyCaptionFromMessage(filePath);
          ChatManager.getInstance().startFriendUploadFile(friendId, packetId, 9,
              videoPath, caption, videoSize, duration, secretTimer, messageDate,
              isVisibilityOrActivityType, userId);
        } else {
          // Every other type, including the type 8 used by setAudioData, is sent as type 8.
          String audioPath = MessageViewFactory.getOnlyUrlFromMessage(filePath);
          File file = new File(audioPath);
          // Audio size is in whole kilobytes, rounded down; for example, 5000 bytes gives 4.
          int audioSize = Integer.parseInt(String.valueOf(file.length() / 1024));
          String caption = MessageViewFactory.getOnlyCaptionFromMessage(filePath);
          ChatManager.getInstance().startFriendUploadFile(friendId, packetId, 8,
              audioPath, caption, audioSize, duration, secretTimer, messageDate,
              isVisibilityOrActivityType, userId);
        }
      }
    } catch (Exception e) {
      // Failures are only printed, so callers get no sign that the upload did not start.
      e.printStackTrace();
    }
  }

  /**
   * Records a type 9 message holding the multimedia content and starts its upload; an exception
   * here shows the selection error toast.
   */
  public void uploadVideo(SingleFriendChatActivity singleFriendChatActivity,
									                           String multimediaContent,
									                           int secretTimer,
									                           int duration,
																		     long friendId, long userId) {
    try {
      int type = 9;

      PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(userId);
      ChatMessageDTO chatMessageDTO = buildAudioMessage(singleFriendChatActivity, packetTimeId, type, secretTimer, multimediaContent, friendId, userId);
      startSDKTransferingFile(packetTimeId.getPacketId(), type, secretTimer, multimediaContent, duration, chatMessageDTO.getMessageDate(),
          chatMessageDTO.getSecretVisibilityOrActivityType(), friendId, userId);

    } catch (Exception ignored) {
      Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.selection_not_happen), Toast.LENGTH_SHORT).show();
    }
  }

}
