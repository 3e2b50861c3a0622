/*
 * Builds chat-server requests for history paging, history sync, leaving a group, admin promotion,
 * seen and viewed receipts and conversation sync, and hands each one to the ChatManager singleton.
 * Sync times and scroll-up packet ids are read from PrefsStore under keys made of ids plus a fixed
 * suffix; nothing here writes them back. The public down-request methods go through the two
 * private sync helpers. On a first sync (stored time 0), those helpers also fire an up request
 * before the sync message. The receipt methods send nothing when NetworkUtils reports no internet
 * connection.
 */
package app.chat;

import android.content.Context;

import com.lantazo.imsdk.MemberDTO;
import com.lantazo.imsdk.SeenPacketDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.friends.UserHelper;
import app.chat.groupevent.MemberType;
import chat.message.ChatMessageDTO;
import app.prefs.PrefsStore;
import com.lantazo.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Stateless helper: every member is static, and all state it reads lives in PrefsStore or
 * ChatManager.
 */
public class ChatHistoryRequests {
      /*****
       * Method for syncing friend chat history
       * @param friendId
       * @param ownerId
       */

      private static void sendFriendHistorySync(long friendId, long ownerId) {

            /**
             * Preference key for previous friend history sync sent time for friend
             */
            String keyDate = friendId + ownerId + "multi_msg_sync_frnd";

            // friendId + ownerId runs as long addition before the string concatenation, so the key
            // holds their sum: friend 5 and owner 7 read "12multi_msg_sync_frnd". The "0" default
            // marks a friend that has never synced. A non-numeric stored value makes
            // Long.parseLong throw NumberFormatException.
            String date = PrefsStore.getString(keyDate, "0");
            long previousSendTime = Long.parseLong(date);

            // A first sync asks for the latest page of history and then sends the sync message
            // with time 0. Later syncs pass the stored time and send no up request.
            if (previousSendTime == 0) {
                  sendFriendHistoryUpRequest(friendId, ownerId);
                  ChatManager.getInstance().sendSyncedFriendHistoryMessage(ownerId, friendId, previousSendTime);

            } else {
                  ChatManager.getInstance().sendSyncedFriendHistoryMessage(ownerId, friendId, previousSendTime);
            }
      }

      /*****
       * Method for syncing group chat history
       * @param groupId
       * @param ownerId
       */
      private static void sendGroupHistorySync(long groupId, long ownerId) {

            /**
             * Preference key for previous group history sync sent time for group
             */
            String keyDate = groupId + "multi_msg_sync_grp";

            // The group key uses the group id alone, so every owner on the device shares it. It
            // follows the same "0" default and parse rules as the friend key.
            String date = PrefsStore.getString(keyDate, "0");
            long previousSendTime = Long.parseLong(date);

            // Same first-sync rule as for friends. Here the up request resolves the owner itself
            // from UserHelper instead of taking ownerId.
            if (previousSendTime == 0) {
                  sendGroupChatistoryRequest(groupId);
                  ChatManager.getInstance().sendSyncedGroupHistoryMessage(ownerId, groupId, previousSendTime);
            } else {
                  ChatManager.getInstance().sendSyncedGroupHistoryMessage(ownerId, groupId, previousSendTime);
            }

      }


      /*****
       * Method for syncing friend chat history
       * @param friendId
       * @param ownerId
       */
      public static void sendFriendHistoryDownRequest(long friendId, long ownerId) {

            // Thin public entry point; all stored-time handling happens in sendFriendHistorySync.
            sendFriendHistorySync(friendId, ownerId);
      }

      /*****
       * Method for getting chat history prior to the stored scroll up packet id
       * @param friendId
       * @param ownerId
       */
      public static void sendFriendHistoryUpRequest(long friendId, long ownerId) {

            /* get the stored scroll up packet id and send it in the history request */

            String defaultPacketId = ChatManager.getInstance().generatePacketId(ownerId).getPacketId();

            // A fresh packet id is generated on every call but is used only when no scroll-up id
            // is stored under friendId+ownerId, which is summed as longs just like the sync key.
            // Scroll 1 and a count of 10 go to sendFriendHistoryRequest unchanged.
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setFriendId(friendId);
            chatMessage.setPacketID(PrefsStore.getString(friendId + ownerId + "READTIME_SCROLL_UP_NEW", defaultPacketId));
            chatMessage.setScroll(1);
            chatMessage.setNumberOfPacket(10);
            ChatManager.getInstance().sendFriendHistoryRequest(chatMessage, ownerId);
      }

      /*****
       * Method for getting chat history prior to the stored scroll up packet id
       * @param groupId
       */
      public static void sendGroupChatistoryRequest(long groupId) {

            // The owner is taken from the logged-in user, and generatePacketId is called here
            // without an owner argument. The scroll-up key sums groupId and ownerUserId, as the
            // friend variant does.
            long ownerUserId = UserHelper.getInstance(App.getContext()).getUserTableId();
            String defaultPacketId = ChatManager.getInstance().generatePacketId().getPacketId();

            ChatMessageDTO chatMessage = new ChatMessageDTO();
            // The group is identified by the tag id; no friend id is set on this request.
            chatMessage.setTagId(groupId);
            chatMessage.setPacketID(PrefsStore.getString(groupId + ownerUserId + "READTIME_SCROLL_UP_NEW", defaultPacketId));
            chatMessage.setScroll(1);
            chatMessage.setNumberOfPacket(10);
            ChatManager.getInstance().sendGroupHistoryRequest(chatMessage);
      }


      /*****
       * Method for syncing group chat history for the current user.
       * @param groupId
       */
      public static void sendGroupHistoryDownRequest(long groupId) {

            // Supplies the current user's table id as owner, so callers pass only the group.
            sendGroupHistorySync(groupId, UserHelper.getInstance(App.getContext()).getUserTableId());
      }


