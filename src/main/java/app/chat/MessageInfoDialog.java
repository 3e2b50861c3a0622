/*
 * Full-screen dialog showing one chat message with its delivered and seen times. The caller hands
 * over the item through setMessageDTO, and the packet id, timeout and friend id through the
 * arguments bundle. onCreateView binds the views and renders the message with emoticons over the
 * chat background. onStart then fills the time labels from ChatInfoDao, falling back to the
 * timeout formatted as a date. Link taps inside the message are passed on to the hosting chat
 * activity.
 */
package app.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.LinkClickHandler;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import app.prefs.ChatSettings;

/**
 * Implements LinkClickListener so links rendered into the message text call back into this dialog.
 */
public class MessageInfoDialog extends DialogFragment implements View.OnClickListener,
        LinkClickHandler.LinkClickListener {


    TextView messageInfoView;
    RecyclerView photoGalleryView;
    TextView seenTimeText, deliveredTimeText;
    RelativeLayout infoLayout;
    TextView messageView;
    ImageView backgroundView;
    /**
     * Set through setMessageDTO and rendered once, when the view is created.
     */
    ChatMessageItem messageDTO;
    String packetId;
    /**
     * Shown in both time labels when no status times are stored for the packet.
     */
    long timeoutMillis;
    long friendId;
    ChatInfoDao chatStatusHelper;

    public MessageInfoDialog() {

    }

    /**
     * The message view gets LinkMovementMethod so the clickable spans built by the emoticon helper
     * respond to taps.
     */
    private void bindViews(View rootView) {

        deliveredTimeText = rootView.findViewById(R.id.tv_delivered_time);
        photoGalleryView = rootView.findViewById(R.id.photo_gallery_rec);
        seenTimeText = rootView.findViewById(R.id.tv_seen_time);
        infoLayout = rootView.findViewById(R.id.rr_info_layout);
        messageView = rootView.findViewById(com.facebook.R.id.message);
        messageInfoView = rootView.findViewById(R.id.tv_message_info);
        messageInfoView.setText(App.getContext().getString(R.string.message_detail));
        backgroundView = rootView.findViewById(R.id.imgParentBg);
        rootView.findViewById(R.id.actionBar_backBtn).setOnClickListener(this);
        rootView.findViewById(R.id.fakeView).setVisibility(View.GONE);

        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * The gallery is hidden either way; a null item leaves the message text and background as laid
     * out.
     */
    private void bindMessage(ChatMessageItem item) {
        if (item != null) {
            photoGalleryView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            Editable messageText;
            // Type 5 matches the JSON messages LinkResultCallback sends; their stored text goes
            // through getOnlyLinkFromMessage before rendering, with the last flag set to true.
            if (item.getMessageDTO().getMessageType() == 5){
                messageText = EmoticonMessageHelper.convertStringToEditableWithEmoticonForMore(MessageViewFactory.getOnlyLinkFromMessage(item.getMessageDTO().getMessage()),
                        ChatConstants.emoticonFontSize,  MessageInfoDialog.this, true);
            } else {
                messageText = EmoticonMessageHelper.convertStringToEditableWithEmoticonForMore(item.getMessageDTO().getMessage(),
                        ChatConstants.emoticonFontSize,  MessageInfoDialog.this, false);
            }
            if (messageText != null) {
                messageView.setText(messageText);
                // The date span is appended after the text only when conversion produced text and
                // the content has a date span.
                CharSequence dateSpannableWithinMsz = item.getmMessageContent().getDateSpannableWithinMsz();
                if (dateSpannableWithinMsz != null)
                    messageView.append(dateSpannableWithinMsz);
            }

            // The background follows the chat setting stored for this friend, with a white
            // drawable as the default.
            String bgUrl = ChatSettings.getChatBg(friendId);
            ChatUtils.setImageWithAnimWithBitmap(backgroundView, bgUrl, R.drawable.select_chat_background_white);

        } else {
            photoGalleryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the dialog.
        switch (v.getId()) {
            case R.id.actionBar_backBtn:
                dismiss();
                break;
        }
    }

    /**
     * Each link callback forwards to whichever of the two chat activities hosts the dialog; with
     * no activity attached, or any other host, the tap is ignored.
     */
    @Override
    public void onClickEmail(String url) {
        if(getActivity() == null){
            return;
        }
        if(getActivity() instanceof SingleFriendChatActivity){
            ((SingleFriendChatActivity)getActivity()).showEmailAddress(url);
        } else if(getActivity() instanceof GroupChatActivity){
            ((GroupChatActivity)getActivity()).showEmailAddress(url);
        }
    }

    /**
     * Phone numbers go to the host's showCallLinkify.
     */
    @Override
    public void onClickPhoneNumber(String url) {
        if(getActivity() == null){
            return;
        }
        if(getActivity() instanceof SingleFriendChatActivity){
            ((SingleFriendChatActivity)getActivity()).showCallLinkify(url);
        } else if(getActivity() instanceof GroupChatActivity){
            ((GroupChatActivity)getActivity()).showCallLinkify(url);
        }
    }

    /**
     * Web links go to the host's showWebLinkLinkify with true.
     */
    @Override
    public void onClickWebLink(String url) {
        if(getActivity() == null){
            return;
        }
        if(getActivity() instanceof SingleFriendChatActivity){
            ((SingleFriendChatActivity)getActivity()).showWebLinkLinkify(url, true);
        } else if(getActivity() instanceof GroupChatActivity){
            ((GroupChatActivity)getActivity()).showWebLinkLinkify(url, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_info, container, false);
        // The window is made untitled and transparent here; requestFeature has to run before
        // content is added to the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);

        bindViews(rootView);

        // Reads packet_id, timeout and friendId; friendId has to be read before bindMessage, which
        // uses it to pick the background.
        Bundle bundle = getArguments();
        packetId = bundle.getString("packet_id");
        timeoutMillis = bundle.getLong("timeout");
        friendId = bundle.getLong("friendId");
        // Created here so onStart, which runs after onCreateView, can query it.
        chatStatusHelper = new ChatInfoDao();
        bindMessage(messageDTO);

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Resizes the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Stored status times for the packet take priority over the fallback below.
        MessageStatusTimes chatStatusTime = chatStatusHelper.getChatStatusTime(packetId);
        if (chatStatusTime != null) {
            deliveredTimeText.setText(chatStatusTime.getDeliveredTimeStr());
            seenTimeText.setText(chatStatusTime.getSeenTimeStr());
        }

        if (chatStatusTime == null) {
            // With no stored times, both labels show the timeout as day, short month, two-digit
            // year and 12-hour time with an AM/PM marker.
            String sendTime = DateUtils.getDate(timeoutMillis,
                    "dd MMM yy hh:mm aaa");
            deliveredTimeText.setText(sendTime);
            seenTimeText.setText(sendTime);
        }
    }

    /**
     * Has to be called before the dialog's view is created; a later call is not rendered.
     */
    public void setMessageDTO(ChatMessageItem messageDTO) {
        this.messageDTO = messageDTO;
    }
}
