/*
 * Binds a call-log chat entry into a shared row holder and routes taps on it. addView picks one of
 * two looks from the message's file-down status. Status -8 gives an italic notice bubble and sets
 * the message type to 0. Any other status hands icon and text to ChatHelper and sets the type to
 * 16. Both paths then append the formatted time and register this object as click and long-click
 * listener. The tap handlers forward to the object returned by getNotifyDataSetChangeLisenar, so
 * it must be set before any tap arrives.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import app.chat.ChatConstants;
import app.chat.ChatHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

public class CallMessageView extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    private Spannable dateSpan;
    private String date = "";

    /**
     * Private and never reassigned in this class, so getItemType always reports 13.
     */
    private int itemType = 13;

    @Override
    public int getItemType() {
        return itemType;
    }


    /**
     * Appends the time instead of replacing the text, so it must run after the call text has been
     * set on the same view.
     */
    private void appendDate(TextView textView){

        date = DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");

        dateSpan = MessageViewFactory.makeSpannableString(date, R.color.white);
        textView.append(dateSpan);
    }

    @Override
    public void addView(MessageViewHolder holder, View convertView) {

        // file status -8 marks a call entry that was deleted
        if (getMessageDTO().getFile_down_status() == -8) {
            holder.callIcon.setVisibility(View.GONE);
            holder.callMessageText.setText("   " + App.getContext().getString(R.string.chat_deleted_both_receiver));
            // The current typeface is kept and only the italic style is added, which is why the
            // other branch resets to DEFAULT/NORMAL when a row holder is reused.
            holder.callMessageText.setTypeface(holder.callMessageText.getTypeface(), Typeface.ITALIC);
            holder.callMessageText.setTextColor(App.getContext().getResources().getColor(R.color.black));
            holder.contentLayout.setBackgroundResource(R.drawable.shape_bg_incoming_main_bubble);
            holder.contentLayout.getBackground().setAlpha(255);
            // The message type is rewritten on the DTO itself, 0 here and 16 below, so later
            // readers of this DTO see a type that matches what was drawn.
            getMessageDTO().setMessageType(0);

        } else {
            holder.callIcon.setVisibility(View.VISIBLE);

            int type = getMessageDTO().getCallTypeCount();

            // A count above 1 takes the grouped path and passes the count along, for example 3; a
            // count of 0 or 1 uses the single-call setter.
            if (type > 1) {
                ChatHelper.updateCallMessageCell(holder.callIcon,
                        holder.callMessageText,
                        getMessageDTO().getCallTypeCount(),
                        getMessageDTO().getMessage(), holder.contentLayout);
            } else {
                ChatHelper.setCallMessage(holder.callIcon, holder.callMessageText, getMessageDTO().getMessage(), holder.contentLayout);
            }

            holder.callMessageText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            holder.contentLayout.getBackground().setAlpha(255);
            getMessageDTO().setMessageType(16);
        }

        // Runs after both branches so the time always follows whichever text was just set.
        appendDate(holder.callMessageText);
        holder.contentLayout.setOnClickListener(this);
        holder.callMessageText.setOnClickListener(this);
        holder.callMessageText.setOnLongClickListener(this);
        holder.contentLayout.setOnLongClickListener(this);
        holder.checkbox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_checkbox:
            case R.id.re_content:
            case R.id.tv_call_message:
            case R.id.tv_receiver_date: {
                // Editing mode wins for all four ids, even on a -8 entry; outside editing, -8
                // entries ignore taps and others open call details.
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else if (getMessageDTO().getFile_down_status() == -8) {
                    //don't do anything if call type is deleted
                } else {
                    getNotifyDataSetChangeLisenar().startCallDetailsActivity();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.re_content:
            case R.id.tv_call_message:
            case R.id.tv_receiver_date: {
                // Highlights whether or not editing mode is on; returning true consumes the long
                // press.
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
            }
            break;
            default:
                break;
        }
        return true;
    }

}
