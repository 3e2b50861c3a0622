/*
 * Backs the RecyclerView of a share screen where a user posts a status together with a batch of
 * images, audio clips or videos. Row 0 is a header holding the status box, the privacy row and the
 * album row. In some modes an album-picker row follows, and after that comes one row per item in
 * the media list passed in. Every media row takes its view type from the first item, so the list
 * is expected to hold a single media type. Text typed into captions, titles, the album field and
 * the tag field is stored in adapter state when focus leaves a field and again before each bind.
 * The host activity reads that state back through getUploadImageDtoArrayList or
 * getUploadMediaDtoArrayListForEdit, and pushes album picks, privacy and tag suggestions in
 * through the setters and notify methods.
 */
package com.lantazo.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.baseclasses.Profile;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.FeedMultiAutoCompleteTextView;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.photolab.CustomViews.RatioImageView;
import com.lantazo.photolab.CustomViews.UrlMetaEditView;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.effect.ImageEffectActivity;
import com.lantazo.ring.ui.adapters.TagSuggestion;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.widgets.MediaTagAutoCompleteTextView;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own focus listener: every editable field it binds gets this adapter as its
 * OnFocusChangeListener, and that is how typed text flows back into the fields below.
 */
public class MultipleShareMediaAdapter extends RecyclerView.Adapter<MultipleShareMediaAdapter.BaseMediaViewHolder> implements View.OnFocusChangeListener {

    /**
     * Tags read from the album picker's tag field when it loses focus. They are copied onto every
     * audio or video item in getUploadImageDtoArrayList, and stay null if that field was never
     * focused.
     */
    private ArrayList<String> mediaTags;
    /**
     * Editable of the tag field, saved on focus loss and handed back to the field through
     * setCustomEditable on the next bind, so typed tags survive a rebind.
     */
    private Editable mediaTagEditable;
    /**
     * Set by getUploadImageDtoArrayList when an audio or video title is blank. While it is true,
     * binding marks each editable row whose stored title is empty with an error message.
     */
    private boolean hasEmptyTitle;
    /**
     * Album name typed or picked. The header and picker rows show it only when selectedAlbum is
     * non-null, and resetAlbumSelection clears it together with selectedAlbum.
     */
    private String albumName;
    /**
     * Album chosen in the album list or built by setAlbumName; an album with a null id stands for
     * a new name typed by the user.
     */
    private AlbumDTO selectedAlbum;
    private UserRoleDto currentRole;
    /**
     * When true and the privacy id equals 25, the header shows the page panel instead of the
     * profile panel.
     */
    private boolean privacyAllowed;
    /**
     * Written only by setPrivecyInfoToView and read back through isCanChangePrivacy; nothing else
     * in this class consults it.
     */
    private boolean canChangePrivacy;
    /**
     * When true, the header hides the privacy row and the page panel whatever the mode is.
     */
    private boolean readOnly;
    /**
     * Common base so that one adapter can hold five row layouts; onViewRecycled casts it back to
     * the concrete holder by view type.
     */
    protected abstract static class BaseMediaViewHolder extends RecyclerView.ViewHolder {
        public BaseMediaViewHolder(View itemView) {
            super(itemView);


        }

    }

    /**
     * Row for one audio item (view type 1): a thumbnail, remove and play buttons, an editable
     * title and a duration label.
     */
    private static class AudioViewHolder extends BaseMediaViewHolder {
        private ImageView audioImage;
        private ImageView audioCrossButton;
        private ImageView audioPlayButton;
        private EditText audioTitleEdit;
        private TextView audioDurationText;
        public AudioViewHolder(View v) {
            super(v);
            audioImage=v.findViewById(R.id.r_u_au_img);
            audioCrossButton=v.findViewById(R.id.r_u_au_cross);
            audioPlayButton=v.findViewById(R.id.r_u_au_play);
            audioTitleEdit=v.findViewById(R.id.r_u_au_title_et);
            audioDurationText=v.findViewById(R.id.r_u_au_duration);
        }

        /**
         * Cancels any pending Glide load for the thumbnail so that a late result does not land in
         * a reused row; the return value is not read.
         */
        public  boolean viewRecyle() {
            Glide.clear(audioImage);
            return false;
        }
    }

    /**
     * Row for one video item (view type 2); the upper layout holding the thumbnail and buttons is
     * made visible on creation.
     */
    private static class VideoViewHolder extends BaseMediaViewHolder {
        private RatioImageView videoImage;
        private RelativeLayout videoUpperLayout;
        private ImageView videoCrossButton;
        private ImageView videoPlayButton;
        private EditText videoTitleEdit;
        public VideoViewHolder(View v) {
            super(v);
            videoUpperLayout=v.findViewById(R.id.r_u_vd_upper_rl);
            videoTitleEdit=v.findViewById(R.id.r_u_vd_title_et);
            videoImage=v.findViewById(R.id.r_u_vd_img);
            videoCrossButton=v.findViewById(R.id.r_u_vd_cross);
            videoPlayButton=v.findViewById(R.id.r_u_vd_play);
            videoUpperLayout.setVisibility(View.VISIBLE);
        }

        public boolean viewRecyle() {
            Glide.clear(videoImage);
            return false;
        }
    }


    /**
     * Row holding the album name field, the album list button, the clear button and the media tag
     * field (view type 4). It exists only in modes that use two extra rows.
     */
    private static class AlbumPickerViewHolder extends BaseMediaViewHolder {
        private EditText albumEditText;
        private ImageButton albumPickerButton;
        private ImageButton albumCrossButton;

        private MediaTagAutoCompleteTextView albumTagEditText;
        public AlbumPickerViewHolder(View v) {
            super(v);
            albumEditText=v.findViewById(R.id.r_u_albm_picker_et);
            albumPickerButton=v.findViewById(R.id.r_u_albm_picker_ibtn);
            albumTagEditText=v.findViewById(R.id.r_u_albm_picker_MTACTV);
            albumCrossButton=v.findViewById(R.id.album_selection_cross);
        }

        /**
         * Holds no image loads, so there is nothing to cancel on recycle.
         */
        public boolean viewRecyle() {
            return false;
        }
    }

    /**
     * Row for one image (view type 3), with a caption field, remove and edit buttons, and a
     * progress bar shown while the image loads.
     */
    private static class ImageViewHolder extends BaseMediaViewHolder {
        private ProgressBar progressBar;
        private EditText captionEdit;
        private ImageView uploadImage;
        private ImageButton crossButton;
        private ImageButton editImageButton;
        public ImageViewHolder(View v) {
            super(v);
            progressBar=v.findViewById(R.id.m_progress_bar);
            captionEdit=v.findViewById(R.id.itemEdtAlbumCaption);
            uploadImage=v.findViewById(R.id.u_test_img);
            crossButton=v.findViewById(R.id.u_cross);
            editImageButton=v.findViewById(R.id.itemEdtImage);
        }
        public  boolean viewRecyle() {
            Glide.clear(uploadImage);
            return false;
        }
    }

    /**
     * Header row (view type 0): the status box, author info, a privacy row with page and profile
     * panels, and the album row. The activity receives this holder through setStatusUserInfoHolder
     * on each bind.
     */
    protected static class HeaderViewHolder extends BaseMediaViewHolder {
        public View rootView;
        public FeedMultiAutoCompleteTextView statusEditText;
        public LinearLayout statusUserHolder;
        public RelativeLayout statusShareHolderInner;
        public RelativeLayout statusShareHolder;
        public ImageView shareHiddenImage;
        public TextView userNameText;
        public ProfileImageView userImage;
        public UrlMetaEditView urlMetaEditView;

