/*
 * Feeds a RecyclerView in a chat log popup with one row per ChatMessageDTO in items, a list that
 * setAdapterData swaps in. getItemViewType sorts rows into the current user's messages (type 1)
 * and everyone else's (type 2). onCreateViewHolder inflates a different layout for each type, but
 * both share ChatLogPopupViewHolder. onBindViewHolder builds the display text, shows a group
 * member's name when needed, formats the time, trims long text and sends every row click to the
 * ChatLogOpenListener.
 */
package com.lantazo.messenger.chatlog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatHelper;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ChatLogPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives onOpenChatActivity whenever any row is clicked.
     */
    private ChatLogOpenListener listener;
    /**
     * Held by reference: setAdapterData replaces it with the caller's own list, so later changes
     * to that list show up on the next bind.
     */
    private ArrayList<ChatMessageDTO> items;
    private Context context;

    public ChatLogPopupAdapter(Context context, final ChatLogOpenListener listener) {
        this.listener = listener;
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Both view types use this holder, so both row layouts must contain all three view ids it
     * looks up.
     */
    private class ChatLogPopupViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView senderNameView, messageView, timeView;

        ChatLogPopupViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            senderNameView = (TextView) rootView.findViewById(R.id.pop_chat_receiver_name);
            messageView = (TextView) rootView.findViewById(R.id.popup_chat_receiver_message_tv);
            timeView = (TextView) rootView.findViewById(R.id.pop_chat_receiver_message_time);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the owner's rows and type 2 everyone else's; these are the only values
        // onCreateViewHolder handles.
        return ChatUtils.isOwner(items.get(position).getUserId()) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatLogPopupViewHolder senderHolder = (ChatLogPopupViewHolder) holder;
        ChatMessageDTO chatMessage = items.get(position);

        // Resets the style because holders are recycled; without this, a row once used for a
        // deleted message would stay italic.
        senderHolder.messageView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        String message = "";
        // A file_down_status of -8 replaces the body with the chat_deleted_both_receiver string in
        // italics; every other status takes its text from ChatHelper.getNotificationMessage.
        if (chatMessage.getFile_down_status() == -8) {
            message = context.getResources().getString(R.string.chat_deleted_both_receiver);
            senderHolder.messageView.setTypeface(senderHolder.messageView.getTypeface(), Typeface.ITALIC);
        } else {
            message = ChatHelper.getNotificationMessage(chatMessage.getMessageType(), chatMessage.getMessage(), chatMessage.getTimeout());
        }


        // Owner rows get the "You : " prefix and never touch senderNameView; other rows show a
        // sender name only when tagId is above zero, using the group member lookup.
        if (ChatUtils.isOwner(chatMessage.getUserId())) {
            message = "You : " + message;
        } else {
            if (chatMessage.getTagId() > 0) {
                if (chatMessage.getFile_down_status() == -8) {
                    message = context.getResources().getString(R.string.chat_deleted_both_receiver);
                    senderHolder.messageView.setTypeface(senderHolder.messageView.getTypeface(), Typeface.ITALIC);
                    senderHolder.senderNameView.setVisibility(View.GONE);
                } else {
                    Profile profile = ChatUtils.getGroupMemberName(chatMessage.getTagId(), chatMessage.getUserId());
                    senderHolder.senderNameView.setVisibility(View.VISIBLE);
                    senderHolder.senderNameView.setText(profile.getFullName());
                }
            } else {
                senderHolder.senderNameView.setVisibility(View.GONE);
            }
        }
        // In an English locale, a message sent at 14:05 shows as 02:05 PM.
        String time = DateUtils.getDate(chatMessage.getMessageDate(), "hh:mm a");
        senderHolder.timeView.setText(time);

        switch (chatMessage.getMessageType()) {
            case 3:
            case 5:
                // The 256-character cut also counts the "You : " prefix; a 300-character string
                // keeps its first 256 characters, has its emoticons converted, and then gets the
                // more_extension text appended.
                if (message.length() > 256) {
                    Editable editableMessage = EmoticonMessageHelper.convertStringToEditableWithEmoticon(message.substring(0, 256), (int) senderHolder.messageView.getTextSize());
                    senderHolder.messageView.setText(editableMessage);
                    Spannable wordSpan = new SpannableString(context.getResources().getString(R.string.more_extension));
                    // Only the first seven characters of the appended more_extension string get
                    // the color.
                    wordSpan.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.ringIDColor)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    senderHolder.messageView.append(wordSpan);
                } else {
                    Editable editableMessage = EmoticonMessageHelper.convertStringToEditableWithEmoticon(message, (int) senderHolder.messageView.getTextSize());
                    senderHolder.messageView.setText(editableMessage);
                }
                break;
            case 2:
                // Type 2 text is turned into HTML first, so the 256 limit applies to the converted
                // string; the appended suffix is itself HTML read by Html.fromHtml.
                message = MessageViewFactory.replaceToHtmlForText(message);
                if (message.length() > 256) {
                    message = message.substring(0, 256) + context.getResources().getString(R.string.more_extension_with_color);
                }
                senderHolder.messageView.setText(Html.fromHtml(message));
                break;
            default:
                senderHolder.messageView.setText(Html.fromHtml(message));
                break;
        }

        // Each bind sets a new listener, replacing the one left from the row's previous item.
        senderHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenChatActivity();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        switch (viewType) {
            case 1: // My Message
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_popup_item_sender, parent, false);
                viewHolder = new ChatLogPopupViewHolder(itemView);
                break;
            case 2: // Freind's Message
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_popup_item_receiver, parent, false);
                viewHolder = new ChatLogPopupViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * Does not notify the RecyclerView; the caller must call a notify method for the new rows to
     * appear.
     */
    public void setAdapterData(ArrayList<ChatMessageDTO> items) {
        this.items = items;
    }

}
