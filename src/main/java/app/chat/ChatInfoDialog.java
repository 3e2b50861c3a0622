/*
 * Full-screen dialog fragment that shows when one chat message was delivered and seen, and can
 * also render that message over the friend's chat background. The caller supplies packet_id,
 * timeout and friendId in the arguments and may call setMessageDTO before the view is created.
 * onCreateView reads the arguments and builds the single-item message list. onStart then sizes the
 * window and loads the times through ChatInfoDao, falling back to the formatted timeout value when
 * no stored row exists.
 */
package app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import chat.ui.ChatAdapter;
import app.prefs.ChatSettings;

import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.LinearLayoutManager;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import java.util.Vector;

public class ChatInfoDialog extends DialogFragment implements View.OnClickListener {
    String packetId;
    /**
     * Passed to DateUtils.getDate as the fallback time shown when the table has no row for
     * packetId.
     */
    long timeout;
    long friendId;

    TextView deliveredTimeView;
    TextView seenTimeView;

    ChatInfoDao chatInfoDao;

    RelativeLayout infoLayout;

    RecyclerView galleryRecycler;
    ChatAdapter galleryAdapter;
    SingleFriendChatActivity chatActivity;

    ImageView backgroundImage;


    private void bindViews(View view) {
        deliveredTimeView = (TextView) view.findViewById(R.id.tv_delivered_time);
        seenTimeView = (TextView) view.findViewById(R.id.tv_seen_time);
        infoLayout = (RelativeLayout) view.findViewById(R.id.rr_info_layout);
        galleryRecycler = (RecyclerView) view.findViewById(R.id.photo_gallery_rec);
        backgroundImage = (ImageView) view.findViewById(R.id.imgParentBg);

        // The back button is the only view whose click dismisses the dialog.
        view.findViewById(R.id.actionBar_backBtn).setOnClickListener(this);

        // The overlay is shown and raised above its siblings; its clicks reach onClick but match
        // no case, so they do nothing.
        view.findViewById(R.id.fakeView).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fakeView).bringToFront();

        view.findViewById(R.id.fakeView).setOnClickListener(this);
    }


    ChatMessageItem messageDTO;

    /**
     * A null message hides the list entirely, and the background is then left unset.
     */
    private void showGallery(ChatMessageItem messageDTO) {
        if (messageDTO != null) {
            galleryRecycler.setVisibility(View.VISIBLE);

            // The adapter receives a one-element list, so only this message is drawn.
            Vector<ChatMessageItem> items = new Vector<ChatMessageItem>();
            items.add(messageDTO);

            galleryAdapter = new ChatAdapter(chatActivity);
            galleryAdapter.setData(items, galleryRecycler, false);

            galleryRecycler.setLayoutManager(new LinearLayoutManager(chatActivity));
            galleryRecycler.setAdapter(galleryAdapter);

            // set background
            String background = ChatSettings.getChatBg(friendId);
            // Uses the per-friend background from ChatSettings, with the white chat background
            // drawable passed as the default resource.
            ChatUtils.setImageWithAnimWithBitmap(backgroundImage, background, R.drawable.select_chat_background_white);

        } else {
            galleryRecycler.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host is any other activity, so this dialog
        // only works inside SingleFriendChatActivity.
        this.chatActivity = (SingleFriendChatActivity) activity;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBar_backBtn:
                dismiss();
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chat_info, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout is visible, with no
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);


        bindViews(v);
        Bundle bundle = getArguments();
        // getArguments must not be null here, or this line throws.
        packetId = bundle.getString("packet_id");
        timeout = bundle.getLong("timeout");
        friendId = bundle.getLong("friendId");

        chatInfoDao = new ChatInfoDao();

        // The message must already have been set through setMessageDTO, since this is the only
        // point where it is read.
        showGallery(messageDTO);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to the full screen instead of the default dialog size.
            dialog.getWindow().setLayout(width, height);
        }

        // Runs on every start, so times are queried again whenever the dialog becomes visible.
        MessageStatusTimes info = chatInfoDao.getChatStatusTime(packetId);
        if (info != null) {

            deliveredTimeView.setText(info.getDeliveredTimeStr());
            seenTimeView.setText(info.getSeenTimeStr());
        }
        if (info == null) {
            // Both fields show the same fallback time, using a two-digit year unlike the DAO's
            // format.
            String timeStr = DateUtils.getDate(timeout, "dd MMM yy hh:mm aaa");
            deliveredTimeView.setText(timeStr);
            seenTimeView.setText(timeStr);

        }
    }

    /**
     * Takes effect only if called before onCreateView runs.
     */
    public void setMessageDTO(ChatMessageItem messageDTO) {
        this.messageDTO = messageDTO;
    }
}