        private LinearLayout privacyRow;
        public ImageButton privacyIcon;
        public TextView privacyNameText;
        private LinearLayout pagePanel;
        private LinearLayout profilePanel;

        private RelativeLayout albumRow;
        private TextView albumNameText;
        private ImageView albumPlusIcon;

        /**
         * Cleared on every header bind before the holder is passed to the activity.
         */
        public com.lantazo.newsfeed.FeedItemBinder.FeedHolder userInfoHolder;

        public HeaderViewHolder(View v) {
            super(v);
            rootView = v;
            statusEditText = v.findViewById(R.id.book_my_edittext);
            statusUserHolder = v.findViewById(R.id.book_my_status_user_holder);
            statusShareHolderInner = v.findViewById(R.id.book_my_status_share_holder_rl_inner);
            statusShareHolder = v.findViewById(R.id.book_my_status_share_holder_rl);
            shareHiddenImage = v.findViewById(R.id.book_my_status_share_hidden_IV);
            userNameText = v.findViewById(R.id.txt_user_name);
            userImage = v.findViewById(R.id.book_my_status_user_image);
            urlMetaEditView = v.findViewById(R.id.book_my_urlMetaEditView);
            privacyRow = v.findViewById(R.id.privecy_row);
            privacyIcon = v.findViewById(R.id.img_btn_privecy_icon);
            privacyNameText = v.findViewById(R.id.txt_view_privecy_name);
            pagePanel = v.findViewById(R.id.page_panel);
            profilePanel = v.findViewById(R.id.profile_panel);

            albumRow = v.findViewById(R.id.album_row);
            albumPlusIcon = v.findViewById(R.id.album_plus_icon);
            albumNameText = v.findViewById(R.id.album_name_txt);
        }

        /**
         * No image loads are held here, so recycling has nothing to release.
         */
        public boolean viewRecyle() {
            return false;
        }
    }

    /**
     * The field that currently has focus among those bound with this adapter as focus listener.
     * commitFocusedInput reads it to decide where the typed text belongs.
     */
    private View focusedView;
    /**
     * The list given by the activity. The remove buttons take items out of this same list object,
     * so the caller's list shrinks with them.
     */
    private ArrayList<UploadingMedia> mediaItems;
    private MyBookActivity activity;

    private LayoutInflater inflater;

    /**
     * Caption or title Editable per media URL. Each entry is filled the first time an editable row
     * binds and replaced by addCaption when its field loses focus. The upload builders read the
     * final text from here, so two items with the same URL share one entry.
     */
    private Map<String, Editable> captionMap;
    /**
     * Privacy chosen for the post. It is replaced through setPrivecyInfoToView and reset to a
     * fresh PrivacyDTO whenever the last item is removed or the album is cleared.
     */
    private PrivacyDTO privacyInfo;
    private Context context;

    /**
     * The default assignments at the top are overwritten by the parameters below, so the values
     * passed in are the ones that hold. The role is dereferenced on every header bind, so it must
     * not be null.
     */
    public MultipleShareMediaAdapter(MyBookActivity activity, ArrayList<UploadingMedia> mediaItems, UserRoleDto currentRole, boolean privacyAllowed, boolean readOnly) {
        hasEmptyTitle = false;
        albumName = "";
        canChangePrivacy = true;
        this.currentRole = new UserRoleDto();
        this.privacyAllowed = false;
        this.readOnly = false;
        this.activity = activity;
        context = activity;
        this.inflater = LayoutInflater.from(activity);
        this.currentRole = currentRole;
        this.mediaItems = mediaItems;
        captionMap = new HashMap<>();
        this.privacyAllowed = privacyAllowed;
        this.readOnly = readOnly;
        privacyInfo = new PrivacyDTO();


    }

    /**
     * Commits the text of the field that had focus before this event, then records the new focus.
     * When focus moves from field A to field B, Android reports A's loss first: that event stores
     * A's text and clears focusedView, so B's gain event has nothing to commit and only sets
     * focusedView to B.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        // Any focus change on the activity's status box hides the bottom list when that list
        // exists; the emoticon panel is hidden for a focus change on any field.
        if (view == activity.statusEditText && activity.bottomLayoutList != null) activity.bottomLayoutList.setVisibility(View.GONE);
        activity.hideEmoticonLayoutIfShown();
        commitFocusedInput();
        if (b) {
            focusedView = view;
        } else {
            focusedView = null;
        }
    }

    private void resetAlbumSelection() {
        albumName = "";
        selectedAlbum = null;
    }

    /**
     * Returns 25 when no privacy object is set, the same id the header bind tests to choose the
     * page panel.
     */
    public int getPrivecyInfoInt() {
        if (privacyInfo == null) {
            return 25;
        }
        return privacyInfo.getPrivecyId();
    }

    /**
     * Prefers the stored album. Otherwise it builds one with a null id and the stored name, or an
     * empty name when that is null or only spaces, so callers always get a non-null AlbumDTO.
     */
    public AlbumDTO getProperAlbumInfo() {
        if (selectedAlbum != null) {
            return selectedAlbum;
        }

        AlbumDTO albumDTO = new AlbumDTO();
        if (albumName != null && albumName.trim().length() != 0) {
            albumDTO.setAlbn(albumName);
        } else {
            albumDTO.setAlbn("");
        }
        albumDTO.setAlbId(null);
        return albumDTO;
    }

    /**
     * Keeps the activity's statusText current. The focused field is committed first, and only when
     * nothing has focus is the text read straight from the status box.
     */
    protected void prepareStatusCaption() {
        if (!commitFocusedInput()) {
            if (activity.statusEditText != null) {
                activity.statusText = activity.statusEditText.getStatusEditable();
            }
        }
    }

    // Stores the text of the currently focused input; returns false when nothing has focus.
    private boolean commitFocusedInput() {
        // Nothing focused means nothing to store, and prepareStatusCaption then reads the status
        // box itself.
        if (focusedView == null) {
            return false;
        }

        // Dispatch is by the focused view's id, because every row of a type reuses the same field
        // ids. Caption and title fields carry their item's URL as their tag, and that tag becomes
        // the captionMap key.
        switch (focusedView.getId()) {
            case R.id.book_my_edittext:
                activity.bottomLayoutList.setVisibility(View.GONE);
                // The focused view is expected to be the status box itself; if it is not that
                // class, the activity's own reference is read instead.
                if (focusedView instanceof FeedMultiAutoCompleteTextView) {
                    activity.statusText = ((FeedMultiAutoCompleteTextView) focusedView).getStatusEditable();
                } else if (activity.statusEditText != null) {
                    activity.statusText = activity.statusEditText.getStatusEditable();
                }
                break;
            case R.id.r_u_albm_picker_et:
                if (focusedView instanceof EditText) {
                    // A typed album name becomes a new album with a null id through setAlbumName.
                    setAlbumName(((EditText) focusedView).getText().toString());
                }
            case R.id.itemEdtAlbumCaption: {
                // A null or empty tag marks a caption field bound for a non-editable item, so its
                // text is not stored.
                String tag = (String) focusedView.getTag();
                if (tag != null && tag.length() >= 1 && focusedView instanceof EditText) {
                    addCaption(tag, ((EditText) focusedView).getText());
                }
                break;
            }
            // Both the raw Editable and the parsed tag list are kept: the Editable goes back into
            // the field on rebind, and the list goes onto the upload items.
            case R.id.r_u_albm_picker_MTACTV:
                if (focusedView instanceof MediaTagAutoCompleteTextView) {
                    mediaTagEditable = ((MediaTagAutoCompleteTextView) focusedView).getText();

                    mediaTags = ((MediaTagAutoCompleteTextView) focusedView).getTags();
                }
                break;
            case R.id.r_u_au_title_et: {
                String tag = (String) focusedView.getTag();
                if (tag != null && tag.length() >= 1 && focusedView instanceof EditText) {
                    addCaption(tag, ((EditText) focusedView).getText());
                }
                break;
            }
            case R.id.r_u_vd_title_et: {
                String tag = (String) focusedView.getTag();
                if (tag != null && tag.length() >= 1 && focusedView instanceof EditText) {
                    addCaption(tag, ((EditText) focusedView).getText());
                }
                break;
            }
            // A focused view with any other id falls back to refreshing the status text from the
            // status box.
            default:
                if (activity.statusEditText != null) {
                    activity.statusText = activity.statusEditText.getStatusEditable();
                }
                break;
        }

        return true;
    }

