/*
 * Turns group chat events carried in a ChatMessageDTO into readable history lines. The doTaskFor
 * methods apply the event to GroupStore (members, member types, the group's active flag, name or
 * picture), build the text, set it as the message and save it with addGroupHistory. The getTextFor
 * methods build comparable text from what is already stored and write nothing to GroupStore. Names
 * come from the stored member and are replaced by a friend profile's name when ChatUtils returns
 * one. The doTaskFor handlers return without saving when a single-member event, a name or a
 * picture matches what is stored.
 */
package app.chat.groupevent;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import chat.message.ChatMessageDTO;
import app.chat.ChatUtils;
import app.friends.UserHelper;

import java.util.ArrayList;

public class GroupEventMessages {

	/**
	 * Stores each listed member and records one "added" history line. A non-empty list is worded
	 * as actor, verb, then the members.
	 */
	public static void doTaskForAddingMember(ChatMessageDTO messageDTO) {

		ArrayList<MemberDTO> memberDTOsList = messageDTO.getMemberDTOList();
		String updatePreviousMessage = "";
		int listSize = memberDTOsList.size();

		GroupStore groupStore = new GroupStore();
		// Skip a single-member event that matches what is already stored
		if (listSize == 1) {
			MemberDTO tempMember = memberDTOsList.get(0);
			// The current user is never treated as a duplicate, so their own add always runs the
			// loop below and sets the group's active flag to 0.
			if (tempMember.getMemberIdentity() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
				MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), tempMember.getMemberIdentity());
				if (preMember != null) {
					if (tempMember.getMemberIdentity() == preMember.getMemberIdentity() && tempMember.getStatus() == preMember.getStatus())
						return;
				}
			}
		}

		boolean isFirst = false;
		int count = 1;
		// The actor is read before the loop writes any member, so this name reflects the store as
		// it was before the event. An actor missing from the store gets the generic text with no
		// name.
		MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), messageDTO.getUserId());
		if (preMember != null) {
			String name = preMember.getFullName();
			Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), name, preMember.getRingId() + "");
			if (profile != null) {
				name = profile.getFullName();
			}
			updatePreviousMessage = name + " " + App.getContext().getResources().getString(R.string.group_chat_added);
		} else {
			updatePreviousMessage = App.getContext().getResources().getString(R.string.group_chat_added_mem);
		}

		// count is the 1-based position, so count == listSize marks the last entry. For three
		// members A, B, C the text gains " A", ", B", " , C". For two it gains " A", " , B". An
		// empty list skips the loop and saves the header alone.
		for (MemberDTO memberDTO : memberDTOsList) {
			groupStore.addOrUpdateGroupMember(memberDTO, messageDTO.getTagId());
			if (!isFirst) {
				if (UserHelper.getInstance(App.getContext()).getUserTableId() == memberDTO.getMemberIdentity()) {
					// The active flag is set to 0 whenever the current user is among the added
					// members, in any position.
					groupStore.updateGroupIsActive(messageDTO.getTagId(), 0);
					updatePreviousMessage += " " + App.getContext().getString(R.string.group_chat_you);
				} else {
					updatePreviousMessage += " " + memberDTO.getFullName();
				}
				isFirst = true;
			} else {
				if (count == listSize) {
					if (UserHelper.getInstance(App.getContext()).getUserTableId() == memberDTO.getMemberIdentity()) {
						groupStore.updateGroupIsActive(messageDTO.getTagId(), 0);
						updatePreviousMessage += " , " + App.getContext().getString(R.string.group_chat_you);
					} else {
						updatePreviousMessage += " , " + memberDTO.getFullName();
					}
				} else {
					if (UserHelper.getInstance(App.getContext()).getUserTableId() == memberDTO.getMemberIdentity()) {
						groupStore.updateGroupIsActive(messageDTO.getTagId(), 0);
						updatePreviousMessage += ", " + App.getContext().getString(R.string.group_chat_you);
					} else {
						updatePreviousMessage += ", " + memberDTO.getFullName();
					}
				}
			}
			count++;
		}

		messageDTO.setMessage(updatePreviousMessage);
		// Reached for every event that passes the duplicate check, including one with an empty
		// member list.
		ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(messageDTO);
	}

	/**
	 * Writes each listed member's new type and records one history line naming the actor and the
	 * affected members.
	 */
	public static void doTaskForChangingMemberType(ChatMessageDTO messageDTO) {

		GroupStore groupStore = new GroupStore();

		ArrayList<MemberDTO> memberDTOsList = messageDTO.getMemberDTOList();
		int listSize = memberDTOsList.size();

		// Skip a single-member event that matches what is already stored
		if (listSize == 1) {
			MemberDTO tempMember = memberDTOsList.get(0);
			MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), tempMember.getMemberIdentity());
			if (preMember != null) {
				if (tempMember.getMemberIdentity() == preMember.getMemberIdentity() && tempMember.getStatus() == preMember.getStatus())
					return;
			}
		}

		// Read before any type changes. It is used only for the lead name and never for the
		// wording.
		MemberDTO preMemberAdmin = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), messageDTO.getUserId());
		MemberDTO preMember = null;
		String textMessage = "";
		boolean isFirst = false;
		int count = 1;
		for (MemberDTO memberDTO : memberDTOsList) {
			preMember = memberDTO;
			// The type is written for every listed member. The row is then read back so the name
			// comes from the store. Members not found there are left out of the text, but count
			// still advances. For [X unknown, B, C] the text gains " B" and then " and C".
			groupStore.updateGroupMemberType(messageDTO.getTagId(), memberDTO.getMemberIdentity(), memberDTO.getStatus());
			MemberDTO tempMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), memberDTO.getMemberIdentity());
			if (tempMember != null) {
				if (!isFirst) {
					if (UserHelper.getInstance(App.getContext()).getUserTableId() == tempMember.getMemberIdentity()) {
						textMessage += " " + App.getContext().getResources().getString(R.string.group_chat_you);
					} else {
						textMessage += " " + tempMember.getFullName();
					}

					isFirst = true;
				} else {
					if (count == listSize) {
						if (UserHelper.getInstance(App.getContext()).getUserTableId() == tempMember.getMemberIdentity()) {
							textMessage += " " + App.getContext().getResources().getString(R.string.group_chat_and) + " " + App.getContext().getResources().getString(R.string.group_chat_you);
						} else {
							textMessage += " " + App.getContext().getResources().getString(R.string.group_chat_and) + " " + tempMember.getFullName();
						}
					} else {
						if (UserHelper.getInstance(App.getContext()).getUserTableId() == tempMember.getMemberIdentity()) {
							textMessage += " , " + App.getContext().getResources().getString(R.string.group_chat_you);
						} else {
							textMessage += " , " + tempMember.getFullName();
						}
					}
				}
			}
			count++;
		}
		// Nothing is saved unless at least one listed member was found in the store after its
		// update.
		if (textMessage.length() > 0) {

			if (preMember == null)
				return;

			// preMember is now the last listed member. Its own name leads the line when the actor
			// is not stored.
			String preUserName = preMember.getFullName();
			if (preMemberAdmin != null) {
				preUserName = preMemberAdmin.getFullName();

				Profile profile = ChatUtils.getFriendProfileForImage(preMemberAdmin.getMemberIdentity(), preUserName, preMemberAdmin.getRingId() + "");
				if (profile != null) {
					preUserName = profile.getFullName();
				}
			}

			// The last listed member's new status picks the wording for the whole line. Any status
			// other than ADMIN, MEMBER or OWNER leaves only the bare name list, with no actor
			// name, and that is still saved.
			if (preMember.getStatus() == MemberType.ADMIN.getType()) {
				textMessage = preUserName + " " + App.getContext().getResources().getString(R.string.group_chat_made) + " " + textMessage + " " + App.getContext().getResources().getString(R.string.group_chat_as_admin);
			} else if (preMember.getStatus() == MemberType.MEMBER.getType()) {
				textMessage = preUserName + " " + App.getContext().getResources().getString(R.string.group_chat_removed) + " " + textMessage + " " + App.getContext().getResources().getString(R.string.group_chat_from_admin);
			} else if (preMember.getStatus() == MemberType.OWNER.getType()) {
				textMessage = preUserName + " " + App.getContext().getResources().getString(R.string.group_chat_made) + " " + textMessage + " " + App.getContext().getResources().getString(R.string.group_chat_as_owner);
			}
			messageDTO.setMessage(textMessage);
			ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(messageDTO);
		}
	}

	/**
	 * Handles removal or leaving, which is given as member IDs rather than member DTOs. Three
	 * cases are checked in order: the current user was removed, the actor left, or others were
	 * removed.
	 */
	public static void doTaskForRemovingMember(ChatMessageDTO messageDTO) {

		long tid = messageDTO.getTagId();
		long userId = UserHelper.getInstance(App.getContext()).getUserTableId();
		ArrayList<Long> memberIDsList = messageDTO.getMemberIDList();
		int listCount = memberIDsList.size();
		boolean toSaveInDatabase = false;
		String txtMsg = "";
		String adminName = "";

		GroupStore groupStore = new GroupStore();

		// Skip a single removal of someone already removed or gone
		if (listCount == 1) {
			MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), memberIDsList.get(0));
			if (preMember != null) {
				// Statuses at or above REMOVED (4) are REMOVED, LEAVE and LEAVE_AND_HIDE, so
				// repeating any of them for a single ID is ignored.
				if (preMember.getStatus() >= MemberType.REMOVED.getType())
					return;
			}
		}

		MemberDTO preMemberAdmin = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), messageDTO.getUserId());

		if (preMemberAdmin != null) {
			adminName = preMemberAdmin.getFullName();
			Profile profile = ChatUtils.getFriendProfileForImage(preMemberAdmin.getMemberIdentity(), adminName, preMemberAdmin.getRingId() + "");
			if (profile != null) {
				adminName = profile.getFullName();
			}

		}

		// This case wins whenever the current user's ID is listed. Other IDs in the same list are
		// neither updated nor named.
		if (memberIDsList.contains(userId)) {
			// The active flag is set to 1 here, the reverse of the 0 written when the current user
			// is added.
			groupStore.updateGroupIsActive(tid, 1);
			groupStore.updateGroupMemberType(tid, userId, MemberType.LEAVE.getType());

			if (preMemberAdmin != null) {
				txtMsg = adminName + " " + App.getContext().getResources().getString(R.string.group_chat_removed_you) + " ";
				txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_from_this_group);
			} else {
				txtMsg = App.getContext().getResources().getString(R.string.group_chat_u_r_removed);
				txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_from_this_group);
			}
			toSaveInDatabase = true;
		} else if (memberIDsList.contains(messageDTO.getUserId())) {

			// The actor listed in their own event means they left. If the actor is not stored,
			// txtMsg stays empty and no type is changed, yet an empty-message history is still
			// saved.
			if (preMemberAdmin != null) {
				txtMsg = adminName + " " + App.getContext().getResources().getString(R.string.group_chat_left_conversation);
				// The LEAVE update is executed as an argument of this log call. Removing or
				// reshaping the call would drop the update.
				ShareHelper.debugLog("ChatEventListener", "left messageText:" + txtMsg + ":updated:" + groupStore.updateGroupMemberType(tid, messageDTO.getUserId(), MemberType.LEAVE.getType()));
			}
			toSaveInDatabase = true;

		} else {

			if (preMemberAdmin != null) {
				txtMsg = adminName + " " + App.getContext().getResources().getString(R.string.group_chat_removed) + " ";
			} else {
				txtMsg = App.getContext().getResources().getString(R.string.group_chat_removed_member) + " ";
			}
			int count = 1;
			boolean isFirst = false;
			toSaveInDatabase = true;
			// Whether the history is saved depends on the last member in the list being known
			for (long memId : memberIDsList) {

				// count advances only for stored members, so "and" appears only when every ID is
				// known. For [A, X unknown, B] the text gains " A" and then ", B".
				MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), memId);

				if (preMember != null) {
					String userName = preMember.getFullName();
					Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), userName, preMember.getRingId() + "");
					if (profile != null) {
						userName = profile.getFullName();
					}
					if (!isFirst) {
						txtMsg += " " + userName;
						isFirst = true;
					} else {
						if (count == listCount) {
							txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_and) + " " + userName;
						} else {
							txtMsg += ", " + userName;
						}
					}
					count++;
					// Marking the member REMOVED also happens only inside this log call's
					// argument.
					ShareHelper.debugLog("ChatEventListener", "messageText:" + txtMsg + ":updated:" + groupStore.updateGroupMemberType(tid, memId, MemberType.REMOVED.getType()));
					toSaveInDatabase = true;
				} else {
					ShareHelper.debugLog("ChatEventListener", "else");
					// For [A, X] with X unknown, A is already marked REMOVED in the store, but no
					// history line is written.
					toSaveInDatabase = false;
				}
			}
			txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_from_this_group);
		}

		if (toSaveInDatabase) {

			messageDTO.setMessage(txtMsg);

			ChatDatabase chatSmsDatabaseInstance = ChatDatabase.getChatSmsDatabaseInstance();
			ShareHelper.debugLog("ChatEventListener", "addGroupHistory" + messageDTO.getMessage());
			chatSmsDatabaseInstance.addGroupHistory(messageDTO);
		}
	}

	/**
	 * Records a rename and stores the new name. The event's tag name must be non-null, because
	 * equals is called on it.
	 */
	public static void doTaskForUpdatingGroupName(ChatMessageDTO messageDTO) {

		GroupStore groupStore = new GroupStore();
		GroupInfo groupInfo = groupStore.getGroupByTagId(messageDTO.getTagId());
		if (groupInfo != null) {
			if (!messageDTO.getTagName().equals(groupInfo.getTgn())) {

				MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), messageDTO.getUserId());
				// An actor who is not stored ends the method: neither the history nor the stored
				// name changes.
				if (preMember != null) {
					String updatePreviousMessage = preMember.getFullName();
					Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), updatePreviousMessage, preMember.getRingId() + "");
					if (profile != null) {
						updatePreviousMessage = profile.getFullName();
					}

					updatePreviousMessage += " " + App.getContext().getResources().getString(R.string.group_chat_rename) + " " + messageDTO.getTagName();
					messageDTO.setMessage(updatePreviousMessage);
					ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(messageDTO);
					groupStore.updateGroupName(messageDTO.getTagId(), messageDTO.getTagName());
				}
			}
		}
	}

	/**
	 * Records a cover picture change and stores the new URL. The event's picture URL must be
	 * non-null, because equals is called on it.
	 */
	public static void doTaskForUpdatingGroupPicture(ChatMessageDTO messageDTO) {

		GroupStore groupStore = new GroupStore();
		GroupInfo groupInfo = groupStore.getGroupByTagId(messageDTO.getTagId());

		if (groupInfo != null && !messageDTO.getGroupPictureUrl().equals(groupInfo.getProfileImgUrl())) {

			MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), messageDTO.getUserId());

			// An actor who is not stored ends the method: neither the history nor the stored URL
			// changes.
			if (preMember != null) {
				String updatePreviousMessage = preMember.getFullName();
				Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), updatePreviousMessage, preMember.getRingId() + "");
				if (profile != null) {
					updatePreviousMessage = profile.getFullName();
				}

				updatePreviousMessage += " " + App.getContext().getResources().getString(R.string.group_chat_change_cuver);
				messageDTO.setMessage(updatePreviousMessage);
				ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(messageDTO);
				groupStore.updateGroupPicture(messageDTO.getTagId(), messageDTO.getGroupPictureUrl());
			}
		}
	}

	/**
	 * Builds the same text as doTaskForAddingMember from the given list instead of the message's
	 * list. It skips the duplicate check and writes nothing to the store. It still sets the text
	 * as the message's message.
	 */
	public static String getTextForAddingMember(ChatMessageDTO messageDTO, ArrayList<MemberDTO> memberDTOsList) {

		String updatePreviousMessage = "";
		int listSize = memberDTOsList.size();

		GroupStore groupStore = new GroupStore();
		boolean isFirst = false;
		int count = 1;
		MemberDTO preMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), messageDTO.getUserId());

		if (preMember != null) {
			String name = preMember.getFullName();
			Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), name, preMember.getRingId() + "");
			if (profile != null) {
				name = profile.getFullName();
			}
			updatePreviousMessage = name + " " + App.getContext().getResources().getString(R.string.group_chat_added);
		} else {
			updatePreviousMessage = App.getContext().getResources().getString(R.string.group_chat_added_mem);
		}

		// Same separators as in doTaskForAddingMember: " A", ", B", " , C" for three members.
		for (MemberDTO memberDTO : memberDTOsList) {
			if (!isFirst) {
				if (UserHelper.getInstance(App.getContext()).getUserTableId() == memberDTO.getMemberIdentity()) {
					updatePreviousMessage += " " + App.getContext().getString(R.string.group_chat_you);
				} else {
					updatePreviousMessage += " " + memberDTO.getFullName();
				}
				isFirst = true;
			} else {
				if (count == listSize) {
					if (UserHelper.getInstance(App.getContext()).getUserTableId() == memberDTO.getMemberIdentity()) {
						updatePreviousMessage += " , " + App.getContext().getString(R.string.group_chat_you);
					} else {
						updatePreviousMessage += " , " + memberDTO.getFullName();
					}
				} else {
					if (UserHelper.getInstance(App.getContext()).getUserTableId() == memberDTO.getMemberIdentity()) {
						updatePreviousMessage += ", " + App.getContext().getString(R.string.group_chat_you);
					} else {
						updatePreviousMessage += ", " + memberDTO.getFullName();
					}
				}
			}
			count++;
		}

		messageDTO.setMessage(updatePreviousMessage);
		return updatePreviousMessage;
	}

	/**
	 * Builds the member-type text without writing types, so every name and status comes from the
	 * store and the event as they are. Unlike doTaskForChangingMemberType, it uses friend profile
	 * names for members and has no empty-text check, so the lead and trailing words are added even
	 * when no listed member is stored.
	 */
	public static String getTextForChangingMemberType(ChatMessageDTO messageDTO) {

		GroupStore groupStore = new GroupStore();

		MemberDTO preMemberAdmin = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), messageDTO.getUserId());

		ArrayList<MemberDTO> memberDTOsList = messageDTO.getMemberDTOList();
		int listSize = memberDTOsList.size();

		MemberDTO preMember = null;
		String textMessage = "";
		boolean isFirst = false;
		int count = 1;
		// Members missing from the store are skipped, but count still advances. The " and " join
		// therefore depends on the last listed member being stored.
		for (MemberDTO memberDTO : memberDTOsList) {
			preMember = memberDTO;
			MemberDTO tempMember = groupStore.getGroupMemberByUserId(messageDTO.getTagId(), memberDTO.getMemberIdentity());
			if (tempMember != null) {
				String fullName = tempMember.getFullName();
				Profile profile = ChatUtils.getFriendProfileForImage(tempMember.getMemberIdentity(), fullName, tempMember.getRingId() + "");
				if (profile != null) {
					fullName = profile.getFullName();
				}

				if (!isFirst) {
					if (UserHelper.getInstance(App.getContext()).getUserTableId() == tempMember.getMemberIdentity()) {
						textMessage += " " + App.getContext().getResources().getString(R.string.group_chat_you);
					} else {
						textMessage += " " + fullName;
					}
					isFirst = true;
				} else {
					if (count == listSize) {
						if (UserHelper.getInstance(App.getContext()).getUserTableId() == tempMember.getMemberIdentity()) {
							textMessage += " " + App.getContext().getResources().getString(R.string.group_chat_and) + " " + App.getContext().getResources().getString(R.string.group_chat_you);
						} else {
							textMessage += " " + App.getContext().getResources().getString(R.string.group_chat_and) + " " + fullName;
						}
					} else {
						if (UserHelper.getInstance(App.getContext()).getUserTableId() == tempMember.getMemberIdentity()) {
							textMessage += " , " + App.getContext().getResources().getString(R.string.group_chat_you);
						} else {
							textMessage += " , " + fullName;
						}
					}
				}
			}
			count++;
		}

		// Only an empty member list leaves preMember null. In that case the empty text is returned
		// as is.
		if (preMember == null)
			return textMessage;

		String preUserName = preMember.getFullName();
		if (preMemberAdmin != null) {
			preUserName = preMemberAdmin.getFullName();
			Profile profile = ChatUtils.getFriendProfileForImage(preMemberAdmin.getMemberIdentity(), preUserName, preMemberAdmin.getRingId() + "");
			if (profile != null) {
				preUserName = profile.getFullName();
			}
		}

		// The wording follows the last listed member's status as carried in the event.
		if (preMember.getStatus() == MemberType.ADMIN.getType()) {
			textMessage = preUserName + " " + App.getContext().getResources().getString(R.string.group_chat_made) + " " + textMessage + " " + App.getContext().getResources().getString(R.string.group_chat_as_admin);
		} else if (preMember.getStatus() == MemberType.MEMBER.getType()) {
			textMessage = preUserName + " " + App.getContext().getResources().getString(R.string.group_chat_removed) + " " + textMessage + " " + App.getContext().getResources().getString(R.string.group_chat_from_admin);
		} else if (preMember.getStatus() == MemberType.OWNER.getType()) {
			textMessage = preUserName + " " + App.getContext().getResources().getString(R.string.group_chat_made) + " " + textMessage + " " + App.getContext().getResources().getString(R.string.group_chat_as_owner);
		}
		return textMessage;
	}

	/**
	 * Builds the removal text without a duplicate check or any store writes. Unlike
	 * doTaskForRemovingMember, it gives generic leave text when the actor is not stored.
	 */
	public static String getTextForRemovingMember(ChatMessageDTO chatMessageDTO) {

		long userId = UserHelper.getInstance(App.getContext()).getUserTableId();
		ArrayList<Long> memberIDsList = chatMessageDTO.getMemberIDList();
		// Starts true and only the third case changes it, so the first two cases always return
		// their text.
		boolean canSendUnlicensedMessage = true;
		String txtMsg = "";
		String adminName = "";
		GroupStore groupStore = new GroupStore();

		MemberDTO preMemberAdmin = groupStore.getGroupMemberByUserId(chatMessageDTO.getTagId(), chatMessageDTO.getUserId());

		if (preMemberAdmin != null) {
			adminName = preMemberAdmin.getFullName();
			Profile profile = ChatUtils.getFriendProfileForImage(preMemberAdmin.getMemberIdentity(), adminName, preMemberAdmin.getRingId() + "");
			if (profile != null) {
				adminName = profile.getFullName();
			}

		}

		int listCount = memberIDsList.size();

		if (memberIDsList.contains(userId)) {

			if (preMemberAdmin != null) {
				txtMsg = adminName + " " + App.getContext().getResources().getString(R.string.group_chat_removed_you) + " ";
				txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_from_this_group);
			} else {
				txtMsg = App.getContext().getResources().getString(R.string.group_chat_u_r_removed);
				txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_from_this_group);
			}
		} else if (memberIDsList.contains(chatMessageDTO.getUserId())) {

			if (preMemberAdmin != null) {
				txtMsg = adminName + " " + App.getContext().getResources().getString(R.string.group_chat_left_conversation);
			} else {
				txtMsg = App.getContext().getResources().getString(R.string.group_chat_left_conversation);
			}

		} else {

			if (preMemberAdmin != null) {
				txtMsg = adminName + " " + App.getContext().getResources().getString(R.string.group_chat_removed) + " ";
			} else {
				txtMsg = App.getContext().getResources().getString(R.string.group_chat_removed_member) + " ";
			}
			int count = 1;
			boolean isFirst = false;
			// The text is returned only if the last member in the list is known
			for (long memId : memberIDsList) {

				MemberDTO preMember = groupStore.getGroupMemberByUserId(chatMessageDTO.getTagId(), memId);

				if (preMember != null) {
					String userName = preMember.getFullName();
					Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), userName, preMember.getRingId() + "");
					if (profile != null) {
						userName = profile.getFullName();
					}
					if (!isFirst) {
						txtMsg += " " + userName;
						isFirst = true;
					} else {
						// As in doTaskForRemovingMember, count grows only for stored members, so
						// an unknown ID in the middle turns the final " and " into ", ".
						if (count == listCount) {
							txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_and) + " " + userName;
						} else {
							txtMsg += ", " + userName;
						}
					}
					count++;
					canSendUnlicensedMessage = true;
				} else {
					canSendUnlicensedMessage = false;
				}
			}
			txtMsg += " " + App.getContext().getResources().getString(R.string.group_chat_from_this_group);
		}

		// The last listed ID decides. If it is not stored, "" is returned even though earlier
		// names were already appended.
		if (canSendUnlicensedMessage) {
			return txtMsg;
		}
		txtMsg = "";
		return txtMsg;

	}

	/**
	 * Does not compare against the stored name. A sender who is not stored gets the rename text
	 * with no name in front.
	 */
	public static String getTextForUpdatingGroupName(ChatMessageDTO chatMessageDTO) {

		GroupStore groupStore = new GroupStore();
		MemberDTO preMember = groupStore.getGroupMemberByUserId(chatMessageDTO.getTagId(), chatMessageDTO.getUserId());
		String updatePreviousMessage = "";
		if (preMember != null) {
			updatePreviousMessage = preMember.getFullName();
			Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), updatePreviousMessage, preMember.getRingId() + "");
			if (profile != null) {
				updatePreviousMessage = profile.getFullName();
			}

			updatePreviousMessage += " " + App.getContext().getResources().getString(R.string.group_chat_rename) + " " + chatMessageDTO.getTagName();
		} else {
			updatePreviousMessage = App.getContext().getResources().getString(R.string.group_chat_rename) + " " + chatMessageDTO.getTagName();
		}

		return updatePreviousMessage;
	}

	/**
	 * Always returns text. A sender who is not stored gets the change string with no name in
	 * front.
	 */
	public static String getTextForUpdatingGroupPicture(ChatMessageDTO chatMessageDTO) {

		GroupStore groupStore = new GroupStore();
		String updatePreviousMessage = "";

		MemberDTO preMember = groupStore.getGroupMemberByUserId(chatMessageDTO.getTagId(), chatMessageDTO.getUserId());

		if (preMember != null) {
			updatePreviousMessage = preMember.getFullName();
			Profile profile = ChatUtils.getFriendProfileForImage(preMember.getMemberIdentity(), updatePreviousMessage, preMember.getRingId() + "");
			if (profile != null) {
				updatePreviousMessage = profile.getFullName();
			}

			updatePreviousMessage += " " + App.getContext().getResources().getString(R.string.group_chat_change_cuver);
		} else {
			updatePreviousMessage = App.getContext().getResources().getString(R.string.group_chat_change_cuver);
		}

		return updatePreviousMessage;
	}
}