      /*****
       * Sending group Leave Request to server
       *
       * @param groupId
       */
      public static void sendLeaveRequestToChatServer(long groupId, boolean deleteConversation) {
            // The system text is two localized strings joined by a single space.
            String leaveMessage = App.getContext().getResources().getString(R.string.group_chat_you_capital) + " " +
                    App.getContext().getResources().getString(R.string.group_chat_left_conversation);
            ChatMessageDTO leaveMessageDTO = new ChatMessageDTO();
            leaveMessageDTO.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());
            leaveMessageDTO.setMessage(leaveMessage);
            leaveMessageDTO.setTagId(groupId);
            // deleteConversation chooses LEAVE_AND_HIDE over LEAVE and is also passed to
            // leaveGroup as its own argument.
            if (deleteConversation) {
                  leaveMessageDTO.setMessageType(MemberType.LEAVE_AND_HIDE.getType());
            } else {
                  leaveMessageDTO.setMessageType(MemberType.LEAVE.getType());
            }
            ChatManager.getInstance().leaveGroup(leaveMessageDTO, deleteConversation);
      }


      /*****
       * Sending packet for make the users(s) admin
       *
       * @param invitationPacketId
       */

      public static void sendMemberChangedToAdminStatusPacket(Context context, ArrayList<MemberDTO> invitationPacketId, long groupId) {
            // invitationPacketId holds the MemberDTOs whose status changes, and the same list
            // object is attached to the packet.
            ChatMessageDTO message = new ChatMessageDTO();
            message.setUserId(UserHelper.getInstance(context).getUserTableId());
            message.setMemberDTOList(invitationPacketId);

            // Names are joined with ", " between them: members A and B give "A, B". An empty list
            // leaves the name part blank, but the packet is still sent.
            String membersNames = "";

            int i = 0;
            for (MemberDTO memberDTO : invitationPacketId) {
                  if (i > 0) {
                        membersNames += ", ";
                  }
                  membersNames += memberDTO.getFullName();
                  i++;
            }
            String statusMessage = context.getResources().getString(R.string.group_chat_you_made) + " " + membersNames + " " + context.getResources().getString(R.string.group_chat_as_admin);
            message.setMessage(statusMessage);
            message.setTagId(groupId);
            ChatManager.getInstance().changeGroupMemberStatus(message);

      }

      //   send multiple seen packet
      public static void sendMultipleSeenPacket(ChatMessageDTO chatMessageDTO, String packetIdList, long ownerUserId) {
            // With no connection the method returns without sending and queues no retry.
            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                  ArrayList<SeenPacketDTO> seenPacketList = new ArrayList<>();
                  ArrayList<String> packetIdArr = new ArrayList<String>();
                  // Builds one SeenPacketDTO per child in the parent's message list. The parent's
                  // own packet id is not added.
                  for (final ChatMessageDTO _chatMessageDTO : chatMessageDTO.getMessageList()) {

                        String _packetId = _chatMessageDTO.getPacketID();
                        SeenPacketDTO seenPacketDTO = new SeenPacketDTO();
                        seenPacketDTO.setPacketId(_packetId);
                        packetIdArr.add(_packetId);

                        // A message with status 105 uses its getFirstLongPressed value as the seen
                        // date. Every other message gets the server-synced current time.
                        if ((_chatMessageDTO.getMessageStatus() == 105)) {
                              seenPacketDTO.setMessageDate(_chatMessageDTO.getFirstLongPressed());
                        } else {
                              seenPacketDTO.setMessageDate(ChatManager.getInstance().getCurrentServerSyncedTime());
                        }
                        // Every entry carries status 3. The peer passed to sendSeenPacket is the
                        // parent DTO's friend id.
                        seenPacketDTO.setMessageStatus(3);
                        seenPacketList.add(seenPacketDTO);
                  }

                  ChatManager.getInstance().sendSeenPacket(ownerUserId, chatMessageDTO.getFriendId(), seenPacketList, packetIdArr, "sendMultipleSeenPacket");

            }
      }

      /**
       * this method will send my Sync Conversation Request to chat server.
       */
      public static void sendSyncConversationRequest(long ownerUserId) {
            // A missing key defaults to "0". The owner id is placed directly in front of the
            // suffix, so owner 42 reads "42multi_conv_sync".
            String conversationSync = PrefsStore.getString(ownerUserId + "multi_conv_sync", "0");
            long updateTime = Long.parseLong(conversationSync);
            ChatManager.getInstance().sendSyncedConversation(ownerUserId, updateTime);
      }

      /**
       * Send Viewed Packet for the given message
       *
       * @param chatMessageDTO
       */

      public static void sendViewedPacket(ChatMessageDTO chatMessageDTO, long ownerUserId) {
            // Single-message form of the seen packet. It uses status 4 and the message's own date,
            // and takes the peer from the message's user id rather than a friend id.
            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                  ArrayList<SeenPacketDTO> seenPacketList = new ArrayList<>();
                  ArrayList<String> packetIdArr = new ArrayList<String>();

                  SeenPacketDTO seenPacketDTO = new SeenPacketDTO();
                  String _packetId = chatMessageDTO.getPacketID();
                  seenPacketDTO.setPacketId(_packetId);
                  packetIdArr.add(_packetId);
                  seenPacketDTO.setMessageDate(chatMessageDTO.getMessageDate());
                  seenPacketDTO.setMessageStatus(4);
                  seenPacketList.add(seenPacketDTO);

                  ChatManager.getInstance().sendSeenPacket(ownerUserId, chatMessageDTO.getUserId(), seenPacketList, packetIdArr, "viewed");
            }
      }
}