    /**
     * Row 0 is always the header (type 0). In modes 4, 1 and 2 every other row is a media row. In
     * the other modes row 1 is the album picker (type 4) and media rows start at row 2. Media rows
     * all take the first item's media type, 1 audio, 2 video or 3 image, and onBindViewHolder
     * casts each item to that type's class.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (activity.mode == 4 || activity.mode == 1 || activity.mode == 2) {

            return mediaItems.get(0).getMediaType();
        } else if (position == 1) {
            return 4;
        } else {
            return mediaItems.get(0).getMediaType();
        }

    }

    // Rows before the media items: the header, plus the album picker in the other modes.
    private int getExtraItemCount() {
        // Example: mode 0 with three images gives 3 + 2 = 5 rows, with the images at positions 2
        // to 4. Mode 1 with the same items gives 4 rows, at positions 1 to 3. Bind code subtracts
        // this count from the position to get the list index.
        return (activity.mode == 4 ||
                activity.mode == 1 || activity.mode == 2 ) ? 1 : 2;
    }

    /**
     * With a null or empty list only the header row is shown, and the album choice is dropped as a
     * side effect of the count query.
     */
    @Override
    public int getItemCount() {

        if (mediaItems == null) {
            resetAlbumSelection();
            return 1;
        }

        if (mediaItems.size() == 0) {
            resetAlbumSelection();
            return 1;
        }

        return mediaItems.size() + getExtraItemCount();
    }

