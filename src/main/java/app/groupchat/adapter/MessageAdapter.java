/*
 * Renders a chat conversation in a RecyclerView, choosing one of several row layouts for each
 * message and drawing sticky headers for group chats. getItemViewType reads the type from each
 * message's content. onCreateViewHolder inflates the matching layout and has MessageViewHolder
 * find its sub-views, and onBindViewHolder lets the ChatMessageItem, then its content, fill the
 * holder. setData swaps in the caller's message Vector and rebuilds the StickyHeaderDecoration,
 * which reads header ids and texts back from this adapter through the StickyHeaderAdapter methods.
 * Selection is stored on each message's DTO: onCheckedChanged writes it, and binding colours the
 * row from it.
 */
package app.groupchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import com.lantazo.ring.ui.adapters.StickyHeaderAdapter;
import com.lantazo.widgets.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.Vector;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> implements CompoundButton.OnCheckedChangeListener,
        StickyHeaderAdapter<MessageAdapter.StickyHeaderViewHolder> {

    private LayoutInflater inflater;
    /**
     * setData replaces this with the caller's own Vector, so the adapter and the caller share one
     * list.
     */
    private Vector<ChatMessageItem> messages;
    private ArrayList<ChatMessageItem> messagesSelectedList = new ArrayList<>();

    /**
     * Null until the first setData; every method here that uses it checks for null first.
     */
    private StickyHeaderDecoration headerDecoration;

    public MessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        messages = new Vector<>();
    }

    public void clearHeaderCache() {
        if (headerDecoration != null) {
            headerDecoration.clearHeaderCache();
        }
    }

    public int getCount() {
        // Gives the same result as getItemCount: the message count, or 0 when the list is null.
        return (messages != null && messages.size() > 0) ? messages.size() : 0;
    }

    @Override
    public long getHeaderId(int position) {
        // Messages with the same header id share one sticky header; positions past the end of the
        // list get 0.
        return (messages != null && messages.size() > position) ?
                messages.get(position).getMessageDTO().getAdapterHeaderId() : 0;
    }

    @Override
    public int getItemCount() {

        return (messages != null && messages.size() > 0) ? messages.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row position, not the message.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The content's item type chooses the layout in onCreateViewHolder.
        return messages.get(position).getmMessageContent().getItemType();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The button's tag must hold its row position as an Integer, because the cast here
        // requires it.
        int position = (int) compoundButton.getTag();
        // Messages without a packet id are never marked, whatever the button state.
        if (messages.get(position).getMessageDTO().getPacketID() != null) {
            if (isChecked) {
                messages.get(position).getMessageDTO().setIsSelected(true);
            } else {
                messages.get(position).getMessageDTO().setIsSelected(false);
            }
        }
    }

    public void removeItemDecorator(RecyclerView listMain) {
        if (headerDecoration != null) {
            listMain.removeItemDecoration(headerDecoration);
            headerDecoration.clearHeaderCache();
        }
    }

    /**
     * Call again whenever the list object changes. The old decoration is removed from listMain
     * before a new one is built for this adapter, so two decorations never stack. The new one is
     * attached, at index 0, only for group chats.
     */
    public void setData(Vector<ChatMessageItem> data, RecyclerView listMain, boolean isGroup) {
        messages = data;
        if (headerDecoration != null) {
            listMain.removeItemDecoration(headerDecoration);
        }
        headerDecoration = new StickyHeaderDecoration(this);

        if (isGroup) {
            listMain.addItemDecoration(headerDecoration, 0);
        }
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder viewholder, int position) {
        // Each header shows the text stored on the message at the position the decoration asks
        // for.
        String headerText = messages.get(position).getMessageDTO().getAdapterHeaderText();
        viewholder.titleView.setText(headerText);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        try {
            // The checkbox is shown only while the hosting GroupChatActivity has pending messages.
            // Any other context leaves it as it was, and any exception here is ignored so that
            // binding goes on.
            if (inflater.getContext() instanceof GroupChatActivity) {
                if (((GroupChatActivity) inflater.getContext()).pendingMessages.size() > 0) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                } else holder.checkbox.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        ChatMessageItem chatMessage = messages.get(position);
        // The item fills the shared parts of the row first, then its content fills the
        // type-specific parts, both on the same convert view.
        chatMessage.addView(holder, holder.getConvertView());
        chatMessage.getmMessageContent().addView(holder, holder.getConvertView());


        try {
            // Selected rows get a dark translucent background, a visible checkbox and the selected
            // drawable. Unselected rows go back to transparent with the plain drawable but keep
            // the checkbox visibility chosen above.
            if (chatMessage.getMessageDTO().getIsSelected()) {
                holder.getConvertView().setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.rng_black_tranparent_30));
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.checkbox.setBackgroundResource(R.drawable.shared_option_selected);
            } else {
                holder.getConvertView().setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.transparent));
                holder.checkbox.setBackgroundResource(R.drawable.shared_option_select);
            }
        } catch (Exception ignored) {
        }


    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_sticky_header, parent, false);
        return new StickyHeaderViewHolder(view);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        MessageViewHolder holder;
        // Each case pairs a layout with the finder calls its views need: sender layouts use
        // findSendarView and receiver layouts use findReceiverView. Types 4 and 8 inflate the same
        // sender link layout, and types 5 and 9 the same receiver link layout.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.sendar_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findSendarView(holder, view);
                holder.findPlainMessage(holder, view);
                break;
            case 1:
                view = inflater.inflate(R.layout.receiver_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findReceiverView(holder, view);
                holder.findPlainMessage(holder, view);
                break;
            case 2:
                view = inflater.inflate(R.layout.sendar_file_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findSendarView(holder, view);
                holder.findSendarFileView(holder, view);
                holder.findImageMessage(holder, view);
                holder.findVideoMessageView(holder, view);
                break;
            case 3:
                view = inflater.inflate(R.layout.receiver_file_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findReceiverView(holder, view);
                holder.findReceiverSendarFileView(holder, view);
                holder.findImageMessage(holder, view);
                holder.findVideoMessageView(holder, view);
                break;
            case 4:
                view = inflater.inflate(R.layout.sender_link_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findSendarView(holder, view);
                holder.findLinkMessage(holder, view);

                break;
            case 5:
                view = inflater.inflate(R.layout.receiver_link_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findReceiverView(holder, view);
                holder.findLinkMessage(holder, view);

                break;
            // Types 6 and 7 are the receiver and sender emoticon rows, each with a remote sticker
            // view.
            case 6:
                view = inflater.inflate(R.layout.receiver_emoticon_layout, parent, false);
                holder = new MessageViewHolder(view);
                holder.findReceiverView(holder, view);
                holder.findReceiverSendarFileView(holder, view);
                holder.findRemoteStickerView(holder, view);
                break;
            case 7:
                view = inflater.inflate(R.layout.sendar_emoticon_layout, parent, false);
                holder = new MessageViewHolder(view);
                holder.findSendarView(holder, view);
                holder.findSendarFileView(holder, view);
                holder.findRemoteStickerView(holder, view);
                break;

            case 8:
                view = inflater.inflate(R.layout.sender_link_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findSendarView(holder, view);
                holder.findLinkMessage(holder, view);

                break;
            case 9:
                view = inflater.inflate(R.layout.receiver_link_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findReceiverView(holder, view);
                holder.findLinkMessage(holder, view);

                break;
            // Type 10 has no sender or receiver parts, only the group member message views.
            case 10:
                view = inflater.inflate(R.layout.group_chat_activity_message, parent, false);
                holder = new MessageViewHolder(view);
                holder.findGroupMemMessage(holder, view);
                break;
            case 11:
                view = inflater.inflate(R.layout.sender_contact_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findSendarView(holder, view);
                holder.findContactMessage(holder, view);

                break;
            case 12:
                view = inflater.inflate(R.layout.receiver_contact_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findReceiverView(holder, view);
                holder.findContactMessage(holder, view);
                break;
            // Types 16 and 17 use the gif layouts and find the YouTube message view in them.
            case 16:
                view = inflater.inflate(R.layout.sender_gif_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findSendarView(holder, view);
                holder.findSendarFileView(holder, view);
                holder.findYoutubeMessageView(holder, view);
                break;
            case 17:
                view = inflater.inflate(R.layout.receiver_gif_message_row, parent, false);
                holder = new MessageViewHolder(view);
                holder.findReceiverView(holder, view);
                holder.findReceiverSendarFileView(holder, view);
                holder.findYoutubeMessageView(holder, view);
                break;

            // Any other type, such as 13 to 15, gets the bare root row with no sub-views found.
            default:
                view = inflater.inflate(R.layout.message_row_root, parent, false);
                holder = new MessageViewHolder(view);
                break;

        }
        // The holder is kept both as the view's tag and as its convert view, which
        // onBindViewHolder passes to the message item.
        view.setTag(holder);
        holder.setConvertView(view);
        return holder;
    }

    class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        StickyHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sticky_header_title);
            // Draws a black shadow of radius 2 behind the header text.
            titleView.setShadowLayer(2, 0, 0, Color.BLACK);
        }
    }
}
