/*
 * Turns a shared Vector of LiveChatMessage into RecyclerView chat rows with several layouts.
 * getItemViewType maps each message to a row kind: 0 when it carries default text, otherwise its
 * own view type. onCreateViewHolder inflates the matching layout into one of five holder classes,
 * and onBindViewHolder fills it according to viewer type and message type. Rank icons come from
 * getFormatedStringWithImage or inline span code, and gift artwork is placed by measureGiftOffset.
 * setMarginForAdultAlertText writes the margin fields that later binds read, then rebinds the
 * list; row taps go to the profile listener and default-text close taps to the close listener.
 */
package com.lantazo.live.livechat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.CenteredImageSpan;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.widgets.CircleImageView;

import app.chat.ChatUtils;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import com.bumptech.glide.Priority;

import java.util.Vector;

/**
 * Row kinds handled are 0, 1, 2, 4, 5, 6, 7, 8 and 9. Types 2, 6, 7, 8 and 9 share GiftChatHolder
 * and one layout but each has its own bind branch. A message's view type must be one of these for
 * its row to be created and filled.
 */
public class LiveChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor stores the caller's Vector itself rather than a copy, so the caller's
     * additions and removals are what this adapter sees. The adapter only reads it, and the caller
     * has to notify the adapter after changing it so RecyclerView's positions match the list.
     */
    Vector<LiveChatMessage> chatItems;
    private Activity activity;
    /**
     * Tag handed to ShareHelper.debugLog in the type 2 gift branch.
     */
    private String LOG_TAG = "LIVE_CHAT";
    /**
     * Receives the bound position when the close button of a type 0 default-text row is tapped.
     */
    private LiveChatCloseListener actionListener;
    /**
     * Set by setMarginForAdultAlertText and cleared by the first type 0 bind after it, so only
     * that one bind applies adultAlertMargin to the restriction message.
     */
    private boolean adultAlertPending = false;
    /**
     * setMarginForAdultAlertText always writes these three flags together: true for a nonzero
     * margin, false for zero. isViewerNameMarginEnabled governs type 1 rows,
     * isHighlightMarginEnabled governs type 4 rows, and isGiftMarginEnabled governs types 2, 5, 6,
     * 7, 8 and 9.
     */
    private boolean isViewerNameMarginEnabled = false;
    private boolean isGiftMarginEnabled = false;
    private boolean isHighlightMarginEnabled = false;
    /**
     * Right margin in pixels. A row's item view gets it while that row's flag is on, and the type
     * 0 restriction message gets it while adultAlertPending is set. It is 0 until
     * setMarginForAdultAlertText is called.
     */
    private int adultAlertMargin = 0;
    private final int itemVSpace = AppUtils.dpToPx(7);
    /**
     * These padding sizes are converted from dp to pixels once, at construction: 14, 13, 5, 10, 8
     * and 3 dp in field order. The binds mix them per row kind. For example, star_box rows get a
     * 13 or 14 dp top padding where plain rows get 5 dp.
     */
    private final int paddingLarge = AppUtils.dpToPx(14);
    private final int paddingMedium = AppUtils.dpToPx(13);
    private final int paddingBase = AppUtils.dpToPx(5);
    private final int paddingSmall = AppUtils.dpToPx(10);
    private final int paddingTiny = AppUtils.dpToPx(8);
    private final int paddingZero = AppUtils.dpToPx(3);
    /**
     * Receives the bound LiveChatMessage when a row of any kind other than 0 is tapped.
     */
    private ProfileShowListener profileListener;

    /**
     * Nothing is copied or checked. The two listeners are only used inside click handlers, while
     * activity supplies every string, colour and drawable that the binds use.
     */
    public LiveChatAdapter(LiveChatCloseListener listener,
                           ProfileShowListener profileListener, Vector<LiveChatMessage> chatItems,
                           Activity activity) {
        this.actionListener = listener;
        this.profileListener = profileListener;
        this.chatItems = chatItems;
        this.activity = activity;
    }

    /**
     * Holder for type 0 rows inflated from live_chat_default_text: a restriction message and a
     * close button.
     */
    private class DefaultTextHolder extends RecyclerView.ViewHolder {

        private TextView restrictionMessageView;
        private ImageView closeButton;

        DefaultTextHolder(View v) {
            super(v);
            restrictionMessageView = v.findViewById(R.id.live_restriction_message);
            closeButton = v.findViewById(R.id.close_default_text);
        }
    }

    /**
     * Holder for type 1 rows inflated from live_chat_receiver. The bind keeps at most one badge
     * visible: broadcasterLevelView shows a fixed label for broadcasters, and levelView shows a
     * formatted level for other senders.
     */
    private class ReceiverChatHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private TextView messageView;
        private TextView levelView;
        private TextView broadcasterLevelView;

        ReceiverChatHolder(View v) {
            super(v);
            parentLayout = v.findViewById(R.id.live_chat_parent);
            messageView = v.findViewById(R.id.live_chat_receiver_message_tv);
            levelView = v.findViewById(R.id.level_text);
            broadcasterLevelView = v.findViewById(R.id.level_text_broadcaster);
        }
    }

    /**
     * Holder for type 4 rows inflated from live_chat_item_with_image_left: message text with an
     * optional drawable to its left, chosen by the message type.
     */
    private class ImageLeftChatHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private TextView messageView;
        private ImageView leftImageView;

        ImageLeftChatHolder(View v) {
            super(v);
            parentLayout = v.findViewById(R.id.parent_layout);
            messageView = v.findViewById(R.id.live_chat_message);
            leftImageView = v.findViewById(R.id.live_chat_left_img);
        }
    }

    /**
     * Holder for type 5 rows inflated from new_viewer_joined_item; the bind sets the text,
     * background and padding of parentLayout and messageView.
     */
    private class NewViewerJoinedHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private TextView messageView;
        private TextView levelView;

        NewViewerJoinedHolder(View v) {
            super(v);
            parentLayout = v.findViewById(R.id.new_join_parent);
            messageView = v.findViewById(R.id.new_viewer_joined_tv);
            levelView = v.findViewById(R.id.level_text);
        }
    }

    /**
     * Holder shared by view types 2, 6, 7, 8 and 9, all inflated from live_chat_gift_item. It
     * holds the sender name and avatar, the item name and image, an amount with a type icon, and
     * an icon that only viewer type 10 shows.
     */
    private class GiftChatHolder extends RecyclerView.ViewHolder {

        private TextView senderNameView;
        private CircleImageView senderImageView;
        private TextView giftNameView;
        private ImageView giftImageView;
        private CircleImageView ghostIconView;

        private TextView giftAmountView;
        private ImageView giftTypeIconView;

        GiftChatHolder(View v) {
            super(v);
            senderNameView = v.findViewById(R.id.giftsenderName);
            senderImageView = v.findViewById(R.id.gift_sender_image);
            giftNameView = v.findViewById(R.id.giftName);
            giftImageView = v.findViewById(R.id.gift_image);
            ghostIconView = v.findViewById(R.id.gift_ghost_icon);

            giftAmountView = v.findViewById(R.id.gift_amount);
            // The amount starts hidden, and only the type 2 bind makes it visible. RecyclerView
            // pools holders by view type, so rows of types 6, 7, 8 and 9 keep the amount hidden.
            giftAmountView.setVisibility(View.GONE);
            giftTypeIconView = v.findViewById(R.id.giftIconImage);
            giftAmountView.setShadowLayer(2.5f, 1.5f, 2.5f, Color.BLACK);
        }
    }

    // Left offset of the gift image: the wider of sender name and gift name plus 55dp.
    private int measureGiftOffset(GiftChatHolder giftView) {
        int giftAmountOffset = 0;

        // measure(0, 0) passes zero MeasureSpecs, which decode as UNSPECIFIED, so each view
        // reports the unconstrained width of its current text. Callers therefore have to set both
        // texts before calling this.
        giftView.senderNameView.measure(0, 0);
        giftView.giftNameView.measure(0, 0);

        // Example: a sender name 120 px wide, a gift name 90 px wide, and density 2 so dpToPx(55)
        // is 110. The sender name is wider, so the offset is 230 px. When the widths are equal,
        // the else branch gives the same value.
        if (giftView.senderNameView.getMeasuredWidth() > giftView.giftNameView.getMeasuredWidth())
            giftAmountOffset = giftView.senderNameView.getMeasuredWidth() + AppUtils.dpToPx(55);
        else
            giftAmountOffset = giftView.giftNameView.getMeasuredWidth() + AppUtils.dpToPx(55);

        return giftAmountOffset;
    }

    /**
     * Builds the name, a space and U+FFFC (the object replacement character that CenteredImageSpan
     * draws the icon over). Then it adds a coloured "  :  " separator for chat messages or a
     * single space otherwise, and finally the HTML-parsed message. Trace for "Ana" with
     * isChatMessage true: colour span 0–3, image span 4–5, coloured separator 5–10, message from
     * 10 on. Any exception returns null, and every caller in onBindViewHolder then falls back to
     * plain Html text without the icon.
     */
    public SpannableStringBuilder getFormatedStringWithImage(String senderName, String giftMessage, Drawable icon, int textColor, boolean isChatMessage) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(senderName);
            // start marks the end of the name. The colour span ends there, and start + 1 skips the
            // space so the image span covers only the placeholder character.
            int start = ssb.length();
            ssb.setSpan(new ForegroundColorSpan(textColor), 0, start, 0);
            ssb.append(' ');
            ssb.append('\uFFFC');
            int end = ssb.length();

            // With a null icon the placeholder character stays in the text and no image span is
            // drawn over it.
            if (icon != null) {
                ssb.setSpan(new CenteredImageSpan(icon), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Only chat messages get the separator, and it takes the name's colour. Gift, reaction
            // and join texts get a single plain space instead.
            if (isChatMessage) {
                ssb.append("  :  ");
                start = ssb.length();
                ssb.setSpan(new ForegroundColorSpan(textColor), end, start, 0);
            } else {
                ssb.append(' ');
            }

            // Html.fromHtml parses the message as HTML, so tags inside it become styling in the
            // row instead of visible text.
            ssb.append(Html.fromHtml(giftMessage));
            return ssb;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * One row per Vector element, with no header or footer rows.
     */
    @Override
    public int getItemCount() {
        return chatItems.size();
    }

    /**
     * A message with its default-text flag set always becomes type 0, whatever its own view type.
     * Otherwise its getViewType value is passed through unchanged and must be a type that
     * onCreateViewHolder handles.
     */
    @Override
    public int getItemViewType(int position) {
        if (chatItems.get(position).isDefaultTextExist())
            return 0;
        return chatItems.get(position).getViewType();
    }

    /**
     * Switches on the same value getItemViewType returns, so the cast in each case matches the
     * holder onCreateViewHolder built for that type. Holders are recycled, so any view a branch
     * does not set keeps what an earlier message put there. Unlisted types bind nothing.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        final LiveChatMessage liveChatMessage = chatItems.get(position);
        switch (getItemViewType(position)) {
            // Type 1 receiver chat. Viewer types 3 and 2 get a rank icon (booster_rank or
            // star_rank) between the name and the message, name_color text, the star_box
            // background and 14 dp top padding. Every other viewer type gets the combined
            // live_chat_message format on the default chat background.
            case 1:
                ReceiverChatHolder receiverChatHolder = (ReceiverChatHolder) holder;
                String giftMessageView;
                Drawable icon;
                switch (liveChatMessage.getViewerType()) {
                    case 3:
                        giftMessageView = liveChatMessage.getName();
                        // The message alone goes through live_chat_message_only. The name is
                        // passed to getFormatedStringWithImage separately so that the icon can sit
                        // between the name and the message.
                        String message = String.format(activity.getResources().getString(R.string.live_chat_message_only), liveChatMessage.getMessage());
                        icon = activity.getResources().getDrawable(R.drawable.booster_rank);
                        if (icon != null) {
                            // A Drawable inside an ImageSpan needs bounds to be drawn. Using its
                            // intrinsic size keeps the icon at the size of the resource.
                            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        }
                        SpannableStringBuilder ssbb = getFormatedStringWithImage(giftMessageView, message, icon, activity.getResources().getColor(R.color.name_color), true);
                        if (ssbb != null)
                            receiverChatHolder.messageView.setText(ssbb);
                        else {
                            // When building the span failed, the name and message go through the
                            // combined live_chat_message format and
                            // MessageViewFactory.replaceToHtmlForText before HTML parsing, so the
                            // row still shows text but without the icon.
                            String msg = MessageViewFactory.replaceToHtmlForText(String.format(activity.getResources().getString(R.string.live_chat_message), liveChatMessage.getName(), liveChatMessage.getMessage()));
                            receiverChatHolder.messageView.setText(Html.fromHtml(msg));
                        }
                        // Viewer types 3 and 2 both get the star_box background; they differ only
                        // in the rank icon.
                        receiverChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                        receiverChatHolder.parentLayout.setPadding(paddingBase, paddingLarge, paddingBase, paddingBase);
                        break;
                    case 2:
                        giftMessageView = liveChatMessage.getName();
                        message = String.format(activity.getResources().getString(R.string.live_chat_message_only), liveChatMessage.getMessage());
                        icon = activity.getResources().getDrawable(R.drawable.star_rank);
                        if (icon != null) {
                            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        }
                        ssbb = getFormatedStringWithImage(giftMessageView, message, icon, activity.getResources().getColor(R.color.name_color), true);
                        if (ssbb != null)
                            receiverChatHolder.messageView.setText(ssbb);
                        else {
                            String msg = MessageViewFactory.replaceToHtmlForText(String.format(activity.getResources().getString(R.string.live_chat_message), liveChatMessage.getName(), liveChatMessage.getMessage()));
                            receiverChatHolder.messageView.setText(Html.fromHtml(msg));
                        }
                        receiverChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                        receiverChatHolder.parentLayout.setPadding(paddingBase, paddingLarge, paddingBase, paddingBase);
                        break;
                    default:
                        // Viewer types other than 2 and 3 get no icon and use the same combined
                        // format and conversion as the fallback path above.
                        String name = MessageViewFactory.replaceToHtmlForText(String.format(activity.getResources().getString(R.string.live_chat_message), liveChatMessage.getName(), liveChatMessage.getMessage()));
                        receiverChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                        receiverChatHolder.messageView.setText(Html.fromHtml(name));
                        receiverChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                        break;

                }

                // The broadcaster check comes before the level check, so a broadcaster's level is
                // never shown.
                if (liveChatMessage.isBroadcaster()) {
                    receiverChatHolder.broadcasterLevelView.setVisibility(View.VISIBLE);
                    receiverChatHolder.levelView.setVisibility(View.GONE);
                    receiverChatHolder.broadcasterLevelView.setText(activity.getResources().getString(R.string.broadcaster_text));
                } else {
                    receiverChatHolder.broadcasterLevelView.setVisibility(View.GONE);
                    // A level of 0 or below hides the level badge. A positive level is formatted
                    // by NumberFormatter.getTotalCount and turned into a string.
                    if (liveChatMessage.getLevel() <= 0)
                        receiverChatHolder.levelView.setVisibility(View.GONE);
                    else {
                        receiverChatHolder.levelView.setVisibility(View.VISIBLE);
                        receiverChatHolder.levelView.setText("" + NumberFormatter.getTotalCount(liveChatMessage.getLevel()));
                    }
                }
                // The item view gets new WRAP_CONTENT params on every bind. The margins are raw
                // pixels (5 left, 2 top, 3 bottom), not dp. The right margin is adultAlertMargin
                // while the flag is on and 5 otherwise; after setMarginForAdultAlertText(40), for
                // example, the right margin is 40 px.
                if (isViewerNameMarginEnabled) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, adultAlertMargin, 3);
                    receiverChatHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, 5, 3);
                    receiverChatHolder.itemView.setLayoutParams(layoutParams);
                }

                // The listener captures this bind's message, so a tap reports the message
                // currently shown until the row is bound again.
                receiverChatHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileListener.onShowProfile(liveChatMessage);
                    }
                });

                break;
            // Type 4: the message type picks the left drawable (1 st_heart, 2 st_love, 3 st_angry,
            // 4 st_haha, 5 st_sad, 6 st_wow), and types 7 and 8 hide it. For message types 3, 4,
            // 5, 6 and 8, viewer types 2 and 3 add a rank icon and the star_box background.
            // Message types outside 1 to 8 set nothing, leaving the recycled row as it was.
            case 4:
                ImageLeftChatHolder imageLeftChatHolder = (ImageLeftChatHolder) holder;

                int type = liveChatMessage.getMessageType();
                int white = activity.getResources().getColor(R.color.white);
                int color_name = activity.getResources().getColor(R.color.white);

                String gmst = liveChatMessage.getName();
                String mesg = liveChatMessage.getMessage();
                // icn is only loaded for viewer types 3 and 2, and only the branches for those
                // viewer types read it. For every other viewer type it stays null.
                Drawable icn = null;
                if (liveChatMessage.getViewerType() == 3) {
                    icn = activity.getResources().getDrawable(R.drawable.booster_rank);
                    if (icn != null) {
                        icn.setBounds(0, 0, icn.getIntrinsicWidth(), icn.getIntrinsicHeight());
                    }
                } else if (liveChatMessage.getViewerType() == 2) {
                    icn = activity.getResources().getDrawable(R.drawable.star_rank);
                    if (icn != null) {
                        icn.setBounds(0, 0, icn.getIntrinsicWidth(), icn.getIntrinsicHeight());
                    }
                }

                switch (type) {
                    // Message types 1 and 2 show only getMessage, with no sender name, and ignore
                    // the viewer type entirely.
                    case 1:
                        imageLeftChatHolder.leftImageView.setVisibility(View.VISIBLE);
                        imageLeftChatHolder.leftImageView.setImageResource(R.drawable.st_heart);
                        imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                        imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                        imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                        break;
                    case 2:
                        imageLeftChatHolder.leftImageView.setVisibility(View.VISIBLE);
                        imageLeftChatHolder.leftImageView.setImageResource(R.drawable.st_love);

                        imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                        imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                        imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                        break;
                    case 3:
                        imageLeftChatHolder.leftImageView.setVisibility(View.VISIBLE);
                        imageLeftChatHolder.leftImageView.setImageResource(R.drawable.st_angry);
                        if (liveChatMessage.getViewerType() == 2) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, white, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            // Rank rows get the star_box background and 13 dp top padding instead
                            // of the plain background and 5 dp.
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        } else if (liveChatMessage.getViewerType() == 3) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, white, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        } else if(liveChatMessage.getViewerType() == 10){
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                            imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage().replace(liveChatMessage.getName(), activity.getString(R.string.ghost_txt))));
                        }
                        else {
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                            imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage()));
                        }
                        break;
                    // Follows the message type 3 rules with two differences: the plain branch uses
                    // 10 dp right padding, and there is no viewer type 10 branch, so those senders
                    // show their real name here.
                    case 5:
                        color_name = activity.getResources().getColor(R.color.white);
                        imageLeftChatHolder.leftImageView.setVisibility(View.VISIBLE);
                        imageLeftChatHolder.leftImageView.setImageResource(R.drawable.st_sad);
                        if (liveChatMessage.getViewerType() == 2) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, color_name, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        } else if (liveChatMessage.getViewerType() == 3) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, color_name, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        } else {
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingSmall, paddingBase);
                            imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage()));
                        }
                        break;
                    // Message type 6 uses wider side padding in every branch: 10 dp, plus 10 dp
                    // bottom padding.
                    case 6:
                        imageLeftChatHolder.leftImageView.setVisibility(View.VISIBLE);
                        imageLeftChatHolder.leftImageView.setImageResource(R.drawable.st_wow);
                        if (liveChatMessage.getViewerType() == 2) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, white, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingSmall, paddingMedium, paddingBase, paddingSmall);
                        } else if (liveChatMessage.getViewerType() == 3) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, white, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingSmall, paddingMedium, paddingBase, paddingSmall);
                        } else {
                            imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                            // The plain branch pads 10 dp on all sides, unlike the 5 dp that
                            // message types 3 and 4 use.
                            imageLeftChatHolder.parentLayout.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
                        }


                        break;
                    case 4:
                        color_name = activity.getResources().getColor(R.color.white);
                        imageLeftChatHolder.leftImageView.setVisibility(View.VISIBLE);
                        imageLeftChatHolder.leftImageView.setImageResource(R.drawable.st_haha);
                        if (liveChatMessage.getViewerType() == 2) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, color_name, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        } else if (liveChatMessage.getViewerType() == 3) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, color_name, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        } else if(liveChatMessage.getViewerType() == 10){
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                            imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage().replace(liveChatMessage.getName(), activity.getString(R.string.ghost_txt))));
                        }
                        else {

                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                            imageLeftChatHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                            imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage()));
                        }


                        break;
                    // Message type 7 hides the image and shows only getMessage, with 10, 8, 8 and
                    // 10 dp padding (left, top, right, bottom), whatever the viewer type.
                    case 7:
                        imageLeftChatHolder.leftImageView.setVisibility(View.GONE);
                        imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                        imageLeftChatHolder.parentLayout.setPadding(paddingSmall, paddingTiny, paddingTiny, paddingSmall);
                        imageLeftChatHolder.messageView.setText(Html.fromHtml((liveChatMessage.getMessage())));
                        break;
                    // Message type 8 hides the image but otherwise follows the message type 6
                    // rules, including their padding.
                    case 8:
                        imageLeftChatHolder.leftImageView.setVisibility(View.GONE);
                        if (liveChatMessage.getViewerType() == 2) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, white, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingSmall, paddingMedium, paddingBase, paddingSmall);
                        } else if (liveChatMessage.getViewerType() == 3) {
                            SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst, mesg, icn, white, false);
                            if (ssbb != null)
                                imageLeftChatHolder.messageView.setText(ssbb);
                            else
                                imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                            imageLeftChatHolder.parentLayout.setPadding(paddingSmall, paddingMedium, paddingBase, paddingSmall);
                        } else {
                            imageLeftChatHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                            imageLeftChatHolder.parentLayout.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
                            imageLeftChatHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage()));
                        }
                        break;
                }

                // Same margin rule as type 1 rows, but driven by isHighlightMarginEnabled.
                if (isHighlightMarginEnabled) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, adultAlertMargin, 3);
                    imageLeftChatHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, 5, 3);
                    imageLeftChatHolder.itemView.setLayoutParams(layoutParams);
                }

                imageLeftChatHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileListener.onShowProfile(liveChatMessage);
                    }
                });
                break;
            // Type 0 restriction notice. The margin is only applied while adultAlertPending is
            // set. Because this bind clears the flag, later type 0 binds keep whatever layout
            // params the message view already has.
            case 0:
                DefaultTextHolder defaultTextHolder = (DefaultTextHolder) holder;
                defaultTextHolder.restrictionMessageView.setShadowLayer(2f, 0, 0, Color.BLACK);
                if (adultAlertPending) {
                    adultAlertPending = false;
                    LinearLayout.LayoutParams adultMessageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    adultMessageParams.setMargins(0, 0, adultAlertMargin, 0);
                    defaultTextHolder.restrictionMessageView.setLayoutParams(adultMessageParams);
                }
                defaultTextHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the position from this bind rather than asking the holder again,
                        // so if items move without a rebind the reported index is the old one.
                        actionListener.OnClose(position);
                    }
                });
                break;
            // Type 5 new-viewer rows. Viewer types 3 and 2 get a white name with a rank icon on
            // star_box, viewer type 10 shows ghost_txt in place of the name, and all others show
            // the plain combined text.
            case 5:
                NewViewerJoinedHolder newViewerJoinedHolder = (NewViewerJoinedHolder) holder;
                String text = "";
                String gmst1 = liveChatMessage.getName();
                String mesg1 = liveChatMessage.getMessage();

                switch (liveChatMessage.getViewerType()) {
                    case 3:
                        Drawable rankIcon = activity.getResources().getDrawable(R.drawable.booster_rank);
                        if (rankIcon != null) {
                            rankIcon.setBounds(0, 0, rankIcon.getIntrinsicWidth(), rankIcon.getIntrinsicHeight());
                        }
                        SpannableStringBuilder ssbb = getFormatedStringWithImage(gmst1, mesg1, rankIcon, activity.getResources().getColor(R.color.white), false);
                        if (ssbb != null)
                            newViewerJoinedHolder.messageView.setText(ssbb);
                        else
                            newViewerJoinedHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage()));
                        newViewerJoinedHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                        // getFormatedStringWithImage was called with isChatMessage false, so a
                        // single space separates the icon from the message.
                        newViewerJoinedHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        break;
                    case 2:
                        rankIcon = activity.getResources().getDrawable(R.drawable.star_rank);
                        if (rankIcon != null) {
                            rankIcon.setBounds(0, 0, rankIcon.getIntrinsicWidth(), rankIcon.getIntrinsicHeight());
                        }
                        ssbb = getFormatedStringWithImage(gmst1, mesg1, rankIcon, activity.getResources().getColor(R.color.white), false);
                        if (ssbb != null)
                            newViewerJoinedHolder.messageView.setText(ssbb);
                        else
                            newViewerJoinedHolder.messageView.setText(Html.fromHtml(liveChatMessage.getNameAndMessage()));
                        newViewerJoinedHolder.parentLayout.setBackgroundResource(R.drawable.star_box);
                        newViewerJoinedHolder.parentLayout.setPadding(paddingBase, paddingMedium, paddingBase, paddingBase);
                        break;
                    case 10:
                        // As in type 4 rows, String.replace swaps every occurrence of the name in
                        // the combined text for ghost_txt.
                        text = liveChatMessage.getNameAndMessage().replace(liveChatMessage.getName(), activity.getString(R.string.ghost_txt));
                        newViewerJoinedHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                        newViewerJoinedHolder.messageView.setText(Html.fromHtml(text));
                        newViewerJoinedHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                        break;
                    default:
                        newViewerJoinedHolder.parentLayout.setBackgroundResource(R.drawable.live_streaming_chat_bg);
                        newViewerJoinedHolder.messageView.setText(Html.fromHtml((liveChatMessage.getNameAndMessage())));
                        newViewerJoinedHolder.parentLayout.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
                        break;

                }

                // New-viewer rows follow isGiftMarginEnabled; they have no flag of their own.
                if (isGiftMarginEnabled) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, adultAlertMargin, 3);
                    newViewerJoinedHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, 5, 3);
                    newViewerJoinedHolder.itemView.setLayoutParams(layoutParams);
                }

                newViewerJoinedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileListener.onShowProfile(liveChatMessage);
                    }
                });

                break;
            // Type 2 gift rows: the item name comes from the HTML message, the sender name is
            // decorated by viewer type, and the gift image and amount are placed to the right of
            // the wider text through measureGiftOffset.
            case 2:
                GiftChatHolder giftChatHolder = (GiftChatHolder) holder;
                giftChatHolder.giftNameView.setText(Html.fromHtml(liveChatMessage.getMessage()));


                // The plain name and the hidden ghost icon are set first, so viewer types outside
                // 2, 3 and 10 reset whatever a recycled row showed.
                giftChatHolder.senderNameView.setText(liveChatMessage.getName());
                giftChatHolder.ghostIconView.setVisibility(View.GONE);

                switch (liveChatMessage.getViewerType()) {
                    case 3:
                        // Builds the same layout as getFormatedStringWithImage minus the message:
                        // the name in white, a space, then the rank icon over U+FFFC.
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        int start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        int end = ssb.length();
                        Drawable ic = activity.getResources().getDrawable(R.drawable.booster_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        // The spanned name replaces the plain name set above, so measureGiftOffset
                        // later measures the name together with the icon.
                        giftChatHolder.senderNameView.setText(ssb);
                        break;
                    case 2:
                        ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        end = ssb.length();
                        ic = activity.getResources().getDrawable(R.drawable.star_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        giftChatHolder.senderNameView.setText(ssb);
                        break;
                    case 10:
                        // Viewer type 10 hides the real name behind ghost_txt and shows the ghost
                        // icon. The avatar below becomes a plain colour.
                        giftChatHolder.senderNameView.setText(activity.getString(R.string.ghost_txt));
                        giftChatHolder.ghostIconView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // The stored gift URL is resolved through ChatUtils.getUrlWithBase. giftAmount
                // defaults to the raw amount as text.
                String giftUrl = ChatUtils.getUrlWithBase(liveChatMessage.getGiftUrl());
                String giftAmount = liveChatMessage.getGiftAmount() + "";
                try {
                    // Conversion applies only when the message's publisher id equals the helper's
                    // id and the page type is donation. Example: amount 33 at rate 0.5 gives 16.5,
                    // cast to 16 and shown as "16 " plus the currency text. A rate of 0 or below
                    // keeps the raw amount.
                    if (liveChatMessage.getPublisherId() == LiveStreamingHelper.getInstance().getUtId() && LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                        if (LiveStreamingHelper.getInstance().getConversionRate() > 0) {
                            double gAmmount = (double) liveChatMessage.getGiftAmount() * LiveStreamingHelper.getInstance().getConversionRate();
                            giftAmount = (int) gAmmount + " " + LiveStreamingHelper.getInstance().getConversionCurn();
                        }
                        // The fourth argument depends on the same condition: diamond in the
                        // donation case, gift_bar otherwise.
                        ImageLoader.loadGiftImageImage(giftUrl, giftChatHolder.giftImageView, Priority.NORMAL, R.drawable.diamond);
                    } else {
                        ImageLoader.loadGiftImageImage(giftUrl, giftChatHolder.giftImageView, Priority.NORMAL, R.drawable.gift_bar);
                    }
                } catch (Exception e) {
                }
                // Logs the double amount, the display string and the gift type for debugging; it
                // changes nothing.
                ShareHelper.debugLog(LOG_TAG, "onBindViewHolder: getGiftAmountDouble === " + liveChatMessage.getGiftAmountDouble() + " giftAmount  : " + giftAmount + " getGiftType() " + liveChatMessage.getGiftType());


                // Gift type 2 shows getGiftAmountDouble with the coin_gift icon and ignores the
                // converted giftAmount. Every other gift type shows giftAmount with the diamondhd
                // icon.
                if (liveChatMessage.getGiftType() == 2) {
                    giftChatHolder.giftAmountView.setText(String.valueOf(liveChatMessage.getGiftAmountDouble()));
                    giftChatHolder.giftTypeIconView.setImageResource(R.drawable.coin_gift);
                } else {
                    giftChatHolder.giftAmountView.setText(giftAmount);
                    giftChatHolder.giftTypeIconView.setImageResource(R.drawable.diamondhd);
                }

                // Only type 2 rows reach this line, which undoes the GONE set when the holder was
                // created.
                giftChatHolder.giftAmountView.setVisibility(View.VISIBLE);

                // Viewer type 10 gets a solid colour from getDefaultProfileColor instead of a
                // loaded profile image.
                if (liveChatMessage.getViewerType() != 10)
                    ImageLoader.loadCircleThumpImage(liveChatMessage.getProfileImage(), giftChatHolder.senderImageView, Priority.HIGH);
                else
                    giftChatHolder.senderImageView.setImageDrawable(new ColorDrawable(liveChatMessage.getDefaultProfileColor()));

                // Has to run after both texts are set above, because it measures their current
                // content.
                int giftAmountOffset = measureGiftOffset(giftChatHolder);

                // Casts to RelativeLayout.LayoutParams, which relies on the gift image and the
                // amount being direct children of a RelativeLayout in live_chat_gift_item.
                RelativeLayout.LayoutParams giftImageParams = (RelativeLayout.LayoutParams) giftChatHolder.giftImageView.getLayoutParams();
                giftImageParams.setMargins(giftAmountOffset, 0, 0, 0);
                giftChatHolder.giftImageView.setLayoutParams(giftImageParams);

                RelativeLayout.LayoutParams giftAmountParams = (RelativeLayout.LayoutParams) giftChatHolder.giftAmountView.getLayoutParams();
                // The amount uses the same left offset and is pulled up 15 dp by a negative top
                // margin, so it sits over the image.
                giftAmountParams.setMargins(giftAmountOffset, -AppUtils.dpToPx(15), 0, 0);
                giftChatHolder.giftAmountView.setLayoutParams(giftAmountParams);

                if (isGiftMarginEnabled) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, adultAlertMargin, 3);
                    giftChatHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, 5, 3);
                    giftChatHolder.itemView.setLayoutParams(layoutParams);
                }

                giftChatHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileListener.onShowProfile(liveChatMessage);
                    }
                });
                break;
            // Type 8 reuses the gift layout with the fixed duration drawable as its image. The
            // amount view keeps the GONE set when the holder was created.
            case 8:
                GiftChatHolder songChatHolder = (GiftChatHolder) holder;
                songChatHolder.giftNameView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                songChatHolder.senderNameView.setText(liveChatMessage.getName());
                songChatHolder.ghostIconView.setVisibility(View.GONE);

                switch (liveChatMessage.getViewerType()) {
                    case 3:
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        int start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        int end = ssb.length();
                        Drawable ic = activity.getResources().getDrawable(R.drawable.booster_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        songChatHolder.senderNameView.setText(ssb);
                        break;
                    case 2:
                        ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        end = ssb.length();
                        ic = activity.getResources().getDrawable(R.drawable.star_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        songChatHolder.senderNameView.setText(ssb);
                        break;
                    case 10:
                        songChatHolder.senderNameView.setText(activity.getString(R.string.ghost_txt));
                        songChatHolder.ghostIconView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                liveChatMessage.getGiftUrl();
                songChatHolder.giftImageView.setImageResource(R.drawable.duration);

                if (liveChatMessage.getViewerType() != 10)
                    ImageLoader.loadCircleThumpImage(liveChatMessage.getProfileImage(), songChatHolder.senderImageView, Priority.HIGH);
                else
                    songChatHolder.senderImageView.setImageDrawable(new ColorDrawable(liveChatMessage.getDefaultProfileColor()));

                // Uses the same placement as type 2, so the duration image sits 55 dp past the
                // wider of the two texts.
                int giftOffset = measureGiftOffset(songChatHolder);

                RelativeLayout.LayoutParams durationImageParams = (RelativeLayout.LayoutParams) songChatHolder.giftImageView.getLayoutParams();
                durationImageParams.setMargins(giftOffset, 0, 0, 0);
                songChatHolder.giftImageView.setLayoutParams(durationImageParams);

                RelativeLayout.LayoutParams durationAmountParams = (RelativeLayout.LayoutParams) songChatHolder.giftAmountView.getLayoutParams();
                durationAmountParams.setMargins(giftOffset, -AppUtils.dpToPx(15), 0, 0);
                songChatHolder.giftAmountView.setLayoutParams(durationAmountParams);

                if (isGiftMarginEnabled) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, adultAlertMargin, 3);
                    songChatHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, 5, 3);
                    songChatHolder.itemView.setLayoutParams(layoutParams);
                }

                songChatHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileListener.onShowProfile(liveChatMessage);
                    }
                });
                break;
            // Type 6: sender handling is the same as type 2. The image is loaded by
            // WalletUtils.loadProductIcon from the base-resolved URL, with ic_ticket as its third
            // argument, and no amount is set.
            case 6:
                GiftChatHolder ticketHolder = (GiftChatHolder) holder;
                ticketHolder.giftNameView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                ticketHolder.senderNameView.setText(liveChatMessage.getName());
                ticketHolder.ghostIconView.setVisibility(View.GONE);

                switch (liveChatMessage.getViewerType()) {
                    case 3:
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        int start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        int end = ssb.length();
                        Drawable ic = activity.getResources().getDrawable(R.drawable.booster_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        ticketHolder.senderNameView.setText(ssb);
                        break;
                    case 2:
                        ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        end = ssb.length();
                        ic = activity.getResources().getDrawable(R.drawable.star_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        ticketHolder.senderNameView.setText(ssb);
                        break;
                    case 10:
                        ticketHolder.senderNameView.setText(activity.getString(R.string.ghost_txt));
                        ticketHolder.ghostIconView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                String tUrl = ChatUtils.getUrlWithBase(liveChatMessage.getGiftUrl());

                WalletUtils.loadProductIcon(tUrl, ticketHolder.giftImageView, R.drawable.ic_ticket);

                if (liveChatMessage.getViewerType() != 10)
                    ImageLoader.loadCircleThumpImage(liveChatMessage.getProfileImage(), ticketHolder.senderImageView, Priority.HIGH);
                else
                    ticketHolder.senderImageView.setImageDrawable(new ColorDrawable(liveChatMessage.getDefaultProfileColor()));

                // Same offset rule as the other gift-layout rows, measured after the sender and
                // item texts are set.
                int tOffset = measureGiftOffset(ticketHolder);

                RelativeLayout.LayoutParams tImageParams1 = (RelativeLayout.LayoutParams) ticketHolder.giftImageView.getLayoutParams();
                tImageParams1.setMargins(tOffset, 0, 0, 0);
                ticketHolder.giftImageView.setLayoutParams(tImageParams1);

                RelativeLayout.LayoutParams tOffsetParams1 = (RelativeLayout.LayoutParams) ticketHolder.giftAmountView.getLayoutParams();
                tOffsetParams1.setMargins(tOffset, -AppUtils.dpToPx(15), 0, 0);
                ticketHolder.giftAmountView.setLayoutParams(tOffsetParams1);

                if (isGiftMarginEnabled) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, adultAlertMargin, 3);
                    ticketHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, 5, 3);
                    ticketHolder.itemView.setLayoutParams(layoutParams);
                }

                ticketHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileListener.onShowProfile(liveChatMessage);
                    }
                });
                break;
            // Types 7 and 9 share one branch. Unlike type 6, the stored URL goes to
            // loadProductIcon without getUrlWithBase, with reaction as the third argument.
            case 7:
            case 9:
                GiftChatHolder giftReportHolder = (GiftChatHolder) holder;
                giftReportHolder.giftNameView.setText(Html.fromHtml(liveChatMessage.getMessage()));
                giftReportHolder.senderNameView.setText(liveChatMessage.getName());
                giftReportHolder.ghostIconView.setVisibility(View.GONE);

                switch (liveChatMessage.getViewerType()) {
                    case 3:
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        int start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        int end = ssb.length();
                        Drawable ic = activity.getResources().getDrawable(R.drawable.booster_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        giftReportHolder.senderNameView.setText(ssb);
                        break;
                    case 2:
                        ssb = new SpannableStringBuilder();
                        ssb.append(liveChatMessage.getName());
                        start = ssb.length();
                        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, start, 0);
                        ssb.append(' ');
                        ssb.append('\uFFFC');
                        end = ssb.length();
                        ic = activity.getResources().getDrawable(R.drawable.star_rank);
                        if (ic != null) {
                            ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                        }
                        if (ic != null) {
                            ssb.setSpan(new CenteredImageSpan(ic), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        giftReportHolder.senderNameView.setText(ssb);
                        break;
                    case 10:
                        giftReportHolder.senderNameView.setText(activity.getString(R.string.ghost_txt));
                        giftReportHolder.ghostIconView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                String reportUrl = liveChatMessage.getGiftUrl();

                WalletUtils.loadProductIcon(reportUrl, giftReportHolder.giftImageView, R.drawable.reaction);
                if (liveChatMessage.getViewerType() != 10)
                    ImageLoader.loadCircleThumpImage(liveChatMessage.getProfileImage(), giftReportHolder.senderImageView, Priority.HIGH);
                else
                    giftReportHolder.senderImageView.setImageDrawable(new ColorDrawable(liveChatMessage.getDefaultProfileColor()));

                // Same offset and placement rule as the other gift-layout rows.
                int reportOffset = measureGiftOffset(giftReportHolder);

                RelativeLayout.LayoutParams reportImageParams = (RelativeLayout.LayoutParams) giftReportHolder.giftImageView.getLayoutParams();
                reportImageParams.setMargins(reportOffset, 0, 0, 0);
                giftReportHolder.giftImageView.setLayoutParams(reportImageParams);

                RelativeLayout.LayoutParams reportAmountParams = (RelativeLayout.LayoutParams) giftReportHolder.giftAmountView.getLayoutParams();
                reportAmountParams.setMargins(reportOffset, -AppUtils.dpToPx(15), 0, 0);
                giftReportHolder.giftAmountView.setLayoutParams(reportAmountParams);

                if (isGiftMarginEnabled) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, adultAlertMargin, 3);
                    giftReportHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 2, 5, 3);
                    giftReportHolder.itemView.setLayoutParams(layoutParams);
                }

                giftReportHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileListener.onShowProfile(liveChatMessage);
                    }
                });
                break;
        }
    }

    /**
     * Inflates a layout by view type. Type 1 is inflated against its parent, so its root layout
     * attributes become params. The other types use a null root, so their root layout attributes
     * are not applied, and their params come from the bind or from RecyclerView. Unlisted types
     * return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_receiver, parent, false);
                viewHolder = new ReceiverChatHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_gift_item, null);
                viewHolder = new GiftChatHolder(view);
                break;
            // Types 2, 6, 7, 8 and 9 inflate the same layout. They stay separate view types so
            // RecyclerView pools and binds them apart.
            case 7:
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_gift_item, null);
                viewHolder = new GiftChatHolder(view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_gift_item, null);
                viewHolder = new GiftChatHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_gift_item, null);
                viewHolder = new GiftChatHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_viewer_joined_item, null);
                viewHolder = new NewViewerJoinedHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_item_with_image_left, null);
                viewHolder = new ImageLeftChatHolder(view);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_default_text, null);
                viewHolder = new DefaultTextHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * The only writer of the margin state. A margin of 40 turns on all three flags and gives the
     * flagged rows a 40 px right margin; a margin of 0 turns them off, so rows go back to 5 px.
     * Any nonzero value, negative included, turns them on. adultAlertPending is set either way, so
     * the next type 0 bind applies the margin even when it is 0.
     */
    public void setMarginForAdultAlertText(int margin) {
        adultAlertPending = true;
        adultAlertMargin = margin;
        if (margin == 0) {
            isViewerNameMarginEnabled = false;
            isGiftMarginEnabled = false;
            isHighlightMarginEnabled = false;
        } else {
            isViewerNameMarginEnabled = true;
            isGiftMarginEnabled = true;
            isHighlightMarginEnabled = true;
        }
        // Rebinds every row, so the new margins also reach rows already on screen.
        notifyDataSetChanged();
    }
}