    /**
     * Rebuilds a row from adapter state on each call. Text is committed first, so a rebind
     * restores what the user just typed rather than the previously stored value.
     */
    @Override
    public void onBindViewHolder(final BaseMediaViewHolder holder, final int position) {

        prepareStatusCaption();

        switch (getItemViewType(position)) {
            case 0: // header
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                // status hint depends on the mode
                if (activity.mode == 1) {
                    headerViewHolder.statusEditText.setHint(context.getResources().getString(R.string.write_something_hint));
                }else if (activity.mode == 2) {
                    headerViewHolder.statusEditText.setHint(context.getResources().getString(R.string.write_something_hint));

                }

                headerViewHolder.statusEditText.setEnabled(true);
                headerViewHolder.statusEditText.setTag("sts");
                // Role 1 gets an autocomplete threshold of 65000 characters, so suggestions in the
                // status box in practice never start. Other roles get suggestions from the first
                // character.
                if (currentRole.getUserCurrentRole() == 1) {
                    headerViewHolder.statusEditText.setThreshold(65000);
                } else {
                    headerViewHolder.statusEditText.setThreshold(1);
                }
                headerViewHolder.userInfoHolder = null;
                activity.setStatusUserInfoHolder(headerViewHolder);
                headerViewHolder.statusEditText.setOnClickListener(activity.hideEmoticonListener);
                // Privacy row layout by mode: modes 3, 4 and 2 hide it, and modes 1 and 6 show a
                // fixed label on a disabled row. Every other mode shows the chosen privacy, with a
                // clickable row except in mode 5.
                if (!readOnly) {

                    if (activity.mode == 3 || activity.mode == 4 || activity.mode == 2) {
                        // no privacy selection in these modes
                        headerViewHolder.privacyRow.setVisibility(View.GONE);
                        headerViewHolder.pagePanel.setVisibility(View.GONE);
                        headerViewHolder.profilePanel.setVisibility(View.GONE);
                    } else if (activity.mode == 1) {
                        headerViewHolder.privacyRow.setVisibility(View.VISIBLE);
                        headerViewHolder.privacyRow.setEnabled(false);
                        headerViewHolder.privacyRow.setClickable(false);
                        // In mode 1 the label is the profile owner's full name followed by the
                        // friends suffix string.
                        headerViewHolder.privacyNameText.setText(activity.profile.getFullName() + activity.getResources().getString(R.string.s_friends));
                        headerViewHolder.pagePanel.setVisibility(View.GONE);
                        headerViewHolder.profilePanel.setVisibility(View.VISIBLE);
                        headerViewHolder.privacyIcon.setImageResource(2131231730);
                    } else if (activity.mode == 6) {
                        headerViewHolder.privacyRow.setVisibility(View.VISIBLE);
                        headerViewHolder.privacyRow.setEnabled(false);
                        headerViewHolder.privacyRow.setClickable(false);
                        headerViewHolder.privacyNameText.setText(activity.getResources().getString(R.string.public_));
                        headerViewHolder.pagePanel.setVisibility(View.GONE);
                        headerViewHolder.profilePanel.setVisibility(View.GONE);
                        headerViewHolder.privacyIcon.setImageResource(2131232840);
                    } else {

                        headerViewHolder.privacyRow.setVisibility(View.VISIBLE);
                        if (privacyInfo.getPrivecyId() == 25) {
                            if (privacyAllowed) {
                                headerViewHolder.pagePanel.setVisibility(View.VISIBLE);
                                headerViewHolder.profilePanel.setVisibility(View.GONE);
                            } else {
                                headerViewHolder.profilePanel.setVisibility(View.VISIBLE);
                                headerViewHolder.pagePanel.setVisibility(View.GONE);
                            }
                        } else {
                            headerViewHolder.profilePanel.setVisibility(View.VISIBLE);
                            headerViewHolder.pagePanel.setVisibility(View.GONE);

                        }

                        // Mode 5 keeps the row visible but drops all three click listeners, so
                        // privacy cannot be changed there; other modes route clicks to the
                        // activity's privacy listener.
                        if (activity.mode != 5) {
                            headerViewHolder.privacyRow.setOnClickListener(activity.privacyClickListener);
                            headerViewHolder.pagePanel.setOnClickListener(activity.privacyClickListener);
                            headerViewHolder.profilePanel.setOnClickListener(activity.privacyClickListener);
                        } else {
                            headerViewHolder.pagePanel.setVisibility(View.GONE);
                            headerViewHolder.privacyRow.setOnClickListener(null);
                            headerViewHolder.pagePanel.setOnClickListener(null);
                            headerViewHolder.profilePanel.setOnClickListener(null);
                        }

                        headerViewHolder.privacyNameText.setText(privacyInfo.getPrivecyName());
                        headerViewHolder.privacyIcon.setImageResource(privacyInfo.getPrivacyImageResourceId());
                    }

                } else {
                    // Read-only mode hides the page panel and the privacy row; the profile panel
                    // keeps whatever visibility the layout or an earlier bind gave it.
                    headerViewHolder.privacyRow.setVisibility(View.GONE);
                    headerViewHolder.pagePanel.setVisibility(View.GONE);
                    headerViewHolder.pagePanel.setOnClickListener(null);
                }

                // When the activity allows outside clicks, tapping the header background opens the
                // bottom list layer.
                if (activity.outsideClickEnabled) {
                    headerViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showBottomListLayer();
                        }
                    });
                }
                headerViewHolder.shareHiddenImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


                // The album row appears only in mode 0 with at least one item. Its label shows the
                // stored album name once an album is selected, and the generic album string
                // otherwise.
                if (mediaItems.size() > 0 && activity.mode == 0) {
                    headerViewHolder.albumRow.setVisibility(View.VISIBLE);
                    if (selectedAlbum != null) {
                        headerViewHolder.albumNameText.setText(albumName);
                    } else {
                        headerViewHolder.albumNameText.setText(activity.getResources().getString(R.string.album));
                    }
                } else {
                    headerViewHolder.albumRow.setVisibility(View.GONE);
                }

                // Mode 5 disables the album row, though the click listener below is still
                // attached.
                if (activity.mode == 5) {
                    headerViewHolder.albumRow.setEnabled(false);
                    headerViewHolder.albumRow.setClickable(false);
                } else {
                    headerViewHolder.albumRow.setEnabled(true);
                    headerViewHolder.albumRow.setClickable(true);
                }
                // Opens the album list with request code 1125, so the result returns to the
                // activity. It passes the audio albums when the first item is audio and the video
                // albums for any other type.
                headerViewHolder.albumRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaAlbumListActivity.startActivityForResult(activity, UserHelper.getInstance(context).getUserProfile().getUserTableId(),
                                mediaItems.get(0).getMediaType(), mediaItems.get(0).getMediaType() == 1 ? activity.audioAlbums : activity.videoAlbums,
                                1125, false, currentRole);
                    }
                });
                break;
            case 3: // image
                final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // Converts the row position to a list index: with two extra rows, position 2 maps
                // to item 0. The click listeners capture this index, and the notifyDataSetChanged
                // after any removal rebinds the rows so the captured indices match the list again.
                final int index = position - getExtraItemCount();

                String imageUrl = mediaItems.get(index).getUrl();
                ShareHelper.errorLog("MultipleShareMediaAdapter", imageUrl);
                // Items of source type other than 2 are loaded from a local path, so the path gets
                // a file scheme. For them the edit button is shown at half its drawable's
                // intrinsic size, right-aligned and vertically centred. Source type 2 loads the
                // URL as is and hides the edit button.
                if (mediaItems.get(index).getSourceType() != 2) {
                    imageUrl = "file://" + mediaItems.get(index).getUrl();
                    ShareHelper.debugLog("MultipleShareMediaAdapter", "adpt MEDIA_TYPE_IMAGE " + imageUrl);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewHolder.editImageButton.getDrawable().getIntrinsicWidth() / 2,
                            imageViewHolder.editImageButton.getDrawable().getIntrinsicHeight() / 2);
                    params.setMargins(0, 0, 10, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imageViewHolder.editImageButton.setLayoutParams(params);
                    imageViewHolder.editImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageViewHolder.editImageButton.setVisibility(View.VISIBLE);


                } else {
                    imageViewHolder.editImageButton.setVisibility(View.GONE);
                }

                // Editable items keep their caption in captionMap keyed by URL. The first bind
                // seeds it with the item's own caption for source type 2, or an empty string for
                // other sources. Later binds restore whatever the user typed.
                if (mediaItems.get(index).isEditable()) {

                    if (!captionMap.containsKey(mediaItems.get(index).getUrl())) {
                        if (mediaItems.get(index).getSourceType() == 2) {
                            imageViewHolder.captionEdit.setText(mediaItems.get(index).getCaption());
                        } else {
                            imageViewHolder.captionEdit.setText("");
                        }
                        captionMap.put(mediaItems.get(index).getUrl(), imageViewHolder.captionEdit.getText());
                    }
                    imageViewHolder.captionEdit.setText(captionMap.get(mediaItems.get(index).getUrl()));
                    imageViewHolder.captionEdit.setHint(context.getResources().getString(R.string.updateFeedImageCaptionHint));
                    // The URL tag is the key commitFocusedInput uses when this field loses focus.
                    imageViewHolder.captionEdit.setTag(mediaItems.get(index).getUrl());
                    imageViewHolder.captionEdit.setEnabled(true);
                    imageViewHolder.captionEdit.setOnFocusChangeListener(this);
                    imageViewHolder.crossButton.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.captionEdit.setText("");
                    imageViewHolder.captionEdit.setHint(context.getResources().getString(R.string.updateFeedImageCaptionDisableHint));
                    imageViewHolder.captionEdit.setTag(null);
                    imageViewHolder.captionEdit.setEnabled(false);
                    imageViewHolder.crossButton.setVisibility(View.GONE);
                }

                ShareHelper.errorLog("imageUrls.get(position) +++ ", imageUrl + "<++>");
                // A custom target shows the progress bar while loading and hides it on success or
                // failure. On success the image is stretched to the full parent height before the
                // drawable is set.
                final ViewTarget<ImageView, GlideDrawable> imageTarget = new ViewTarget<ImageView, GlideDrawable>(imageViewHolder.uploadImage) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        imageViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        imageViewHolder.progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageViewHolder.progressBar.setVisibility(View.GONE);
                        imageViewHolder.uploadImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageViewHolder.uploadImage.setImageDrawable(resource);
                    }
                };

                // Disk caching is turned off, so every bind reads the file or URL again; a failed
                // load shows the transparent colour.
                Glide.with(activity)
                        .load(imageUrl)
                        .error(R.color.transparent)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageTarget);


                // Mode 5 hides both buttons and attaches no new listeners to them.
                if (activity.mode == 5) {
                    imageViewHolder.crossButton.setVisibility(View.GONE);
                    imageViewHolder.editImageButton.setVisibility(View.GONE);
                } else {
                    imageViewHolder.crossButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                captionMap.containsKey(mediaItems.get(index).getUrl());

                                // Removes the item from the list by the captured index; its
                                // caption stays in captionMap. When the list becomes empty, the
                                // album choice and privacy are reset to defaults. The finally
                                // block refreshes all rows even if the removal throws, so the row
                                // count and indices stay in step with the list.
                                mediaItems.remove(index);

                                if (mediaItems == null || mediaItems.size() == 0) {
                                    resetAlbumSelection();
                                    setPrivecyInfoToView(new PrivacyDTO(), true);
                                }
                            } catch (Exception e) {
                                ShareHelper.printStackTrace("MultipleShareMediaAdapter", e);
                            } finally {
                                notifyDataSetChanged();
                            }
                        }
                    });

                    // Opens the image editor on the item's path with request code 1123 and a slide
                    // animation; the edited result returns to the activity.
                    imageViewHolder.editImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent editIntent = new Intent(activity, ImageEffectActivity.class);
                            editIntent.putExtra("image_path_for_effect", mediaItems.get(index).getUrl());
                            activity.startActivityForResult(editIntent, 1123);
                            activity.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                        }
                    });
                }
                imageViewHolder.captionEdit.setOnClickListener(activity.hideEmoticonListener);

                break;
            case 2: // video
                final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                // Uses the same position-to-index mapping as images. The item is cast to
                // UploadingVideoDto, which relies on every media row sharing the first item's
                // type.
                final int videoIndex = position - getExtraItemCount();

                final UploadingVideoDto dtoVideo = (UploadingVideoDto) mediaItems.get(videoIndex);


                String imageUrlVideo;
                // Source type 2 shows its thumbnail URL; other sources hand Glide the local main
                // file path with a file scheme.
                if (dtoVideo.getSourceType() == 2) {
                    imageUrlVideo = dtoVideo.getThumbImageUrl();
                } else {
                    imageUrlVideo = "file://" + dtoVideo.getMainUrl();
                }
                ShareHelper.debugLog("MultipleShareMediaAdapter", "MEDIA_TYPE_VIDEO " + imageUrlVideo);


                videoViewHolder.videoImage.setRatio(1);

                // Editable videos have their title seeded into captionMap on first bind, taken
                // from the item's title or left empty.
                if (dtoVideo.isEditable()) {
                    ShareHelper.errorLog("MultipleShareMediaAdapter", "isEditable true");
                    if (!captionMap.containsKey(mediaItems.get(videoIndex).getUrl())) {
                        if (dtoVideo.getTitle() == null || dtoVideo.getTitle().length() == 0) {
                            videoViewHolder.videoTitleEdit.setText("");
                        } else {
                            videoViewHolder.videoTitleEdit.setText(dtoVideo.getTitle());
                        }
                        captionMap.put(mediaItems.get(videoIndex).getUrl(), videoViewHolder.videoTitleEdit.getText());
                    }
                    // When an earlier upload attempt found a blank title, rows whose stored title
                    // is still empty show the error message; otherwise any error is cleared and
                    // the stored title restored. Example: with two videos and the second left
                    // blank, getUploadImageDtoArrayList returns null and rebinds, and only the
                    // second row shows the error.
                    String title = captionMap.get(mediaItems.get(videoIndex).getUrl()).toString();
                    if (TextUtils.isEmpty(title) && hasEmptyTitle) {
                        ShareHelper.errorLog("MultipleShareMediaAdapter", "position: " + videoIndex);
                        videoViewHolder.videoTitleEdit.setError(context.getString(R.string.media_title_empty_msg));
                        videoViewHolder.videoTitleEdit.setText("");

                    } else {
                        videoViewHolder.videoTitleEdit.setError(null);
                        videoViewHolder.videoTitleEdit.setText(title);
                    }
                    videoViewHolder.videoTitleEdit.setTag(mediaItems.get(videoIndex).getUrl());
                    videoViewHolder.videoTitleEdit.setEnabled(true);
                    videoViewHolder.videoTitleEdit.setOnFocusChangeListener(this);
                    videoViewHolder.videoCrossButton.setVisibility(View.VISIBLE);
                } else {
                    ShareHelper.errorLog("MultipleShareMediaAdapter", "isEditable false");
                    if (dtoVideo.getTitle() == null || dtoVideo.getTitle().length() == 0) {
                        videoViewHolder.videoTitleEdit.setText("");
                    } else {
                        videoViewHolder.videoTitleEdit.setText(dtoVideo.getTitle());
                    }

                    videoViewHolder.videoTitleEdit.setHint(context.getResources().getString(R.string.updateFeedAudioTitleHint));
                    videoViewHolder.videoTitleEdit.setEnabled(false);
                    videoViewHolder.videoCrossButton.setVisibility(View.GONE);
                }

                // Load start and failure leave the view untouched; only a ready thumbnail is set.
                ViewTarget<ImageView, GlideDrawable> videoImageTarget = new ViewTarget<ImageView, GlideDrawable>(videoViewHolder.videoImage) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) { }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) { }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        videoViewHolder.videoImage.setImageDrawable(resource);
                    }
                };

                Glide.with(activity)
                        .load(imageUrlVideo)
                        .error(R.color.transparent)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(videoImageTarget);

                // Plays only videos whose source type is not 2. A single MediaDTO is built from
                // the item at the captured index and handed to the player with start index 0 and
                // the current role.
                videoViewHolder.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dtoVideo.getSourceType() != 2) {
                            MediaDTO shareableDTO = new MediaDTO(2);
                            UploadingVideoDto dtoVideo = (UploadingVideoDto) mediaItems.get(videoIndex);
                            shareableDTO.setIsLocal(true);
                            shareableDTO.setTitle(dtoVideo.getTitle());
                            shareableDTO.setStreamUrl(dtoVideo.getMainUrl());
                            shareableDTO.setArtist(dtoVideo.getArtist());
                            shareableDTO.setDuration(dtoVideo.getDuration());
                            shareableDTO.setThumbImageUrl(dtoVideo.getThumbImageUrl());
                            ArrayList<MediaDTO> mediaDTOArrayList = new ArrayList<MediaDTO>();
                            mediaDTOArrayList.add(shareableDTO);
                            RingExoPlayerActivity.startPlayer(2, activity, UserHelper.getInstance(activity.getApplicationContext()).getUserProfile().getUserTableId(),
                                    "", mediaDTOArrayList, 0, 0, 0, shareableDTO.getMediaPrivacy(),currentRole,"");
                        }
                    }
                });


                // In mode 5 the remove button is hidden and no listener is attached.
                if (activity.mode == 5) {
                    videoViewHolder.videoCrossButton.setVisibility(View.GONE);
                } else {

                    videoViewHolder.videoCrossButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Besides the adapter list, this removes the first entry in the
                                // activity's videoDtos with the same main URL. The loop breaks
                                // right after that removal, so iteration stops as soon as the list
                                // changes.
                                UploadingMedia item = mediaItems.remove(videoIndex);
                                if (item != null && activity.videoDtos != null) {
                                    for (UploadingVideoDto videoDto : activity.videoDtos) {
                                        if (videoDto.getMainUrl().equals(item.getMainUrl())) {
                                            activity.videoDtos.remove(videoDto);
                                            break;
                                        }
                                    }
                                }

                                if (mediaItems == null || mediaItems.size() == 0) {
                                    resetAlbumSelection();
                                    setPrivecyInfoToView(new PrivacyDTO(), true);
                                }
                            } catch (Exception e) {
                                ShareHelper.printStackTrace("MultipleShareMediaAdapter", e);
                            } finally {
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                break;
            case 1: // audio
                final AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                final int audioIndex = position - getExtraItemCount();

                // The item is cast to UploadingAudioItem under the same one-type-per-list rule.
                final UploadingAudioItem dto = (UploadingAudioItem) mediaItems.get(audioIndex);

                String imageUrlAudio;

                // Unlike the video row, both branches use the thumbnail URL; for sources other
                // than 2 a file scheme is put in front of it.
                if (dto.getSourceType() == 2) {
                    imageUrlAudio = dto.getThumbImageUrl();
                } else {
                    imageUrlAudio = "file://" + dto.getThumbImageUrl();
                }

                if (dto.isEditable()) {
                    // Title handling mirrors the video row: the title is seeded into captionMap
                    // once, restored from it afterwards, and flagged when blank after a failed
                    // upload check.
                    if (!captionMap.containsKey(mediaItems.get(audioIndex).getUrl())) {
                        if (dto.getTitle() == null || dto.getTitle().length() == 0) {
                            audioViewHolder.audioTitleEdit.setText("");
                        } else {
                            audioViewHolder.audioTitleEdit.setText(dto.getTitle());
                        }
                        captionMap.put(mediaItems.get(audioIndex).getUrl(), audioViewHolder.audioTitleEdit.getText());
                    }
                    String title = captionMap.get(mediaItems.get(audioIndex).getUrl()).toString();
                    if (TextUtils.isEmpty(title) && hasEmptyTitle) {
                        ShareHelper.errorLog("MultipleShareMediaAdapter", "position: " + audioIndex);
                        audioViewHolder.audioTitleEdit.setError(context.getString(R.string.media_title_empty_msg));
                        audioViewHolder.audioTitleEdit.setText("");

                    } else {
                        audioViewHolder.audioTitleEdit.setError(null);
                        audioViewHolder.audioTitleEdit.setText(title);
                    }
                    audioViewHolder.audioTitleEdit.setTag(mediaItems.get(audioIndex).getUrl());
                    audioViewHolder.audioTitleEdit.setEnabled(true);
                    audioViewHolder.audioTitleEdit.setOnFocusChangeListener(this);
                    audioViewHolder.audioCrossButton.setVisibility(View.VISIBLE);
                } else {
                    if (dto.getTitle() == null || dto.getTitle().length() == 0) {
                        audioViewHolder.audioTitleEdit.setText("");
                    } else {
                        audioViewHolder.audioTitleEdit.setText(dto.getTitle());
                    }
                    audioViewHolder.audioTitleEdit.setHint(context.getResources().getString(R.string.updateFeedAudioTitleHint));
                    audioViewHolder.audioDurationText.setText(DateUtils.getShowableDurationString(dto.getDuration()));
                    audioViewHolder.audioTitleEdit.setEnabled(false);
                    audioViewHolder.audioCrossButton.setVisibility(View.GONE);
                }

                // The duration label is set for every audio row, editable or not, from the item's
                // duration through DateUtils.
                audioViewHolder.audioDurationText.setText(DateUtils.getShowableDurationString(dto.getDuration()));

                // The same drawable resource is shown while loading and on failure; only a ready
                // thumbnail replaces it.
                ViewTarget<ImageView, GlideDrawable> audioImageTarget=new ViewTarget<ImageView, GlideDrawable>(audioViewHolder.audioImage) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        audioViewHolder.audioImage.setImageResource(2131232486);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        audioViewHolder.audioImage.setImageResource(2131232486);

                    }
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                        audioViewHolder.audioImage.setImageDrawable(resource);
                    }
                };

                Glide.with(activity)
                        .load(imageUrlAudio)
                        .error(R.color.transparent)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(audioImageTarget);


                if (activity.mode == 5) {
                    audioViewHolder.audioCrossButton.setVisibility(View.GONE);
                } else {

                    // Removes the item and also the first entry in the activity's audio list whose
                    // main URL matches. If the list is now empty, album and privacy are reset.
                    // notifyDataSetChanged runs in every case.
                    audioViewHolder.audioCrossButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                UploadingMedia item = mediaItems.get(audioIndex);
                                mediaItems.remove(audioIndex);
                                if (item != null && activity.audioDtos != null) {
                                    for (UploadingAudioItem audioItem : activity.audioDtos) {
                                        if (audioItem.getMainUrl().equals(item.getMainUrl())) {
                                            activity.audioDtos.remove(audioItem);
                                            break;
                                        }
                                    }
                                }

                                if (mediaItems == null || mediaItems.size() == 0) {
                                    resetAlbumSelection();
                                    setPrivecyInfoToView(new PrivacyDTO(), true);
                                }
                            } catch (Exception e) {
                                ShareHelper.printStackTrace("MultipleShareMediaAdapter", e);
                            } finally {
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                // For an item whose source type is not 2, every item in the list becomes a
                // MediaDTO in a playlist, and playback starts at this row's index. Example:
                // tapping the third of four clips opens a four-entry playlist at index 2. Each
                // item is cast to UploadingAudioItem, so the list must hold audio only.
                audioViewHolder.audioPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dto.getSourceType() != 2) {
                            ArrayList<MediaDTO> mediaDTOArrayList = new ArrayList<MediaDTO>();
                            for (int i = 0; i < mediaItems.size(); i++) {
                                MediaDTO shareableDTO = new MediaDTO(1);
                                UploadingAudioItem dto = (UploadingAudioItem) mediaItems.get(i);
                                shareableDTO.setIsLocal(true);
                                shareableDTO.setTitle(dto.getTitle());
                                shareableDTO.setStreamUrl(dto.getMainUrl());
                                shareableDTO.setArtist(dto.getArtist());
                                shareableDTO.setDuration(dto.getDuration());
                                shareableDTO.setThumbImageUrl(dto.getThumbImageUrl());
                                mediaDTOArrayList.add(shareableDTO);
                            }
                            // The privacy passed to the player comes from the first built entry,
                            // or 0 for an empty playlist, and is kept in the selectedPrivacy
                            // field.
                            if (mediaDTOArrayList.size() > 0) {
                                selectedPrivacy = mediaDTOArrayList.get(0).getMediaPrivacy();
                            } else {
                                selectedPrivacy = 0;
                            }
                            RingExoPlayerActivity.startPlayer(1, activity, UserHelper.getInstance(activity.getApplicationContext()).getUserProfile().getUserTableId(),
                                    "", mediaDTOArrayList, audioIndex, 0, 0, selectedPrivacy,currentRole,"");
                        }
                    }
                });

                break;
            case 4: // album picker

                AlbumPickerViewHolder albumPickerViewHolder = (AlbumPickerViewHolder) holder;
                // Mode 5 shows the activity's album name read-only, hides the picker and clear
                // buttons, and disables the tag field, hiding it entirely for images.
                if (activity.mode == 5) {

                    albumPickerViewHolder.albumEditText.setText(activity.albumDto.getAlbn());
                    albumPickerViewHolder.albumEditText.setEnabled(false);
                    albumPickerViewHolder.albumPickerButton.setVisibility(View.INVISIBLE);
                    if (mediaItems.get(0).getMediaType() == 3) {
                        albumPickerViewHolder.albumTagEditText.setVisibility(View.GONE);
                        albumPickerViewHolder.albumTagEditText.setOnFocusChangeListener(null);
                        albumPickerViewHolder.albumTagEditText.setEnabled(false);
                    } else {
                        albumPickerViewHolder.albumTagEditText.setVisibility(View.VISIBLE);
                        albumPickerViewHolder.albumTagEditText.setOnFocusChangeListener(null);
                        albumPickerViewHolder.albumTagEditText.setEnabled(false);
                    }

                    albumPickerViewHolder.albumCrossButton.setVisibility(View.GONE);

                } else {
                    // A null name is normalised to an empty string so that later reads of the name
                    // never get null.
                    if (albumName == null) {
                        albumName = "";
                    }



                    albumPickerViewHolder.albumPickerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MediaAlbumListActivity.startActivityForResult(activity, UserHelper.getInstance(context).getUserProfile().getUserTableId(),
                                    mediaItems.get(0).getMediaType(), mediaItems.get(0).getMediaType() == 1 ? activity.audioAlbums : activity.videoAlbums,
                                    1125, false, currentRole);
                        }
                    });
                    // Images (type 3) have no tag field. For audio and video the field is
                    // focus-tracked, asks the activity for suggestions, and gets back the Editable
                    // saved at its last focus loss.
                    if (mediaItems.get(0).getMediaType() == 3) {
                        albumPickerViewHolder.albumTagEditText.setVisibility(View.GONE);
                        albumPickerViewHolder.albumTagEditText.setOnFocusChangeListener(null);
                        albumPickerViewHolder.albumTagEditText.setEnabled(false);
                    } else {
                        albumPickerViewHolder.albumTagEditText.setVisibility(View.VISIBLE);
                        albumPickerViewHolder.albumTagEditText.setOnFocusChangeListener(this);
                        albumPickerViewHolder.albumTagEditText.setServerCallForSuggessionListener(activity);
                        albumPickerViewHolder.albumTagEditText.setCustomEditable(mediaTagEditable);
                        albumPickerViewHolder.albumTagEditText.setEnabled(true);
                    }
                    // A selected album that has an id is shown read-only, with a clear button and
                    // no focus tracking; the nested check reverses this for an album with a null
                    // id.
                    if (selectedAlbum != null) {
                        albumPickerViewHolder.albumEditText.setText(albumName);
                        albumPickerViewHolder.albumCrossButton.setVisibility(View.VISIBLE);
                        albumPickerViewHolder.albumEditText.setEnabled(false);
                        albumPickerViewHolder.albumEditText.setOnFocusChangeListener(null);
                        // an album without id is a new one typed by the user, so it stays editable
                        if (selectedAlbum.getAlbId() == null) {
                            albumPickerViewHolder.albumEditText.setText(albumName);
                            albumPickerViewHolder.albumCrossButton.setVisibility(View.GONE);
                            albumPickerViewHolder.albumEditText.setEnabled(true);
                            albumPickerViewHolder.albumEditText.setOnFocusChangeListener(this);
                        }
                    } else {
                        // Without an album the field is empty and editable, and whatever is typed
                        // there goes through setAlbumName when the field loses focus.
                        albumPickerViewHolder.albumEditText.setText("");
                        albumPickerViewHolder.albumCrossButton.setVisibility(View.GONE);
                        albumPickerViewHolder.albumEditText.setEnabled(true);
                        albumPickerViewHolder.albumEditText.setOnFocusChangeListener(this);
                    }

                    // Clearing the album also resets privacy to a fresh PrivacyDTO, then rebinds
                    // all rows.
                    albumPickerViewHolder.albumCrossButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareHelper.errorLog("MultipleShareMediaAdapter", "Aise");
                            resetAlbumSelection();
                            setPrivecyInfoToView(new PrivacyDTO(), true);
                            notifyDataSetChanged();
                        }
                    });


                }
        }
    }



    /**
     * Maps each of the view types 0 to 4 to its own layout and holder class.
     */
    @Override
    public BaseMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseMediaViewHolder viewHolder;
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.book_mybook_list_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.row_upload_album_item_audio, parent, false);
                viewHolder = new AudioViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.row_upload_album_item_video, parent, false);
                viewHolder = new VideoViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.row_upload_album_item, parent, false);
                viewHolder = new ImageViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.row_upload_album_picker_item, parent, false);
                viewHolder = new AlbumPickerViewHolder(view);
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    /**
     * Dispatches by view type to the holder's recycle hook. For the three media rows this cancels
     * pending Glide loads; the header and album-picker hooks do nothing.
     */
    @Override
    public void onViewRecycled(BaseMediaViewHolder holder) {
        int type = holder.getItemViewType();
        switch (type) {
            case 0:
                ((HeaderViewHolder) holder).viewRecyle();
                break;
            case 1:
                ((AudioViewHolder) holder).viewRecyle();
                break;
            case 2:
                ((VideoViewHolder) holder).viewRecyle();
                break;
            case 3:
                ((ImageViewHolder) holder).viewRecyle();
                break;
            case 4:
                ((AlbumPickerViewHolder) holder).viewRecyle();
                break;

            default:
                break;
        }


    }

    public void setProfile(Profile profile) {  }

    public void setCurrentRole(UserRoleDto currentRole) {
        this.currentRole = currentRole;
    }

    /**
     * Privacy last passed to the audio player; only the audio play button writes it.
     */
    private int selectedPrivacy;

    /**
     * Builds the upload list from adapter state. Audio and video items are updated in place with
     * trimmed titles from captionMap, the album from getProperAlbumInfo and the tag list. Images
     * are copied into new UploadingImageDto objects carrying size, media id and trimmed caption. A
     * blank audio or video title makes the method rebind and return null, so callers must treat
     * null as failed validation. The first item is read without a guard, so the list must not be
     * empty.
     */
    public ArrayList<UploadingMedia> getUploadImageDtoArrayList() {

        ArrayList<UploadingMedia> mediaList = new ArrayList<>();
        AlbumDTO albumDto;
        // The first item's media type picks the branch for the whole list.
        switch (mediaItems.get(0).getMediaType()) {
            case 1:
                albumDto = getProperAlbumInfo();
                for (UploadingMedia item : mediaItems) {
                    if (item instanceof UploadingAudioItem) {

                        // Items whose URL never reached captionMap keep their existing title and
                        // are not checked for a blank one.
                        if (captionMap.containsKey(item.getUrl())) {
                            // Now we can fetch the entered text
                            String title = captionMap.get(item.getUrl()).toString().trim();
                            ShareHelper.debugLog("MultipleShareMediaAdapter", "3 " + captionMap.get(item.getUrl()).toString().trim() + " " + title);
                            if (title == null) {
                                title = "";
                            }

                            // The break leaves the item loop, not the switch, so items after the
                            // blank one are neither updated nor added.
                            if (TextUtils.isEmpty(title)) {
                                hasEmptyTitle = true;
                                break;
                            } else {
                                hasEmptyTitle = false;
                                ((UploadingAudioItem) item).setTitle(title);
                            }
                        }
                        ((UploadingAudioItem) item).setAlbumName(albumDto.getAlbn());
                        ((UploadingAudioItem) item).setAlbumId(albumDto.getAlbId());
                        ((UploadingAudioItem) item).setMediaTags(mediaTags);
                    }

                    // Items of another class are still added, only without a title, album or tags
                    // applied.
                    mediaList.add(item);
                }
                break;

            case 2:

                albumDto = getProperAlbumInfo();
                for (UploadingMedia item : mediaItems) {
                    if (item instanceof UploadingVideoDto) {
                        if (captionMap.containsKey(item.getUrl())) {
                            // Now we can fetch the entered text
                            String title = captionMap.get(item.getUrl()).toString().trim();
                            ShareHelper.debugLog("MultipleShareMediaAdapter", "4 " + captionMap.get(item.getUrl()).toString().trim() + " " + title);
                            if (title == null) {
                                title = "";
                            }

                            if (TextUtils.isEmpty(title)){
                                hasEmptyTitle = true;
                                break;
                            } else {
                                hasEmptyTitle = false;
                                ((UploadingVideoDto) item).setTitle(title);
                            }
                        }
                        ((UploadingVideoDto) item).setAlbumName(albumDto.getAlbn());
                        ((UploadingVideoDto) item).setAlbumId(albumDto.getAlbId());
                        ((UploadingVideoDto) item).setMediaTags(mediaTags);
                    }

                    mediaList.add(item);
                }

                break;
            case 3:

                for (UploadingMedia item : mediaItems) {

                    // Each item is cast to UploadingImageDto, so an image list holding any other
                    // class would throw here.
                    UploadingImageDto mediaDTO = new UploadingImageDto(item.getUrl());
                    mediaDTO.setImageWidth(((UploadingImageDto) item).getImageWidth());
                    mediaDTO.setImageHeight(((UploadingImageDto) item).getImageHeight());
                    mediaDTO.setMediaId(((UploadingImageDto) item).getMediaId());


                    String caption = "";
                    if (captionMap.containsKey(item.getUrl())) {
                        // Now we can fetch the entered text
                        caption = captionMap.get(item.getUrl()).toString().trim();
                        ShareHelper.debugLog("MultipleShareMediaAdapter", "2" + captionMap.get(item.getUrl()).toString().trim() + " " + caption);
                        if (caption == null) {
                            caption = "";
                        }
                        mediaDTO.setCaption(caption);
                    } else {
                        mediaDTO.setCaption("");
                    }

                    mediaList.add(mediaDTO);
                }
                break;
        }
        // The flag also drives the error display on the rebind that notifyDataSetChanged triggers.
        if (hasEmptyTitle) {
            notifyDataSetChanged();
            return null;
        }
        return mediaList;
    }

    /**
     * Builds the list for editing an existing post. Album name and id come from the activity's
     * albumDto rather than the adapter's selection, and only editable items are updated. Blank
     * titles are accepted, and items are updated in place rather than copied. Returns an empty
     * list when there are no items.
     */
    public ArrayList<UploadingMedia> getUploadMediaDtoArrayListForEdit() {

        ArrayList<UploadingMedia> mediaList = new ArrayList<>();
        if (mediaItems.size() > 0) {
            AlbumDTO albumDto;
            switch (mediaItems.get(0).getMediaType()) {
                case 1:
                    // The activity's albumDto is dereferenced for each editable audio or video
                    // item, so it must be set in this flow.
                    albumDto = activity.albumDto;
                    for (UploadingMedia item : mediaItems) {
                        if (item instanceof UploadingAudioItem) {

                            if (item.isEditable()) {
                                if (captionMap.containsKey(item.getUrl())) {
                                    // Now we can fetch the entered text
                                    String title = captionMap.get(item.getUrl()).toString().trim();
                                    ShareHelper.debugLog("MultipleShareMediaAdapter", "3 " + captionMap.get(item.getUrl()).toString().trim() + " " + title);
                                    if (title == null) {
                                        title = "";
                                    }
                                    ((UploadingAudioItem) item).setTitle(title);
                                }
                                ((UploadingAudioItem) item).setAlbumName(albumDto.getAlbn());
                                ((UploadingAudioItem) item).setAlbumId(albumDto.getAlbId());
                            }
                        }

                        mediaList.add(item);
                    }
                    break;

                case 2:

                    albumDto = activity.albumDto;
                    for (UploadingMedia item : mediaItems) {
                        // Non-editable videos and items of other classes pass through unchanged.
                        if (item instanceof UploadingVideoDto && item.isEditable()) {
                            if (captionMap.containsKey(item.getUrl())) {
                                // Now we can fetch the entered text
                                String title = captionMap.get(item.getUrl()).toString().trim();
                                ShareHelper.debugLog("MultipleShareMediaAdapter", "4 " + captionMap.get(item.getUrl()).toString().trim() + " " + title);
                                if (title == null) {
                                    title = "";
                                }
                                ((UploadingVideoDto) item).setTitle(title);
                            }
                            ((UploadingVideoDto) item).setAlbumName(albumDto.getAlbn());
                            ((UploadingVideoDto) item).setAlbumId(albumDto.getAlbId());
                        }

                        mediaList.add(item);
                    }

                    break;
                case 3:

                    for (UploadingMedia item : mediaItems) {

                        // Images keep their own objects here; editable ones get the trimmed stored
                        // caption, or an empty caption when none was stored.
                        if (item.isEditable()) {
                            String caption = "";
                            if (captionMap.containsKey(item.getUrl())) {
                                // Now we can fetch the entered text
                                caption = captionMap.get(item.getUrl()).toString().trim();
                                ShareHelper.debugLog("MultipleShareMediaAdapter", "2" + captionMap.get(item.getUrl()).toString().trim() + " " + caption);
                                if (caption == null) {
                                    caption = "";
                                }
                                item.setCaption(caption);
                            } else {
                                item.setCaption("");
                            }

                        }
                        mediaList.add(item);
                    }
                    break;
            }
        }
        return mediaList;
    }

    /**
     * Replaces the stored Editable for this key, which is the item's URL as set in the field's
     * tag.
     */
    public void addCaption(String key, Editable value) {

        captionMap.put(key, value);

    }

    /**
     * Treats typed text as a new album: the trimmed name is stored, and a fresh AlbumDTO with a
     * null id becomes the selection, replacing any album chosen from the list.
     */
    public void setAlbumName(String albumName) {
        ShareHelper.errorLog("MultipleShareMediaAdapter", "setAlbumName " + albumName);
        if (albumName == null) {
            albumName = "";
        }
        this.albumName = albumName.trim();
        selectedAlbum = new AlbumDTO();
        selectedAlbum.setAlbn(this.albumName);
        selectedAlbum.setAlbId(null);
    }

    /**
     * Stores the album returned from the album list. The name is copied only when present, so a
     * null album or a null name keeps the previous name, while selectedAlbum still takes the given
     * value; passing null therefore clears the selection.
     */
    public void setAlbumInfo(AlbumDTO albumDTO) {
        if (albumDTO != null && albumDTO.getAlbn() != null) {
            ShareHelper.debugLog("MultipleShareMediaAdapter", "setAlbumInfo " + albumDTO.getAlbn() + " " + albumDTO.getAlbId());
            albumName = albumDTO.getAlbn();
        }
        selectedAlbum = albumDTO;
    }

    /**
     * Writes the album name into the album field only when that field is the focused view;
     * otherwise nothing changes.
     */
    protected void setAlbumInfoToView(AlbumDTO albumDTO) {
        if (albumDTO == null) {
            return;
        }
        if (focusedView == null) {
            return;
        }
        if (focusedView.getId() == R.id.r_u_albm_picker_et && focusedView instanceof EditText) {
            ((EditText) focusedView).setText(albumDTO.getAlbn());
        }

    }

    /**
     * Reports the flag last given to setPrivecyInfoToView, which starts as true.
     */
    public boolean isCanChangePrivacy() {

        return this.canChangePrivacy;
    }

    /**
     * Only stores the values. Rows show the new privacy after the next rebind, such as the
     * notifyDataSetChanged that follows in the remove and clear handlers.
     */
    protected void setPrivecyInfoToView(PrivacyDTO privacyDTO, boolean canChangePrivacy) {
        privacyInfo = privacyDTO;
        this.canChangePrivacy = canChangePrivacy;
    }



    /**
     * Delivers tag suggestions to the tag field and opens its dropdown, but only while that field
     * has focus; null suggestions or any other focused view are ignored.
     */
    protected void notifyTagSearchAdapter(ArrayList<TagSuggestion> bookItems) {
        if (bookItems == null) {
            return;
        }
        ShareHelper.debugLog("MultipleShareMediaAdapter", "notifyTagSearchAdapter" + bookItems.size());
        if (focusedView == null) {
            return;
        }
        if (focusedView.getId() == R.id.r_u_albm_picker_MTACTV && focusedView instanceof MediaTagAutoCompleteTextView) {
            ShareHelper.debugLog("MultipleShareMediaAdapter", "notifyTagSearchAdapter1");
            ((MediaTagAutoCompleteTextView) focusedView).notifyAdapter(bookItems);
            ((MediaTagAutoCompleteTextView) focusedView).showDropDown();
        }
    }
}
