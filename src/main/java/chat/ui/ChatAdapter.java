/*
 * RecyclerView adapter that shows a Vector of ChatMessageItem rows with sticky date-style headers.
 * Each item's content reports a view type. onCreateViewHolder maps that type to a layout and to
 * the MessageViewHolder find methods that look up its views, and onBindViewHolder lets the item
 * and its content fill the holder. Header ids and text come from each DTO, and a
 * StickyHeaderDecoration built by addItemDecoration draws them. Checkbox changes set a selection
 * flag on the DTO, and the next bind turns that flag into a shaded row.
 */
package chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import com.lantazo.ring.ui.adapters.StickyHeaderAdapter;
import com.lantazo.widgets.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.Vector;

public class ChatAdapter extends RecyclerView.Adapter<MessageViewHolder>
		implements CompoundButton.OnCheckedChangeListener ,StickyHeaderAdapter<ChatAdapter.HeaderViewHolder> {

	private LayoutInflater inflater;
	/**
	 * Starts empty. setData replaces it with the caller's own Vector, so later changes the caller
	 * makes to that Vector appear on the next layout.
	 */
	private Vector<ChatMessageItem> messages;
	private StickyHeaderDecoration itemDecoration;
	/**
	 * When false, addItemDecoration still builds a decoration but does not attach it to the
	 * RecyclerView.
	 */
	private boolean decorationEnabled = true;


	public ChatAdapter(Context context) {
		new ArrayList<>();

		inflater = LayoutInflater.from(context);
		messages = new Vector<>();
	}

	/**
	 * Removes any previous decoration first, so repeated calls do not stack headers. The new
	 * decoration is built even when disabled, so clearHeaderCache and removeItemDecorator still
	 * have an object. Index 0 puts it first in the RecyclerView's decoration list.
	 */
	public void addItemDecoration(RecyclerView recyclerView) {
		if (itemDecoration != null) {
			recyclerView.removeItemDecoration(itemDecoration);
		}
		itemDecoration = new StickyHeaderDecoration(this);
		if (decorationEnabled) {
			recyclerView.addItemDecoration(itemDecoration, 0);
		}
	}

	public void clearHeaderCache() {
		if (itemDecoration != null) {
			itemDecoration.clearHeaderCache();
		}
	}

	/**
	 * Gives the same result as getItemCount. A null or empty list gives 0.
	 */
	public int getCount() {
		if (messages != null && messages.size() > 0) {
			return messages.size();
		}
		return 0;
	}

	/**
	 * A position past the end of the list gives 0. A message with no header assigned gives the -1
	 * set by the ChatMessageDTO constructor.
	 */
	@Override
	public long getHeaderId(int position) {
		if (messages != null && messages.size() > position) {
			return messages.get(position).getMessageDTO().getAdapterHeaderId();
		}
		return 0;
	}

	@Override
	public int getItemCount() {
		if (messages != null && messages.size() > 0) {
			return messages.size();
		}
		return 0;
	}

	/**
	 * The value returned here becomes viewType in onCreateViewHolder. For example, 2 selects
	 * sendar_file_row with the file, image and video views looked up.
	 */
	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getmMessageContent().getItemType();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Only messages with a packet id can be selected. The row is not redrawn here, so the
	 * background changes on the next bind.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int position = (Integer) buttonView.getTag();// the tag holds the item's position
		if (messages.get(position).getMessageDTO().getPacketID() != null) {
			if (isChecked) {
				messages.get(position).getMessageDTO().setIsSelected(true);
			} else {
				messages.get(position).getMessageDTO().setIsSelected(false);
			}
		}
	}

	/**
	 * Also clears the header cache, so headers are rebuilt from current data if the decoration is
	 * attached again.
	 */
	public void removeItemDecorator(RecyclerView recyclerView) {
		if (itemDecoration != null) {
			recyclerView.removeItemDecoration(itemDecoration);
			itemDecoration.clearHeaderCache();
		}
	}

	/**
	 * Trace: setData(list, rv, false) removes the old decoration, builds a new one and skips
	 * attaching it, so headers disappear until a later call passes true.
	 */
	public void setData(Vector<ChatMessageItem> list, RecyclerView recyclerView, boolean lastItem) {
		messages = list;
		decorationEnabled = lastItem;
		addItemDecoration(recyclerView);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderViewHolder headerHolder, int position) {
		headerHolder.titleView.setText(messages.get(position).getMessageDTO().getAdapterHeaderText());
	}

	@Override
	public void onBindViewHolder(MessageViewHolder holder, int position) {
		// The checkbox shows whenever the hosting SingleFriendChatActivity has pending messages.
		// Errors here are swallowed so the row still binds.
		try {
			if (inflater.getContext() instanceof SingleFriendChatActivity) {
				if (((SingleFriendChatActivity) inflater.getContext()).pendingMessages.size() > 0) {
					holder.checkbox.setVisibility(View.VISIBLE);
				} else
					holder.checkbox.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		// The item binds its shared parts first, then its content binds the type-specific views on
		// the same holder.
		ChatMessageItem item = messages.get(position);
		item.addView(holder, holder.getConvertView());
		item.getmMessageContent().addView(holder, holder.getConvertView());

		// A selected row gets a translucent dark background and a forced-visible checkbox. An
		// unselected row gets a transparent background, but the checkbox visibility chosen above
		// is left unchanged.
		try {
			if (messages.get(position).getMessageDTO().getIsSelected()) {
				holder.getConvertView().setBackgroundColor(
						ContextCompat.getColor(App.getContext(), R.color.rng_black_tranparent_30));
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setBackgroundResource(2131231295);

			} else {
				holder.getConvertView()
						.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.transparent));
				holder.checkbox.setBackgroundResource(2131231292);

			}
		} catch (Exception e) {

		}
	}


	/**
	 * Sender types call findSendarView and receiver types call findReceiverView before the
	 * type-specific finders. Types 4 and 8 share the sender link layout, and types 5 and 9 share
	 * the receiver link layout.
	 */
	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MessageViewHolder holder;
		View v;
		switch (viewType) {
		case 16:
			v = inflater.inflate(R.layout.sender_gif_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findSendarView(holder, v);
			holder.findSendarFileView(holder, v);
			holder.findYoutubeMessageView(holder, v);
			break;

		case 17:
			v = inflater.inflate(R.layout.receiver_gif_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findReceiverSendarFileView(holder, v);
			holder.findYoutubeMessageView(holder, v);
			break;

		case 0:
			v = inflater.inflate(R.layout.sendar_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findSendarView(holder, v);
			holder.findPlainMessage(holder, v);

			break;

		case 1:
			v = inflater.inflate(R.layout.receiver_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findPlainMessage(holder, v);

			break;

		case 2:
			v = inflater.inflate(R.layout.sendar_file_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findSendarView(holder, v);
			holder.findSendarFileView(holder, v);
			holder.findImageMessage(holder, v);
			holder.findVideoMessageView(holder, v);

			break;

		case 3:
			v = inflater.inflate(R.layout.receiver_file_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findReceiverSendarFileView(holder, v);
			holder.findImageMessage(holder, v);
			holder.findVideoMessageView(holder, v);
			break;

		case 4:
			v = inflater.inflate(R.layout.sender_link_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findSendarView(holder, v);
			holder.findLinkMessage(holder, v);
			break;

		case 5:
			v = inflater.inflate(R.layout.receiver_link_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findLinkMessage(holder, v);

			break;

		case 6:
			v = inflater.inflate(R.layout.receiver_emoticon_layout, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findReceiverSendarFileView(holder, v);
			holder.findRemoteStickerView(holder, v);

			break;

		case 7:
			v = inflater.inflate(R.layout.sendar_emoticon_layout, parent, false);
			holder = new MessageViewHolder(v);
			holder.findSendarView(holder, v);
			holder.findSendarFileView(holder, v);
			holder.findRemoteStickerView(holder, v);

			break;

		case 8:
			v = inflater.inflate(R.layout.sender_link_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findSendarView(holder, v);
			holder.findLinkMessage(holder, v);
			break;

		case 9:
			v = inflater.inflate(R.layout.receiver_link_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findLinkMessage(holder, v);
			break;

		case 10:
			v = inflater.inflate(R.layout.group_chat_activity_message, parent, false);
			holder = new MessageViewHolder(v);
			holder.findGroupMemMessage(holder, v);			
			break;

		case 11:
			v = inflater.inflate(R.layout.sender_contact_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findSendarView(holder, v);
			holder.findContactMessage(holder, v);
			break;

		case 12:
			v = inflater.inflate(R.layout.receiver_contact_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findContactMessage(holder, v);
			break;

		case 13:
			v = inflater.inflate(R.layout.chat_call_message, parent, false);
			holder = new MessageViewHolder(v);
			holder.findCallMessage(holder, v);
			break;

		case 14:
			v = inflater.inflate(R.layout.chat_gift_message, parent, false);
			holder = new MessageViewHolder(v);
			holder.findGiftMessage(holder, v);
			break;

		case 15:
			v = inflater.inflate(R.layout.receiver_official_message_row, parent, false);
			holder = new MessageViewHolder(v);
			holder.findReceiverView(holder, v);
			holder.findOfficialMessage(holder, v);
			break;

		// An unknown type inflates message_row_root and calls no find methods, so the holder's
		// message views stay unset.
		default:
			v = inflater.inflate(R.layout.message_row_root, parent, false);
			holder = new MessageViewHolder(v);
			break;
		}
		// Linking the holder and its view both ways lets later code reach the holder from the view
		// and the view from the holder.
		v.setTag(holder);
		holder.setConvertView(v);
		return holder;
	}

	@Override
	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = inflater.inflate(R.layout.chat_sticky_header, parent, false);
		return new HeaderViewHolder(view);
	}

	/**
	 * Holds the title view of one sticky header. An opaque black shadow with radius 2 and no
	 * offset keeps the text readable over message rows.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {

		public final TextView titleView;

		HeaderViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.sticky_header_title);
			titleView.setShadowLayer(2, 0, 0, 0xFF000000);
		}
	}

	/**
	 * The id equals the position, so it changes whenever rows shift.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
