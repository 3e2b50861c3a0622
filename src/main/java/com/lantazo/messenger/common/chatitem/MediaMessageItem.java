/*
 * Renders a shared-media chat bubble. addView copies the text, date, title, album description and
 * domain stored through the setters into the holder's link views. It then starts the thumbnail
 * load and registers this object for clicks and long clicks on the bubble parts. The setters must
 * therefore run before addView. addView must run before generateAndShowBitmap, setDate or
 * setPadding, because those read the holder it stores. A tap either highlights the message while
 * chat editing is on or opens the player with the stored MediaDTO, and a long press always
 * highlights.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

import chat.message.ChatMessageDTO;
import app.chat.ChatConstants;
import com.lantazo.ring.ShareHelper;

public class MediaMessageItem extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Assigned in addView and null until then, so the other view methods fail if they are called
     * first.
     */
    public MessageViewHolder holder;

    String title;
    String imagePath;
    String domainUrl;
    String description;
    MediaDTO mediaDTO;
    int receiverDateVisibility;
    Spannable dateSpan;

    public MediaMessageItem() {

    }

    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;
        holder.linkPlayIcon.setVisibility(View.VISIBLE);
        holder.rightContentLayout.setVisibility(View.VISIBLE);

        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        // mutate gives this view its own drawable state, so the alpha change does not spread to
        // other views that share the same background resource.
        holder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());


        holder.linkMessageText.setText(getmMessageSpanned());
        // The style from getmMessageTypeFace is applied twice: once to derive a typeface from the
        // current one, and once as the style argument.
        holder.linkMessageText.setTypeface(Typeface.create(holder.linkMessageText.getTypeface(), getmMessageTypeFace()), getmMessageTypeFace());
        // The date span is appended after the message, so it sits inside the same text view.
        holder.linkMessageText.append(getDateSpannableWithinMsz());

        setDate(getMessageDTO());

        // The description is prefixed with the localized album string and a colon, e.g. "Summer"
        // is shown as that string, a colon, then Summer; a null description is shown as the text
        // null by string concatenation.
        holder.linkTitleText.setText(title);
        holder.linkDescriptionText.setText(App.getContext().getString(R.string.album) + ":" + description);
        holder.linkUrlText.setText(domainUrl);


        // Listeners are attached after the content is bound; the checkbox gets only a click
        // listener.
        generateAndShowBitmap();
        holder.rightContentLayout.setOnClickListener(this);
        holder.linkImage.setOnClickListener(this);
        holder.linkTitleText.setOnClickListener(this);
        holder.linkPlayIcon.setOnClickListener(this);

        holder.rightContentLayout.setOnLongClickListener(this);
        holder.linkMessageText.setOnLongClickListener(this);
        holder.linkImage.setOnLongClickListener(this);
        holder.linkTitleText.setOnLongClickListener(this);
        holder.linkPlayIcon.setOnLongClickListener(this);
        holder.checkbox.setOnClickListener(this);

        setPadding();
    }


    /**
     * The thumbnail is requested as a 210 dp square. With no image path, the default picture is
     * shown at that width and the card is made visible.
     */
    public void generateAndShowBitmap() {
        int size = AppUtils.dpToPx(210);
        if (TextUtils.isEmpty(imagePath)) {
            // Glide.clear cancels any earlier request on this view, so a late load cannot replace
            // the default picture.
            Glide.clear(holder.linkImage);
            holder.linkImage.getLayoutParams().width = size;
            holder.linkImage.setImageResource(R.drawable.default_media_image);
            holder.linkCardView.setVisibility(View.VISIBLE);
        } else {
            // The card stays hidden until Glide reports the result, and only onResourceReady shows
            // it.
            holder.linkCardView.setVisibility(View.GONE);

            DrawableRequestBuilder<String> requestBuilder = Glide
                    .with(App.getContext())
                    .load(imagePath);
            requestBuilder.override(size, size);

            // SOURCE disk caching keeps the original downloaded data rather than the resized
            // result.
            requestBuilder
                    .listener(new RequestListener<String, GlideDrawable>() {
                                  @Override
                                  public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                      ShareHelper.debugLog("LINK_MSG", "generateAndShowBitmap>>>onException");
                                      holder.linkCardView.setVisibility(View.GONE);
                                      // Returning false in either callback leaves Glide's normal
                                      // handling of the target in place.
                                      return false;
                                  }

                                  @Override
                                  public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                      holder.linkCardView.setVisibility(View.VISIBLE);
                                      return false;
                                  }
                              }
                    )
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.linkImage);
        }
    }

    public Spannable getmDateSpannable() {
        return dateSpan;
    }

    public int getmVistv_receiver_date() {
        return receiverDateVisibility;
    }

    /**
     * Every listed view, including the checkbox, behaves alike. In editing mode the message is
     * highlighted. Otherwise mediaDTO must be set, because its id is read without a null check,
     * and an empty id shows a toast instead of opening the player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_image:
            case R.id.link_image:
            case R.id.title:
            case R.id.msg_checkbox:
            case R.id.ln_right_message_content:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    // The player receives a one-item list holding this message's media, along with
                    // its utid, status id, type and privacy.
                    ArrayList<MediaDTO> mediaDTOs = new ArrayList();
                    mediaDTOs.add(mediaDTO);
                    if (!TextUtils.isEmpty(mediaDTO.getMediaId())) {

                        RingExoPlayerActivity.startPlayer(3, App.getContext().getApplicationContext(), mediaDTO.getUtid(), mediaDTO.getStatusId(), mediaDTOs, 0, 0, mediaDTO.getMediaType(), 0, 0, mediaDTO.getMediaPrivacy());
                    } else {
                        Toast.makeText(App.getContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());

        return true;
    }

    /**
     * The text is cleared first so that repeated binding does not stack date spans; the span and
     * visibility come from setmDateSpannable and setmVistv_receiver_date.
     */
    public void setDate(ChatMessageDTO messageDTO) {
        holder.linkDateText.setVisibility(getmVistv_receiver_date());
        holder.linkDateText.setText("");
        holder.linkDateText.append(dateSpan);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Fixed view type reported for this item.
     */
    @Override
    public int getItemType() {
        return 9;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMediaDTO(MediaDTO mediaDTO) {
        this.mediaDTO = mediaDTO;
    }

    /**
     * The casts truncate the base padding values to whole pixels.
     */
    public void setPadding() {
        holder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setdomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public void setmDateSpannable(Spannable dateSpan) {
        this.dateSpan = dateSpan;
    }

    public void setmVistv_receiver_date(int vistv_receiver_date) {
        this.receiverDateVisibility = vistv_receiver_date;
    }


}
