/*
 * Binds one received official announcement to a recycled message row. The setters store the text,
 * date, image URL, button label, link and link type, and addView copies them into the holder's
 * views and registers this object as the click and long-click listener. When an image URL is
 * present, generateAndShowBitmap starts a Glide load whose target shows or hides the card as the
 * load starts, succeeds or fails. Taps either highlight the row during chat editing, open the
 * image full screen, or act on linkType to open a web link, a sticker page or the gift screen.
 * addView sets the holder that generateAndShowBitmap and setPadding read, so it must run before
 * them.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.chat.ChatConstants;
import app.chat.ChatUtils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.link.UrlUtils;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.util.ImageLoader;
import com.lantazo.stickermarket.activity.SingleStickerActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.walletgold.parser.LotteryUtils;

public class ReceiverOfficialMessage extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Replaced each time addView binds a row. The Glide target callbacks read this field when they
     * fire, not when the load began, so they always write into the most recently bound holder.
     */
    public MessageViewHolder holder;
    private String message;
    private String imageUrl;
    private String buttonText;
    private String link;
    private Spannable dateSpan;
    /**
     * Defaults to 0, which matches no case in handleLinkClick. Until setLinkType sets 1 (web
     * link), 2 (sticker "category/id") or 3 (gift), a tap outside editing mode does nothing.
     */
    private int linkType = 0;


    public void generateAndShowBitmap() {

        // 250 dp is converted to pixels once and applied in both onLoadStarted and
        // onResourceReady, so the loading image and the final image take the same width.
        final int profileImageSize = AppUtils.dpToPx(250);
        ShareHelper.debugLog("Official image", "generateAndShowBitmap>>>getImageUrl():" + getImageUrl());

        ViewTarget<ImageView, GlideDrawable> glideTarget = new ViewTarget<ImageView, GlideDrawable>(holder.officialImage) {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load hides the whole card, so the message shows without an empty image
                // frame.
                holder.officialCardView.setVisibility(View.GONE);
            }


            @Override
            public void onLoadStarted(Drawable loadingDrawable) {
                // addView hides the card before calling this method, so it becomes visible again
                // only once a load actually starts.
                holder.officialImage.getLayoutParams().width = profileImageSize;
                holder.officialCardView.setVisibility(View.VISIBLE);
                // default image while loading
                holder.officialImage.setImageResource(2131231285);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                holder.officialImage.getLayoutParams().width = profileImageSize;
                holder.officialCardView.setVisibility(View.VISIBLE);
                holder.officialImage.setImageDrawable(resource.getCurrent());
            }
        };
        // Using the application context ties the request to the app's lifecycle rather than to the
        // activity's.
        DrawableRequestBuilder<String> requestBuilder = Glide.with(App.getContext()).load(getImageUrl());
        // SOURCE keeps the original downloaded data in Glide's disk cache, so rebinding the same
        // URL can decode from disk instead of downloading again.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // A ViewTarget replaces any earlier request on the same ImageView, so a recycled row drops
        // the previous message's image load.
        requestBuilder.into(glideTarget);

    }

    public String getButtonText() {
        return buttonText;
    }
    public Spannable getDateSpannable() {
        return this.dateSpan;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
    public int getLinkType() {
        return this.linkType;
    }


    public String getMessage() {
        return message;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the image opens it in the single-image screen even during chat editing,
            // unlike the other views below.
            case R.id.im_official_image:
                LotteryUtils.showSingleImageDetailsActivity(ChatUtils.getActivityCast(v), getImageUrl());
                break;
            case R.id.ln_normal_message_content:
            case R.id.description:
            case R.id.bt_details:
            case R.id.msg_checkbox:
                // While editing, a tap toggles this message's highlight instead of following its
                // link. Outside editing, a checkbox tap also goes to handleLinkClick.
                if (ChatConstants.isChatEditing)
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                else {
                    handleLinkClick(v);
                }
                break;


        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ln_normal_message_content:
            case R.id.description:
            case R.id.im_official_image:
            case R.id.bt_details:
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void addView(MessageViewHolder holder, View viewToAttach) {
        // Stored before anything else, because setPadding and the Glide callbacks read the field
        // instead of the parameter.
        this.holder = holder;

        holder.rightContentLayout.setVisibility(View.VISIBLE);
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        // mutate() gives this row's background its own drawable state, so the alpha change does
        // not spread to other views that share the same resource drawable.
        holder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());


        holder.officialDateText.setText(getDateSpannable());
        // The card stays hidden unless an image load starts, so messages without an image show no
        // frame.
        holder.officialCardView.setVisibility(View.GONE);

        // TextUtils.isEmpty treats null and "" the same, so both hide the description; the button
        // below follows the same rule.
        if (TextUtils.isEmpty(getMessage())) {
            holder.officialDescriptionText.setVisibility(View.GONE);
        } else {
            holder.officialDescriptionText.setVisibility(View.VISIBLE);
            holder.officialDescriptionText.setText(getMessage());
        }

        if (TextUtils.isEmpty(getButtonText())) {
            holder.detailsButton.setVisibility(View.GONE);
        } else {

            holder.detailsButton.setVisibility(View.VISIBLE);
            holder.detailsButton.setText(getButtonText());
        }

        if (!TextUtils.isEmpty(getImageUrl())) {
            generateAndShowBitmap();
        } else {
            // With no URL, clearing the ImageView cancels any load left over from the message this
            // recycled row showed before, so that image cannot appear here later.
            Glide.clear(holder.officialImage);
        }

        holder.rightContentLayout.setOnClickListener(this);
        holder.officialDescriptionText.setOnClickListener(this);
        holder.officialImage.setOnClickListener(this);
        holder.detailsButton.setOnClickListener(this);
        holder.checkbox.setOnClickListener(this);
        holder.rightContentLayout.setOnLongClickListener(this);
        holder.officialDescriptionText.setOnLongClickListener(this);
        holder.officialImage.setOnLongClickListener(this);
        setPadding();

    }

    /**
     * Dispatches on linkType; each case checks its own data and silently does nothing when the
     * data is missing.
     */
    private void handleLinkClick(View v) {
        ShareHelper.debugLog("TEST_FORWARD", "getLinkType>>>" + getLinkType());
        switch (getLinkType()) {
            case 1://link
                // Before the link is opened, getUrlWithHTTP adjusts it into a form with an http
                // scheme.
                if (!TextUtils.isEmpty(getLink()))
                    ImageLoader.openLink(UrlUtils.getUrlWithHTTP(getLink()), ChatUtils.getActivityCast(v), ChatUtils.getFriendIdFromMessage(getMessageDTO()), null);
                break;
            case 2://sticker
                // The link must hold "category/id". For example, "12/345" gives category 12 and
                // sticker 345, and startActivity takes the sticker ID first. "12/" splits into
                // just ["12"] and stops at the length check. A part that is not a whole number is
                // caught and only logged.
                if (!TextUtils.isEmpty(getLink()) && getLink().contains("/")) {
                    String[] strings = getLink().split("/");
                    if (strings.length < 2) break;
                    try {
                        int stickerCatId = Integer.parseInt(strings[0].trim());
                        int stickerId = Integer.parseInt(strings[1].trim());
                        SingleStickerActivity.startActivity(stickerId, stickerCatId);
                    } catch (NumberFormatException e) {
                        ShareHelper.debugLog("Official sticker", "invalid sticker link:" + getLink());
                    }
                }
                break;
            case 3://gift
                // The gift case ignores the link and leaves the action to the listener.
                getNotifyDataSetChangeLisenar().startGiftActivity();
                break;
        }
    }

    @Override
    public void onClickEmail(String emailAddress) {
        // Taps on linkified emails, phone numbers and web links are ignored when no listener is
        // attached or while chat editing is on.
        if (getNotifyDataSetChangeLisenar() == null) return;

        if (!ChatConstants.isChatEditing)
            getNotifyDataSetChangeLisenar().showEmailAddress(emailAddress);
    }

    @Override
    public void onClickPhoneNumber(String phoneNo) {
        if (getNotifyDataSetChangeLisenar() == null) return;

        if (!ChatConstants.isChatEditing)
            getNotifyDataSetChangeLisenar().showCallLinkify(phoneNo);
    }

    @Override
    public void onClickWebLink(String webLink) {
        if (getNotifyDataSetChangeLisenar() == null) return;

        if (!ChatConstants.isChatEditing)
            getNotifyDataSetChangeLisenar().showWebLinkLinkify(webLink, false);
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDateSpannable(Spannable spannable) {
        this.dateSpan = spannable;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPadding() {
        // Converts the inherited padding values to whole pixels with (int) casts.
        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    @Override
    public int getItemType() {
        // Differs from the values returned by the sticker (6) and text (1) creators.
        return 15;
    }
}
