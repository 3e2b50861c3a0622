/*
 * Holds, for one RecyclerView row, references to the subviews of whichever chat message layout was
 * inflated for it. The constructor binds nothing; each find* method looks up the views of one
 * layout variant and stores them on the holder it is given, leaving the other fields null. The
 * visibility setters then show or hide groups of those views, so each works only after its
 * matching find* method has run. For image rows the holder is also the OnMapReadyCallback of its
 * MapView and draws the NamedLocation kept in the map view's tag.
 */
package com.lantazo.messenger.common;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantazo.messenger.firework.FireWorksView;
import com.lantazo.messenger.progess.DonutProgress;
import com.lantazo.newsfeed.helper.NamedLocation;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.ProfileImageView;

public class MessageViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

    /**
     * This is kept apart from itemView and the constructor does not set it, so getConvertView
     * returns null until setConvertView is called.
     */
    private View convertView;

    public ProfileImageView receiverUserImage;
    public RelativeLayout receiverLayout;
    public ProfileImageView senderUserImage;
    public RelativeLayout senderLayout;
    public CardView linkCardView;
    public CardView officialCardView;
    public Button contactButton;
    public Button detailsButton;
    public Button rejectButton;
    public Button acceptButton;
    public TextView timeSpentText;
    public TextView seenText;
    public ImageView favoriteIcon;
    public View receiverDummyView;
    public View senderDummyView;

    private View senderView;
    public ImageView resendButton;

    public RelativeLayout audioContentLayout;
    public RelativeLayout rightContentLayout;
    /**
     * Filled by findRemoteStickerView; stickerAnimation is the background drawable of
     * stickerProgressImage read back after it is set.
     */
    public ImageView stickerProgressImage;
    public AnimationDrawable stickerAnimation;
    /**
     * Set only in onMapReady, so it stays null until the MapView has delivered its map.
     */
    public GoogleMap googleMap;
    public MapView mapView;

    public TextView senderNameText;
    public TextView receiverNameText;

    public RelativeLayout contentLayout;
    public ImageView linkImage;
    public ImageView linkPlayIcon;
    public ImageView chatImage;
    public ImageView callIcon;
    public ImageView chatImageFake;
    public ImageView videoThumb;
    public ImageView videoThumbFake;
    public ProfileImageView contactImage;
    public ImageView officialImage;
    public ImageView giftThumb;
    public ProfileImageView giftUserImage;
    public ImageView checkbox;
    public ImageView downloadStartIcon;
    public ImageView videoDownloadIcon;
    public ImageView pauseButtonRight;
    public ImageView playButtonRight;
    public ImageView videoPlayIcon;
    public ImageView youtubeThumb;
    public ImageView youtubePlayIcon;
    public ImageView remoteStickerImage;
    public ImageView senderEyeIcon;

    public SeekBar audioSeekBar;
    public TextView captionText;
    public TextView audioNameText;
    public TextView audioLevelText;
    public TextView audioTimeText;
    public TextView imageLocationText;
    public TextView imageDateText;
    public TextView imageTagText;
    public TextView secretImageTag;
    public TextView messageText;
    public TextView linkTitleText;
    public TextView linkDescriptionText;
    public TextView linkMessageText;
    public TextView linkDateText;
    public TextView linkUrlText;
    public TextView contactNameText;
    public TextView contactIdText;
    public TextView unreadIndicator;
    public TextView giftMessage;
    public TextView cancelDownloadButton;
    public TextView officialDescriptionText;
    public TextView officialDateText;
    public TextView youtubeTitle;
    public TextView youtubeChannel;
    public TextView youtubeVia;
    public TextView youtubeViewCount;
    public TextView youtubeDuration;
    public TextView youtubeReply;
    public TextView groupMessageText;
    public TextView receiverDateText;
    public TextView contactDateText;
    public TextView callMessageText;
    public TextView videoDateText;
    public TextView videoSizeText;
    public TextView stickerDateText;
    public TextView loadMoreText;
    public TextView stickerDownloadText;

    /**
     * Private and reached only through setImageViewVisibilty; null unless findImageMessage has run
     * on this holder.
     */
    private RelativeLayout imageCellLayout;
    public DonutProgress imageProgress;
    public DonutProgress secretProgress;
    /**
     * Reached only through setVedioViewVisibilty; null unless findVideoMessageView has run.
     */
    private RelativeLayout videoCellLayout;
    public DonutProgress videoProgress;
    public FireWorksView playerLikeView;
    public FireWorksView audioLikeView;
    public RelativeLayout youtubeDetailsLayout;

    /**
     * Every view field starts null; the find* methods that match the inflated layout must run
     * before any field is used.
     */
    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return convertView;
    }


    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }


    /**
     * Each find* method writes to the holder argument, not to this. An id missing from
     * convertView's layout yields null, and a view of another class than the cast throws
     * ClassCastException.
     */
    public void findCallMessage(MessageViewHolder holder, View convertView) {
        holder.callIcon = (ImageView) convertView.findViewById(R.id.iv_call_icon);
        holder.callMessageText = (TextView) convertView.findViewById(R.id.tv_call_message);
        // checkbox, unreadIndicator and contentLayout are also set by other find* methods, and
        // whichever runs last decides which view they point to.
        holder.checkbox = (ImageView) convertView.findViewById(R.id.msg_checkbox);
        holder.unreadIndicator = (TextView) convertView.findViewById(R.id.tv_unread_indiCator);
        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.re_content);
    }

    public void findGiftMessage(MessageViewHolder holder, View convertView) {
        holder.checkbox = (ImageView) convertView.findViewById(R.id.msg_checkbox);
        holder.giftThumb = (ImageView) convertView.findViewById(R.id.gift_image_thumb);
        holder.giftUserImage = (ProfileImageView) convertView.findViewById(R.id.userImage_second);
        holder.giftMessage = (TextView) convertView.findViewById(R.id.tv_gift_message);
        holder.unreadIndicator = (TextView) convertView.findViewById(R.id.tv_unread_indiCator);
        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.re_content);
    }

    public void findContactMessage(MessageViewHolder holder, View convertView) {
        holder.rightContentLayout = (RelativeLayout) convertView.findViewById(R.id.ln_right_message_content);
        holder.contactDateText = (TextView) convertView.findViewById(R.id.tv_contact_receiver_date);
        holder.contactImage = (ProfileImageView) convertView.findViewById(R.id.contact_image);
        holder.contactNameText = (TextView) convertView.findViewById(R.id.tv_contact_name);
        holder.contactIdText = (TextView) convertView.findViewById(R.id.tv_contact_id);
        holder.contactButton = (Button) convertView.findViewById(R.id.btn_contact);
        holder.acceptButton = (Button) convertView.findViewById(R.id.btn_accept);
        holder.rejectButton = (Button) convertView.findViewById(R.id.btn_reject);
    }

    public void findOfficialMessage(MessageViewHolder holder, View convertView) {
        holder.rightContentLayout = (RelativeLayout) convertView.findViewById(R.id.ln_right_message_content);
        holder.officialCardView = (CardView) convertView.findViewById(R.id.card_view);
        holder.officialDescriptionText = (TextView) convertView.findViewById(R.id.description);
        holder.officialDateText = (TextView) convertView.findViewById(R.id.tv_date);
        holder.officialImage = (ImageView) convertView.findViewById(R.id.im_official_image);
        holder.detailsButton = (Button) convertView.findViewById(R.id.bt_details);
    }

    public void findGroupMemMessage(MessageViewHolder holder, View convertView) {
        holder.checkbox = (ImageView) convertView.findViewById(R.id.msg_checkbox);
        holder.groupMessageText = (TextView) convertView.findViewById(R.id.tv_group_message);
        holder.loadMoreText = (TextView) convertView.findViewById(R.id.tv_load_more_message);
        holder.unreadIndicator = (TextView) convertView.findViewById(R.id.tv_unread_indiCator);
        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.re_content);
    }

    public void findLinkMessage(MessageViewHolder holder, View convertView) {
        // This line assigns linkCardView on this instance rather than on holder, so it reaches
        // holder only when the two are the same object.
        linkCardView = (CardView) convertView.findViewById(R.id.link_card_view);
        holder.rightContentLayout = (RelativeLayout) convertView.findViewById(R.id.ln_right_message_content);
        holder.linkDateText = (TextView) convertView.findViewById(R.id.tv_link_receiver_date);
        holder.linkPlayIcon = (ImageView) convertView.findViewById(R.id.play_image);
        holder.linkMessageText = (TextView) convertView.findViewById(R.id.link_message);
        holder.linkImage = (ImageView) convertView.findViewById(R.id.link_image);
        holder.linkTitleText = (TextView) convertView.findViewById(R.id.title);
        // R.id.description is also read into officialDescriptionText by findOfficialMessage; each
        // lookup resolves within its own convertView.
        holder.linkDescriptionText = (TextView) convertView.findViewById(R.id.description);
        holder.linkUrlText = (TextView) convertView.findViewById(R.id.url);
        // favoriteIcon is set from the same id by findPlainMessage as well.
        holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_is_favorite);

        // setTextIsSelectable also makes the view focusable, so the two calls after it must come
        // later to keep the text selectable without letting it take focus; calling them first
        // would have no lasting effect.
        holder.linkMessageText.setTextIsSelectable(true);
        holder.linkMessageText.setFocusable(false);
        holder.linkMessageText.setFocusableInTouchMode(false);
    }

    public void findImageMessage(MessageViewHolder holder, View convertView) {

        holder.imageCellLayout = (RelativeLayout) convertView.findViewById(R.id.cell_sender_img);
        holder.imageProgress = (DonutProgress) convertView.findViewById(R.id.pr_status_update);
        holder.downloadStartIcon = (ImageView) convertView.findViewById(R.id.download_start);
        holder.chatImage = (ImageView) convertView.findViewById(R.id.im_chat_image);
        holder.chatImageFake = (ImageView) convertView.findViewById(R.id.im_chat_fake_view);
        holder.senderEyeIcon = (ImageView) convertView.findViewById(R.id.im_sender_eye);
        holder.captionText = (TextView) convertView.findViewById(R.id.tv_caption);
        holder.imageLocationText = (TextView) convertView.findViewById(R.id.tv_location_text);
        holder.imageDateText = (TextView) convertView.findViewById(R.id.tv_date_inside_image);
        holder.imageTagText = (TextView) convertView.findViewById(R.id.tvImage_tag);
        holder.mapView = (MapView) convertView.findViewById(R.id.im_map_view);

        // Starts the map's lifecycle and asynchronous load right away; the location is drawn later
        // in onMapReady.
        initializeMapView(holder.mapView);
    }

    public void findRemoteStickerView(MessageViewHolder holder, View convertView) {
        holder.remoteStickerImage = (ImageView) convertView
                .findViewById(R.id.remoteStickerRight);
        holder.stickerDownloadText = (TextView) convertView.findViewById(R.id.stickerdownload);
        holder.stickerDateText = (TextView) convertView
                .findViewById(R.id.tv_date_inside_image_emo);
        holder.stickerProgressImage = (ImageView) convertView
                .findViewById(R.id.rightProgress_sticker);
        // The background must be set before it is read back, and the cast needs custom_drawable to
        // inflate as an AnimationDrawable. The animation is stored here but not started.
        holder.stickerProgressImage.setBackgroundResource(R.drawable.custom_drawable);
        holder.stickerAnimation = (AnimationDrawable) holder.stickerProgressImage.getBackground();
    }

    public void findSendarFileView(MessageViewHolder holder, View convertView) {
        holder.senderLayout = (RelativeLayout) convertView.findViewById(R.id.ln_right_message_content);
    }

    public void findReceiverSendarFileView(MessageViewHolder holder, View convertView) {
        holder.receiverLayout = (RelativeLayout) convertView.findViewById(R.id.ln_left_message_content);
    }

    public void findVideoMessageView(MessageViewHolder holder, View convertView) {
        holder.videoCellLayout = (RelativeLayout) convertView.findViewById(R.id.cell_sender_video);
        holder.videoProgress = (DonutProgress) convertView.findViewById(R.id.pr_status_update_vidio);
        holder.videoThumb = (ImageView) convertView.findViewById(R.id.thumb_container);
        holder.videoThumbFake = (ImageView) convertView.findViewById(R.id.thumb_container_fake_view);
        holder.videoPlayIcon = (ImageView) convertView.findViewById(R.id.vedio_preview_play_sender);
        holder.videoDateText = (TextView) convertView.findViewById(R.id.tv_date_inside_video);
        holder.videoDownloadIcon = (ImageView) convertView.findViewById(R.id.download_start_video);
        holder.videoSizeText = (TextView) convertView.findViewById(R.id.tv_size_inside_video);
    }

    public void findYoutubeMessageView(MessageViewHolder holder, View convertView) {
        holder.youtubeTitle = (TextView) convertView.findViewById(R.id.tv_title);
        holder.youtubeThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
        holder.youtubeChannel = (TextView) convertView.findViewById(R.id.tv_channel);
        holder.youtubeVia = (TextView) convertView.findViewById(R.id.tv_via);
        holder.youtubeViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
        holder.youtubeDetailsLayout = (RelativeLayout) convertView.findViewById(R.id.youtube_details);
        holder.youtubePlayIcon = (ImageView) convertView.findViewById(R.id.iv_play);
        holder.youtubeReply = (TextView) convertView.findViewById(R.id.tv_reply);
        holder.youtubeDuration = (TextView) convertView.findViewById(R.id.tv_duration);
    }

    public void findReceiverView(MessageViewHolder holder, View convertView) {
        holder.receiverUserImage = (ProfileImageView) convertView
                .findViewById(R.id.userImage);
        holder.checkbox = (ImageView) convertView.findViewById(R.id.msg_checkbox);
        holder.receiverNameText = (TextView) convertView
                .findViewById(R.id.text_view_name_hidden_friends_chat_1);

        holder.timeSpentText = (TextView) convertView.findViewById(R.id.tvTimeSpent);
        holder.unreadIndicator = (TextView) convertView.findViewById(R.id.tv_unread_indiCator);
        holder.receiverDummyView = convertView.findViewById(R.id.view_receiver_dummy);
        holder.playerLikeView = (FireWorksView) convertView.findViewById(R.id.playerLikeFireWorksView);
    }

    public void findSendarView(MessageViewHolder holder, View convertView) {
        holder.senderView = convertView;
        holder.resendButton = (ImageView) convertView.findViewById(R.id.resendbutton);

        holder.seenText = (TextView) convertView.findViewById(R.id.seen_txt_view);
        // The seen label is hidden each time these views are bound, so a recycled row starts
        // without it.
        holder.seenText.setVisibility(View.GONE);
        holder.senderNameText = (TextView) convertView
                .findViewById(R.id.text_view_name_hidden_friends_chat);
        holder.senderUserImage = (ProfileImageView) convertView
                .findViewById(R.id.userImage_second);
        holder.checkbox = (ImageView) convertView.findViewById(R.id.msg_checkbox);
        // timeSpentText is also bound from the same id by findReceiverView, so a row that runs
        // both keeps the later lookup.
        holder.timeSpentText = (TextView) convertView.findViewById(R.id.tvTimeSpent);
        holder.senderDummyView = convertView.findViewById(R.id.view_sender_dummy);
    }

    public void findPlainMessage(MessageViewHolder holder, View convertView) {
        holder.secretProgress = (DonutProgress) convertView.findViewById(R.id.secret_pr_status_update);
        // Here rightContentLayout comes from ln_normal_message_content, while the contact,
        // official and link lookups take it from ln_right_message_content.
        holder.rightContentLayout = (RelativeLayout) convertView.findViewById(R.id.ln_normal_message_content);
        holder.audioContentLayout = (RelativeLayout) convertView.findViewById(R.id.ln_audio_message_content);
        holder.secretImageTag = (TextView) convertView.findViewById(R.id.left_image_tag_secret);
        holder.receiverDateText = (TextView) convertView.findViewById(R.id.tv_receiver_date);
        holder.audioLevelText = (TextView) convertView.findViewById(R.id.audio_lvl_right);
        holder.audioNameText = (TextView) convertView
                .findViewById(R.id.text_view_name_hidden_friends_chat_audio);
        holder.messageText = (TextView) convertView.findViewById(R.id.message);
        holder.audioTimeText = (TextView) convertView.findViewById(R.id.audio_time_text_right);
        holder.playButtonRight = (ImageView) convertView.findViewById(R.id.play_btn_right);
        holder.pauseButtonRight = (ImageView) convertView.findViewById(R.id.pause_btn_right);
        holder.audioSeekBar = (SeekBar) convertView.findViewById(R.id.audio_seekbar_right);
        // Same order as in findLinkMessage: selectable first, then focus removed.
        holder.messageText.setTextIsSelectable(true);
        holder.messageText.setFocusable(false);
        holder.messageText.setFocusableInTouchMode(false);
        holder.audioLikeView = (FireWorksView) convertView.findViewById(R.id.audioLikeFireWorksView);
        holder.cancelDownloadButton = (TextView) convertView.findViewById(R.id.cancel_download_btn);
        holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_is_favorite);
    }


    /**
     * Only 0 (View.VISIBLE) shows the cell, and any other value, View.INVISIBLE (4) included,
     * gives GONE, so a hidden cell takes no space. Calling this before findImageMessage throws
     * NullPointerException because imageCellLayout is still null.
     */
    public void setImageViewVisibilty(MessageViewHolder holder, int visiblity) {
        if (visiblity == 0) {
            holder.imageCellLayout.setVisibility(View.VISIBLE);
        } else {
            holder.imageCellLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule for the video cell: 0 shows it and anything else gives GONE; findVideoMessageView
     * must run first.
     */
    public void setVedioViewVisibilty(MessageViewHolder holder, int visiblity) {
        if (visiblity == 0) {
            holder.videoCellLayout.setVisibility(View.VISIBLE);
        } else {
            holder.videoCellLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the image and video setters, the value goes to setVisibility unchanged, so INVISIBLE
     * keeps the views' space. It relies on fields bound by findPlainMessage.
     */
    public void setSecretImageVisibilty(MessageViewHolder holder, int visiblity) {
        holder.messageText.setVisibility(visiblity);
        holder.receiverDateText.setVisibility(visiblity);
        holder.secretImageTag.setVisibility(visiblity);
    }

    public void setPlainViewVisibilty(MessageViewHolder holder, int visiblity) {
        holder.messageText.setVisibility(visiblity);
        holder.receiverDateText.setVisibility(visiblity);
    }

    /**
     * Applies one visibility to the audio controls and to the text and secret views together,
     * covering both setAudioViewVisibilty and setSecretImageVisibilty in one call.
     */
    public void setMessageViewStatus(MessageViewHolder holder, int visiblity) {
        holder.playButtonRight.setVisibility(visiblity);
        holder.pauseButtonRight.setVisibility(visiblity);
        holder.audioSeekBar.setVisibility(visiblity);
        holder.audioLevelText.setVisibility(visiblity);
        holder.audioTimeText.setVisibility(visiblity);
        holder.secretImageTag.setVisibility(visiblity);
        holder.messageText.setVisibility(visiblity);
        holder.receiverDateText.setVisibility(visiblity);
    }

    public void setAudioViewVisibilty(MessageViewHolder holder, int visiblity) {
        holder.playButtonRight.setVisibility(visiblity);
        holder.pauseButtonRight.setVisibility(visiblity);
        holder.audioSeekBar.setVisibility(visiblity);
        holder.audioLevelText.setVisibility(visiblity);
        holder.audioTimeText.setVisibility(visiblity);
    }

    /**
     * Called once the MapView registered in initializeMapView has its map. The map is kept in
     * googleMap so it stays available after this callback. The location is drawn here only if a
     * NamedLocation is already in mapView's tag. A tag of another type throws ClassCastException,
     * which the empty catch drops, leaving the map blank.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps SDK so that CameraUpdateFactory, used by setMapLocation, can be
        // called.
        MapsInitializer.initialize(mapView.getContext());
        this.googleMap = googleMap;
        try {
            NamedLocation customLocation = (NamedLocation) mapView.getTag();
            if (customLocation != null) {
                setMapLocation(this.googleMap, customLocation);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing for layouts without im_map_view, where findViewById gave null. onCreate gets
     * null because no saved state is kept for a row. getMapAsync registers this holder, so
     * onMapReady runs later rather than during this call.
     */
    public void initializeMapView(MapView mapView) {
        if (mapView != null) {
            // Initialise the MapView
            mapView.onCreate(null);
            // Set the map ready callback to receive the GoogleMap object
            mapView.getMapAsync(this);
        }
    }

    /**
     * Redraws the map for one location. It clears earlier markers first, so a reused map drops the
     * previous pin, then centers the camera at zoom 16, adds a titled marker and opens its info
     * window without a tap. A null map or an invalid location leaves the map untouched. A null
     * data with a non-null map throws NullPointerException, which the catch drops along with any
     * other exception from the map calls.
     */
    public static void setMapLocation(GoogleMap map, NamedLocation data) {
        try {
            if (map != null && data.hasValidLocation()) {
                map.clear();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(data.getLocationMapsModel(), 16));
                map.getUiSettings().setMapToolbarEnabled(false);
                MarkerOptions options = new MarkerOptions();
                options.position(data.getLocationMapsModel());
                options.title(data.getLocationName());
                // Places the info window anchor at the center of the marker image instead of its
                // top edge.
                options.infoWindowAnchor(0.5f, 0.5f);
                Marker marker = map.addMarker(options);
                marker.showInfoWindow();
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        } catch (Exception e) {
        }
    }
}
