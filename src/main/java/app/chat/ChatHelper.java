/*
 * Static helpers that turn numeric codes for call type, message type, device, session and DND
 * state into string resources, drawables and colors on views the caller passes in. Most methods
 * read App.getContext() for resources, so they need the application context to be set up before
 * they run. The three call renderers share one pipeline: ChatUtils parses the call info into a
 * duration and a type, DateUtils formats the duration, and a switch on type 1 to 6 fills the
 * views. Outgoing chats go to the ChatManager singleton only while a connection is reported. The
 * only shared state is the logTag field.
 */
package app.chat;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import chat.message.ChatMessageDTO;
import chat.message.SessionState;
import app.friends.RequestSender;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class ChatHelper {
	/**
	 * Tag passed to ShareHelper.debugLog by setCallMessage. It is public, static and not final, so
	 * any code can reassign it.
	 */
	public static String logTag = "ChatHelperMethod";
	
	/**
	 * Scans the message's packet id list linearly and stops at the first equal entry. An empty
	 * list returns false. Each element's equals is called with packetId, so every list element
	 * must be non-null. A null packetId simply matches nothing.
	 */
	public static boolean isContain(ChatMessageDTO chatMessage, String packetId){
		boolean packetContain = false;
		for (int i = 0; i < chatMessage.getPacketIdList().size(); i++) {
			if (chatMessage.getPacketIdList().get(i).equals(packetId)) {
				packetContain = true;
				break;
			}
		}
		return packetContain;
	}
	
	/**
	 * Builds a small JSON object with keys la, lo and loc. For example, lat 23.5, lon 90.25 and
	 * name "Park" give {"la":23.5,"lo":90.25,"loc":"Park"}, with the floats widened to double by
	 * put.
	 */
	public static String getLocationJsonString(float lat, float lon, String locationName){
		JSONObject object = new JSONObject();
		// Any exception from put is swallowed. The finally block returns whatever the object holds
		// at that point, so a failure part-way yields a JSON string missing the later keys rather
		// than an error.
		try {
			object.put("la", lat);
			object.put("lo", lon);
			object.put("loc", locationName);
		} catch (Exception ignored) {
		} finally{
			return object.toString();
		}
	}
	
	/**
	 * When no connection is reported, this returns without sending anything. Nothing is queued or
	 * retried here, so the caller must handle resending.
	 */
	public static void sendGroupChatToServer(ChatMessageDTO chatMessageDTO){
		if (NetworkUtils.isConnectedToInternet(App.getContext())) {
			// packet type 64 is an edited group message
			if(chatMessageDTO.getPacketType() == 64){
				ChatManager.getInstance().sendEditGroupChat(chatMessageDTO);
			} else{
				ChatManager.getInstance().sendGroupChat(chatMessageDTO);
			}
		}
	}
	
	/**
	 * Mirrors sendGroupChatToServer, but passes receiverId to the ChatManager call. The same
	 * offline rule applies: no connection means the message is not handed on.
	 */
	public static void sendSingleChatToServer(ChatMessageDTO chatMessageDTO, long receiverId){
		if (NetworkUtils.isConnectedToInternet(App.getContext())) {
			// packet type 7 is an edited private message
			if(chatMessageDTO.getPacketType() == 7){
				ChatManager.getInstance().sendEditSingleChat(chatMessageDTO, receiverId);
			} else{
				ChatManager.getInstance().sendSingleChat(chatMessageDTO, receiverId);
			}
		}
	}
	
	/**
	 * Fills a call-detail row. The title text and color come from the call type, the duration view
	 * shows the formatted length or the cancel string, and the date view shows packetTime as a
	 * 12-hour clock time such as 03:07 PM. An unknown type leaves all three views untouched.
	 */
	public static void setCallDetailsMessage(ImageView outOrIncoming, TextView title,TextView date,TextView duration,String message,long packetTime){
		long callDuration = ChatUtils.getCallDuration(message);
		int callType= ChatUtils.getCallTypeInt(message);
		String durationString =DateUtils.getDurationForCall(callDuration);
		String timeString =DateUtils.getDate(packetTime,"hh:mm a");
		switch (callType) {
			case 1:
				title.setText(App.getContext().getString(R.string.txt_outgoing_call));
				title.setTextColor(ContextCompat.getColor(App.getContext(),R.color.black));
				// A duration of zero or less shows the cancel string instead of a formatted
				// length. The same rule is repeated in each case below.
				if(callDuration>0){
					duration.setText(durationString);
				}else{
					duration.setText(App.getContext().getString(R.string.cancel_log));
				}
				date.setText(timeString);
				break;
			case 2:
				title.setText(App.getContext().getString(R.string.txt_incoming_call));
				title.setTextColor(ContextCompat.getColor(App.getContext(),R.color.black));
				if(callDuration>0){
					duration.setText(durationString);
				}else{
					duration.setText(App.getContext().getString(R.string.cancel_log));
				}
				date.setText(timeString);
				break;
			case 3:
				title.setText(App.getContext().getString(R.string.missed_call));
				// Types 3 and 6 use the missed-call text color. Every other type resets the title
				// to black, so a recycled row does not keep a missed color from an earlier bind.
				title.setTextColor(ContextCompat.getColor(App.getContext(),R.color.missed_call_txt_color));
				if(callDuration>0){
					duration.setText(durationString);
				}else{
					duration.setText(App.getContext().getString(R.string.cancel_log));
				}
				date.setText(timeString);
				break;
			case 4:
				title.setText(App.getContext().getString(R.string.txt_outgoing_video_call));
				title.setTextColor(ContextCompat.getColor(App.getContext(),R.color.black));
				if(callDuration>0){
					duration.setText(durationString);
				}else{
					duration.setText(App.getContext().getString(R.string.cancel_log));
				}
				date.setText(timeString);
				break;
			case 5:
				title.setText(App.getContext().getString(R.string.txt_incoming_video_call));
				title.setTextColor(ContextCompat.getColor(App.getContext(),R.color.black));
				if(callDuration>0){
					duration.setText(durationString);
				}else{
					duration.setText(App.getContext().getString(R.string.cancel_log));
				}
				date.setText(timeString);
				break;
			case 6:
				title.setText(App.getContext().getString(R.string.txt_missed_video_call));
				title.setTextColor(ContextCompat.getColor(App.getContext(),R.color.missed_call_txt_color));
				if(callDuration>0){
					duration.setText(durationString);
				}else{
					duration.setText(App.getContext().getString(R.string.cancel_log));
				}
				date.setText(timeString);
				break;

			default:
				break;
		}
	}
	
	/**
	 * Renders a call bubble. It sets the arrow image, the label and the bubble background from the
	 * call type, then appends the duration in parentheses with no space before it. For example, a
	 * 45-second call shows the label followed by the formatted duration in parentheses. An unknown
	 * type changes nothing.
	 */
	public static void setCallMessage(ImageView outOrIncoming, TextView message,String callInfo,RelativeLayout bgLayout){
		ShareHelper.debugLog(logTag, "message : "+callInfo);
		long callDuration = ChatUtils.getCallDuration(callInfo);
		int callType= ChatUtils.getCallTypeInt(callInfo);
		String durationString =DateUtils.getDurationForCall(callDuration);
		
		switch (callType) {
			case 1:
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				// The label starts with two spaces, and append later adds the duration after it.
				// Because setText runs first, text from a previous bind is always replaced, never
				// appended to.
				message.setText("  "+App.getContext().getString(R.string.txt_outgoing_call));
				bgLayout.setBackgroundResource(R.drawable.outgoing_call_message_backgroud);
				if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 2:
				outOrIncoming.setImageResource(R.drawable.incoming_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_incoming_call));
				bgLayout.setBackgroundResource(R.drawable.incoming_call_message_background);
				if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 3:
				// The missed voice call reuses the outgoing arrow drawable but switches to the
				// missed-call background.
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.missed_call));
				bgLayout.setBackgroundResource(R.drawable.missed_call_message_background);
				if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 4:
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_outgoing_video_call));
				bgLayout.setBackgroundResource(R.drawable.outgoing_call_message_backgroud);
				if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 5:
				outOrIncoming.setImageResource(R.drawable.incoming_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_incoming_video_call));
				bgLayout.setBackgroundResource(R.drawable.incoming_call_message_background);
				if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 6:
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_missed_video_call));
				bgLayout.setBackgroundResource(R.drawable.missed_call_message_background);
				if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Renders a call entry in the chat log list. Voice types 1 to 3 use the call selector icon,
	 * video types 4 to 6 use the video icon, and the text color distinguishes outgoing, incoming
	 * and missed calls. The duration is appended with a space on each side, unlike the bubble
	 * renderers.
	 */
	public static void setCallMessageFromChatLog(TextView message,String callInfo,ImageView icon) {
		long callDuration = ChatUtils.getCallDuration(callInfo);
		int callType= ChatUtils.getCallTypeInt(callInfo);
		String durationString =DateUtils.getDurationForCall(callDuration);
		switch (callType) {
			case 1:
				message.setText(App.getContext().getString(R.string.txt_outgoing_call));
				message.setTextColor(ContextCompat.getColor(App.getContext(),R.color.outgoing_call_txt_color));
				icon.setImageResource(R.drawable.call_log_call_selector);
				if(callDuration>0){
					message.append(" (" + durationString + ") ");
				}
				break;
			case 2:
				message.setText(App.getContext().getString(R.string.txt_incoming_call));
				message.setTextColor(ContextCompat.getColor(App.getContext(),R.color.incoming_call_txt_color));
				icon.setImageResource(R.drawable.call_log_call_selector);
				if(callDuration>0){
					message.append(" (" + durationString + ") ");
				}
				break;
			case 3:
				message.setText(App.getContext().getString(R.string.missed_call));
				message.setTextColor(ContextCompat.getColor(App.getContext(),R.color.missed_call_txt_color));
				icon.setImageResource(R.drawable.call_log_call_selector);
				if(callDuration>0){
					message.append(" (" + durationString + ") ");
				}
				break;
			case 4:
				message.setText(App.getContext().getString(R.string.txt_outgoing_video_call));
				message.setTextColor(ContextCompat.getColor(App.getContext(),R.color.outgoing_call_txt_color));
				icon.setImageResource(R.drawable.vdo_call_log_bg);
				if(callDuration>0){
					message.append(" (" + durationString + ") ");
				}
				break;
			case 5:
				message.setText(App.getContext().getString(R.string.txt_incoming_video_call));
				message.setTextColor(ContextCompat.getColor(App.getContext(),R.color.incoming_call_txt_color));
				icon.setImageResource(R.drawable.vdo_call_log_bg);
				if(callDuration>0){
					message.append(" (" + durationString + ") ");
				}
				break;
			case 6:
				message.setText(App.getContext().getString(R.string.txt_missed_video_call));
				message.setTextColor(ContextCompat.getColor(App.getContext(),R.color.missed_call_txt_color));
				icon.setImageResource(R.drawable.vdo_call_log_bg);
				if(callDuration>0){
					message.append(" (" + durationString + ") ");
				}
				break;

			default:
				break;
		}
	}
	
	// messageForm 10 marks a message sent by the local user
	public static void setFriendLogMessage(TextView messageTextView, String message,int messageType, ImageView deviceIcon,long packetTime, long friendUserId, int messageForm){
		// A null message leaves the view exactly as it was. Its text, drawables and color are not
		// cleared.
		if(message != null){
			// Caps the previewed text at 128 characters. A 200-character message keeps indices 0
			// to 127 before any HTML or emoticon conversion.
			if(message.length() > 128){
				message = message.substring(0, 128);
			}
			// Drawables are cleared first because only message type 4 sets one. Without this step,
			// a view reused for another type would keep the location logo from an earlier call.
			messageTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			switch (messageType) {
			case 16:
			{
				// The stored message may be the deleted-both placeholder rather than call info. It
				// is compared case-insensitively, and when it matches the placeholder is shown
				// as-is instead of being parsed as a call.
				if (!message.equalsIgnoreCase(App.getContext().getResources().getString(R.string.chat_deleted_both_receiver))) {
					setCallMessageFromChatLog(messageTextView, message, deviceIcon);
				}else{
					messageTextView.setText(App.getContext().getResources().getString(R.string.chat_deleted_both_receiver));
				}
			}
				break;
			case 101:
				messageTextView.setText(Html.fromHtml(MessageViewFactory.replaceToHtmlForText(message), null, null));
				// This is the only branch that sets a text color. The other branches leave the
				// view's current color in place.
				messageTextView.setTextColor(ContextCompat.getColor(App.getContext(),com.facebook.R.color.com_facebook_blue));
				break;
			case 4:
				messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_fragment_location_logo, 0, 0, 0);
				messageTextView.setText(message);
				break;
			case 2:
				messageTextView.setText(Html.fromHtml(MessageViewFactory.replaceToHtmlForText(message), null, null));
				break;
			case 3:
			case 5:
			case 24:
				// These types go through the emoticon converter, which uses the view's current
				// text size so the emoticon images match the text height.
				messageTextView.setText(EmoticonMessageHelper.convertStringToEditableWithEmoticon(message, (int)messageTextView.getTextSize()));
				break;
				case 23:
					if(messageForm == 10){
						messageTextView.setText(App.getContext().getResources().getString(R.string.sent_gif));
					}else{
						messageTextView.setText(App.getContext().getResources().getString(R.string.received_gif));
					}
					break;
				case 25:
					messageTextView.setText(Html.fromHtml(App.getContext().getResources().getString(R.string.tenor_message_log)));
					break;
				case 26:
					messageTextView.setText(Html.fromHtml(App.getContext().getResources().getString(R.string.youtube_message_log)));
					break;
				case 18:
					// The shown text is built from packetTime alone; the message content is
					// ignored.
					messageTextView.setText(Html.fromHtml(ChatUtils.getFriendShipMessageLog(packetTime)));
					break;
				case 19:
					messageTextView.setText(Html.fromHtml(App.getContext().getResources().getString(R.string.gift_message)));
					break;

				default:
					// Types not listed above are rendered as HTML text only when the
					// ChatEventListener singleton accepts the type for this friend. Otherwise the
					// view shows the unsupported-message string.
					if(ChatEventListener.getInstance().isValidMessageType(messageType, friendUserId)) {
						messageTextView.setText(Html.fromHtml(MessageViewFactory.replaceToHtmlForText(message), null, null));
					}else{
						messageTextView.setText(R.string.chat_unsup_msg);
					}
					break;
			}
		}
		
	}
	
	/**
	 * Maps device codes 1 to 5 to an icon. Any other code leaves the image as it was, so a caller
	 * that reuses the view may see a stale icon.
	 */
	public static void showDeviceFrom(int fromDevice,ImageView deviceShowingImage){
		switch (fromDevice) {
		case 1:
			deviceShowingImage.setImageResource(R.drawable.desktop);
			break;
		case 5:
			deviceShowingImage.setImageResource(R.drawable.browser);
			break;
		case 4:
			deviceShowingImage.setImageResource(R.drawable.mtablet);
			break;
		case 3:
			deviceShowingImage.setImageResource(R.drawable.mphone);
			break;
		case 2:
			deviceShowingImage.setImageResource(R.drawable.phone);
			break;
		}
	}
	
	/**
	 * The text view may be null, and then only the image is set. When it is present, its leading
	 * drawable is always rewritten: a group icon, the public-page icon, or none.
	 */
	public static void setNameAndProfile(long userId, TextView textView, ProfileImageView imageView, String textViewTitle, String profileImagePath, int profileColor, int profileType){
		if(textView != null){
			// profile type 1 is a single user, anything else is a group
			if(profileType != 1){
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_icon, 0, 0, 0);
			} else{
				// Single users whose id passes either ChatUtils check get the public-page icon.
				// All other single users have their drawable cleared.
				if (ChatUtils.isOfficialId(userId) || ChatUtils.isSpecialChattableId(userId)) {
					textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ring_fb_public_pages_icon, 0, 0, 0);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
				}
			}
			textView.setText(textViewTitle);
		}
		// The profile image is loaded for every call, even when textView is null. The title and
		// profile color are passed along with the image path.
		ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), imageView, profileImagePath, textViewTitle, profileColor);
	}
	
	/**
	 * Looks up the cached profile. When it is empty, a details request is sent, but the views are
	 * still filled right away from the empty profile. A later refresh must call this again to show
	 * the fetched data. The profile is returned so the caller can keep it.
	 */
	public static Profile setUserImage(long userId, TextView textView, ProfileImageView imageViewUserImage){
		Profile profile = ChatUtils.getFriendProfileForImage(userId, "", "");
		if(profile.isEmpty()){
			RequestSender.sendUserDetailsRequest(userId);
		}
		setNameAndProfile(userId, textView, imageViewUserImage, profile.getFullName(), profile.getProfileImageCropWithProperCheck(), profile.getProfileColor(), profile.getProfileType());
		return profile;
	}
	
	/**
	 * Checks run in order. An official id hides both views whatever the other states are. DND
	 * state 2 wins over any session state and shows its own icon. Otherwise only session state 2
	 * shows the device icon.
	 */
	public static void updateActionbar(long friendId, String lastSeenText, int sessionState, int dndState, int fromDevice,  TextView lastAccessTextView, ImageView deviceShowingImage){
		// Official ids hide both views and change no text, so the earlier text remains, only
		// hidden.
		if(ChatUtils.isOfficialId(friendId)){
			lastAccessTextView.setVisibility(View.GONE);
			deviceShowingImage.setVisibility(View.GONE);
		} else if(dndState == 2){
			lastAccessTextView.setText(App.getContext().getResources().getString(R.string.do_not_distrub));
			deviceShowingImage.setVisibility(View.VISIBLE);
			deviceShowingImage.setImageResource(R.drawable.do_not_distrab);
		} else if(sessionState == 2){
			// The online text comes from the static SessionState.sessionStatus field and not from
			// lastSeenText.
			lastAccessTextView.setText(SessionState.sessionStatus);
			deviceShowingImage.setVisibility(View.VISIBLE);
			showDeviceFrom(fromDevice, deviceShowingImage);
		} else if(sessionState == 3){
			lastAccessTextView.setText(lastSeenText);
			deviceShowingImage.setVisibility(View.GONE);
		} else {
			lastAccessTextView.setText(lastSeenText);
			deviceShowingImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the raw message with a short preview for the known types. For example, type 7 or 10
	 * becomes the sent-image or received-image string depending on messageForm. Unlisted types
	 * return the input unchanged, including null.
	 */
	public static String getMessage(String message,int messageType, int messageForm){
		switch (messageType) {
		case 4:
			// Location, link and media-title previews pull out part of the stored message through
			// MessageViewFactory instead of using fixed strings.
			message = MessageViewFactory.getLocationStringFromFullLocation(message);
			break;
		case 5:
			message = MessageViewFactory.getOnlyLinkFromMessage(message);
			break;
		case 6:
			if(messageForm == 10){
				message = App.getContext().getResources().getString(R.string.sent_sticker);
			}else{
				message =App.getContext().getResources().getString(R.string.received_sticker);
			}
			break;
		case 7:
		case 10:
			if(messageForm == 10){
				message = App.getContext().getResources().getString(R.string.sent_image);
			}else{
				message =App.getContext().getResources().getString(R.string.received_image);
			}
			break;
		case 15:
			message = MessageViewFactory.getOnlyTitleFromMediaMessage(message);
			break;
		case 17:
			message = App.getContext().getResources().getString(R.string.screen_capture);
			break;
		case 12:
			if(messageForm == 10){
				message = App.getContext().getResources().getString(R.string.sent_contact);
			}else{
				message =App.getContext().getResources().getString(R.string.received_contact);
			}
			break;
			case 23:
				if(messageForm == 10){
					message = App.getContext().getResources().getString(R.string.sent_gif);
				}else{
					message =App.getContext().getResources().getString(R.string.received_gif);
				}
				break;
			case 8:
				if(messageForm == 10){
					message = App.getContext().getResources().getString(R.string.sent_audio);
				}else{
					message =App.getContext().getResources().getString(R.string.received_audio);
				}
				break;
			case 9:
				if(messageForm == 10){
					message = App.getContext().getResources().getString(R.string.sent_video);
				}else{
					message =App.getContext().getResources().getString(R.string.received_video);
				}
				break;
			case 24:
				message = MessageViewFactory.getOnlyLinkFromMessage(message);
				break;

			default:
				break;
		}
		return message;
	}
	
	/**
	 * Chooses a label from the type alone; group message content is never read. Any unlisted type,
	 * text included, falls to the plain-message string, so this never returns the empty starting
	 * value.
	 */
	public static String getGroupMessage(int messageType){
		String message = "";
		switch (messageType) {
		case 4:
			message = App.getContext().getResources().getString(R.string.location_message);
			break;
			case 23:
				message = App.getContext().getResources().getString(R.string.gif_message);
				break;
			case 6:
				message = App.getContext().getResources().getString(R.string.sticker_message);
				break;
			case 12:
				message = App.getContext().getResources().getString(R.string.contact_message);
				break;
			case 9:
				message = App.getContext().getResources().getString(R.string.video_message);
				break;
			case 8:
				message = App.getContext().getResources().getString(R.string.voice_message);
				break;
			case 7:
			case 10:
				message = App.getContext().getResources().getString(R.string.photo_message);
				break;
			case 5:
				message = App.getContext().getResources().getString(R.string.link_message);
				break;
			case 25:
				message = App.getContext().getResources().getString(R.string.tenor_message_log);
				break;
			case 26:
				message = App.getContext().getResources().getString(R.string.youtube_message_log);
				break;
			default:
				message = App.getContext().getResources().getString(R.string.plain_message);
				break;
		}
		return message;
	}
	
	/**
	 * A positive hidden value short-circuits before the type is checked, so a hidden message of
	 * any type gives the same secret-message text.
	 */
	public static String getNotificationMessage(int messageType, String message, int hidden){
		if(hidden > 0){
			return App.getContext().getResources().getString(R.string.received_secret_message);
		}
		// Starts as an empty string, so unlisted types, call type 16 among them, return "" rather
		// than null.
		String notificationMessage = "";
		switch (messageType) {
		case 2:
		case 3:
			// Types 2 and 3 call length() on message, so message must be non-null for them. As in
			// setFriendLogMessage, the text is capped at 128 characters.
			if(message.length() > 128){
				message = message.substring(0, 128);
			}
			notificationMessage = message;
			break;
		case 4:
			notificationMessage = App.getContext().getResources().getString(R.string.sent_location);
			break;
		case 6:
			notificationMessage = App.getContext().getResources().getString(R.string.sent_sticker);
			break;
		case 23:
			notificationMessage = App.getContext().getResources().getString(R.string.sent_gif);
			break;
		case 12:
			notificationMessage = App.getContext().getResources().getString(R.string.sent_contact);
			break;
		case 7:
		case 10:
			notificationMessage = App.getContext().getResources().getString(R.string.sent_image);
			break;
		case 8:
			notificationMessage = App.getContext().getResources().getString(R.string.sent_audio);
			break;
		case 9:
			notificationMessage = App.getContext().getResources().getString(R.string.sent_video);
			break;
		case 15:
			notificationMessage = MessageViewFactory.getOnlyTitleFromMediaMessage(message);
			break;
			case 25:
				notificationMessage = App.getContext().getResources().getString(R.string.tenor_message_log);
				break;
			case 26:
				notificationMessage = App.getContext().getResources().getString(R.string.youtube_message_log);
				break;
			case 5:
		case 24:
			notificationMessage = MessageViewFactory.getOnlyLinkFromMessage(message);
			break;
		case 19:
			notificationMessage = App.getContext().getResources().getString(R.string.gift_message);
			break;
		case 17:
			notificationMessage = App.getContext().getResources().getString(R.string.screen_capture);
			break;

		default:
			break;
		}
		return notificationMessage;
	}

	/**
	 * Works like setCallMessage, but a positive missedCallCount replaces the duration. With a
	 * count of 3 and a duration of 45 seconds, only "(3)" is appended. The duration is appended
	 * only when the count is zero or less.
	 */
	public static void updateCallMessageCell(ImageView outOrIncoming, TextView message,int missedCallCount,String callInfo,RelativeLayout bgLayout){
		long callDuration = ChatUtils.getCallDuration(callInfo);
		String durationString =DateUtils.getDurationForCall(callDuration);

		int callType= ChatUtils.getCallTypeInt(callInfo);
		switch (callType) {
			case 1:
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_outgoing_call));
				bgLayout.setBackgroundResource(R.drawable.outgoing_call_message_backgroud);
				if(missedCallCount>0){
					message.append("(" + missedCallCount + ")");
				}else if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 2:
				outOrIncoming.setImageResource(R.drawable.incoming_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_incoming_call));
				bgLayout.setBackgroundResource(R.drawable.incoming_call_message_background);
				if(missedCallCount>0){
					// Only this branch adds a trailing space after the count.
					message.append("(" + missedCallCount + ") ");
				}else if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 3:
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.missed_call));
				bgLayout.setBackgroundResource(R.drawable.missed_call_message_background);
				if(missedCallCount>0){
					message.append("(" + missedCallCount + ")");
				}else if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 4:
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_outgoing_video_call));
				bgLayout.setBackgroundResource(R.drawable.outgoing_call_message_backgroud);
				if(missedCallCount>0){
					message.append("(" + missedCallCount + ")");
				}else if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 5:
				outOrIncoming.setImageResource(R.drawable.incoming_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_incoming_video_call));
				bgLayout.setBackgroundResource(R.drawable.incoming_call_message_background);
				if(missedCallCount>0){
					message.append("(" + missedCallCount + ")");
				}else if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			case 6:
				outOrIncoming.setImageResource(R.drawable.outgoing_call_arrow);
				message.setText("  "+App.getContext().getString(R.string.txt_missed_video_call));
				bgLayout.setBackgroundResource(R.drawable.missed_call_message_background);
				if(missedCallCount>0){
					message.append("(" + missedCallCount + ")");
				}else if(callDuration>0){
					message.append("(" + durationString + ")");
				}
				break;
			default:
				break;
		}
	}
}
