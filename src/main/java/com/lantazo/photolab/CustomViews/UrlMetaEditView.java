/*
 * A link preview card with loading, failed and content states. setPreview fills it for editing
 * from a LinkPreviewDto. It wires a no-thumbnail checkbox and previous/forward buttons that page
 * through the DTO's images, and writes the no-thumb flag and current index back into that DTO.
 * setPreviewForJustShow fills it read-only from a UrlMeta with one image and hides the close
 * button and thumbnail controls. Images load through Glide with full disk caching and a
 * transparent placeholder, and each shown URL is also stored as postImageView's tag.
 * currentImageIndex is shared by the button listeners and showPreviewImage.
 */
package com.lantazo.photolab.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.newsfeed.UrlMeta;
import com.lantazo.ring.App;
import com.lantazo.ring.link.LinkPreviewDto;
import com.lantazo.ringagent.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class UrlMetaEditView extends FrameLayout {
    private LinearLayout progressLayout, contentLayout, infoWrap, titleWrap, thumbnailOptions, noThumbnailOptions;
    private FrameLayout imageFrame;
    private ImageView postImageView, linkTypeImageView;
    private ImageButton closeButton;
    private TextView failedTextView, titleTextView, urlTextView, descriptionTextView,
            countTextView;
    private EditText titleInput, descriptionInput;
    private CheckBox noThumbnailCheckBox;
    private Button previousButton, forwardButton;

    /**
     * Mirrors the checkbox. It is reset to false on each setPreview call.
     */
    private boolean noThumbnail;

    /**
     * Index into the DTO's image list currently shown. Read by the button listeners and written by
     * showPreviewImage and both setters.
     */
    private int currentImageIndex = 0;

    public UrlMetaEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    private void initViews(Context context) {
        // Clipping is turned off so children may draw outside this view's padding and bounds.
        this.setBackgroundResource(R.drawable.url_meta_preview_bg);
        this.setClipToPadding(false);
        this.setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.url_meta_edit_view, this, true);

        // In the layout editor the lookups are skipped and every field stays null, so the public
        // setters only work at runtime.
        if (!isInEditMode()) {
            progressLayout = (LinearLayout) findViewById(R.id.urlMetaEditViewProgressLL);
            failedTextView = (TextView) findViewById(R.id.urlMetaEditViewFailTV);
            contentLayout = (LinearLayout) findViewById(R.id.urlMetaEditViewContentLL);
            infoWrap = (LinearLayout) findViewById(R.id.urlMetaEditViewInfoWrap);
            titleWrap = (LinearLayout) findViewById(R.id.urlMetaEditViewTitleWrap);
            thumbnailOptions = (LinearLayout) findViewById(R.id.urlMetaEditViewThumbnailOptions);
            noThumbnailOptions = (LinearLayout) findViewById(R.id.urlMetaEditViewNoThumbnailOptions);
            imageFrame = (FrameLayout) findViewById(R.id.urlMetaEditViewImageFL);
            postImageView = (ImageView) findViewById(R.id.urlMetaEditViewImagePostSet);
            linkTypeImageView = (ImageView) findViewById(R.id.urlMetaEditViewLinkTypeIV);
            closeButton = (ImageButton) findViewById(R.id.urlMetaEditViewCross);
            titleTextView = (TextView) findViewById(R.id.urlMetaEditViewTitle);
            titleInput = (EditText) findViewById(R.id.urlMetaEditViewInputTitle);
            urlTextView = (TextView) findViewById(R.id.urlMetaEditViewUrl);
            descriptionTextView = (TextView) findViewById(R.id.urlMetaEditViewDescription);
            descriptionInput = (EditText) findViewById(R.id.urlMetaEditViewInputDescription);
            countTextView = (TextView) findViewById(R.id.urlMetaEditViewCount);
            noThumbnailCheckBox = (CheckBox) findViewById(R.id.urlMetaEditViewNoThumbnailCheckbox);
            previousButton = (Button) findViewById(R.id.urlMetaEditViewPostPrevious);
            forwardButton = (Button) findViewById(R.id.urlMetaEditViewPostForward);
        }

    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden view takes no space.
     */
    private void setViewVisible(View view, View contentView, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


    }

    /**
     * Needs the lookups from initViews, so it only works outside edit mode.
     */
    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setFailedView() {
        progressLayout.setVisibility(View.GONE);
        failedTextView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    public void setLoadingView() {
        progressLayout.setVisibility(View.VISIBLE);
        failedTextView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Each call puts in new listeners that capture this DTO, replacing those from any earlier
     * call.
     */
    public void setPreview(final LinkPreviewDto linkPreview) {
        progressLayout.setVisibility(View.GONE);
        failedTextView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        noThumbnail = false;
        linkPreview.setNoThumb(noThumbnail);
        noThumbnailCheckBox.setChecked(noThumbnail);

        noThumbnailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                noThumbnail = isChecked;
                linkPreview.setNoThumb(noThumbnail);
                // With a single image the navigation row is always hidden, so only multi-image
                // previews toggle it.
                if (linkPreview.getImages().size() > 1) {
                    if (noThumbnail) {
                        thumbnailOptions.setVisibility(GONE);
                    } else {
                        thumbnailOptions.setVisibility(VISIBLE);
                    }
                }
                setViewVisible(imageFrame, infoWrap, !noThumbnail);
            }
        });

        // Starts at the first image: previous is off and forward is on. showPreviewImage updates
        // both after each step.
        previousButton.setEnabled(false);
        forwardButton.setEnabled(true);
        previousButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bounds checks keep clicks at either end from stepping outside the list.
                if (currentImageIndex > 0) {
                    showPreviewImage(previousButton, forwardButton, currentImageIndex - 1, linkPreview, countTextView,
                            postImageView, (String) linkPreview.getImages().get(currentImageIndex - 1), currentImageIndex);
                }
            }
        });

        forwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with 3 images at index 2 the condition 2 < 2 fails, so the click does
                // nothing.
                if (currentImageIndex < linkPreview.getImages().size() - 1) {
                    showPreviewImage(previousButton, forwardButton, currentImageIndex + 1, linkPreview, countTextView,
                            postImageView, (String) linkPreview.getImages().get(currentImageIndex + 1), currentImageIndex);
                }
            }
        });

        // With no images the tag becomes "", all thumbnail controls are hidden, and the image
        // frame is removed.
        if (linkPreview.getImages() == null || linkPreview.getImages().size() <= 0) {
            postImageView.setTag("");
            thumbnailOptions.setVisibility(GONE);
            noThumbnailOptions.setVisibility(GONE);
            postImageView.setImageResource(R.drawable.stk_transparent);
            setViewVisible(imageFrame, infoWrap, false);
        } else {
            if (linkPreview.getImages().size() > 1) {
                // The counter starts at the first image, for example "1 of 4", and
                // showPreviewImage keeps it current.
                countTextView.setText("1 of " + linkPreview.getImages().size());
                thumbnailOptions.setVisibility(VISIBLE);
            } else {
                thumbnailOptions.setVisibility(GONE);
            }
            noThumbnailOptions.setVisibility(VISIBLE);
            imageFrame.setVisibility(VISIBLE);
            postImageView.setImageResource(R.drawable.stk_transparent);
            // Resets both this view's index and the DTO's, so a stale index from an earlier
            // preview is not kept.
            postImageView.setTag(linkPreview.getImages().get(0));
            currentImageIndex = 0;
            linkPreview.setCurrenItem(0);
            // Loading with the application context ties the request to the app's lifecycle rather
            // than this view's.
            DrawableRequestBuilder request = Glide.with(App.getContext()).load((String) linkPreview.getImages().get(0));
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
            request.placeholder(R.drawable.stk_transparent);
            request.into(postImageView);
            // A link type of 0 hides the badge, and any other value shows it.
            if (linkPreview.getLinkType() == 0) {
                linkTypeImageView.setVisibility(GONE);
            } else {
                linkTypeImageView.setVisibility(VISIBLE);
            }
        }

        // Blank or null title and description are written back to the DTO as "", so later readers
        // of the DTO see an empty string.
        if (linkPreview.getTitle() == null || linkPreview.getTitle().trim().equals("")) {
            linkPreview.setTitle("");
        }

        if (linkPreview.getDescription() == null || linkPreview.getDescription().trim().equals("")) {
            linkPreview.setDescription("");
        }

        // After that normalization, a title of only whitespace still counts as empty and its view
        // is removed.
        if (linkPreview.getTitle() != null && linkPreview.getTitle().trim().toString().length() > 0) {
            titleTextView.setText(linkPreview.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }

        if (linkPreview.getDescription() != null && linkPreview.getDescription().trim().toString().length() > 0) {
            descriptionTextView.setText(linkPreview.getDescription());
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setText("");
            descriptionTextView.setVisibility(View.GONE);
        }

        // The URL line always shows the canonical URL, whatever the title and description.
        urlTextView.setText(linkPreview.getCannonicalUrl());

        // The close button shows only in the editable preview. setPreviewForJustShow hides it.
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Read-only variant. It shows just the one image URL, with no paging or no-thumbnail controls
     * and no close button.
     */
    public void setPreviewForJustShow(UrlMeta urlMeta) {
        progressLayout.setVisibility(View.GONE);
        failedTextView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        thumbnailOptions.setVisibility(GONE);
        noThumbnailOptions.setVisibility(GONE);

        // An empty or null image URL removes the image frame, as in setPreview.
        if (urlMeta.getImageUrl() == null || urlMeta.getImageUrl().length() <= 0) {
            postImageView.setTag("");
            postImageView.setImageResource(R.drawable.stk_transparent);
            setViewVisible(imageFrame, infoWrap, false);
        } else {
            imageFrame.setVisibility(VISIBLE);
            postImageView.setImageResource(R.drawable.stk_transparent);
            postImageView.setTag(urlMeta.getImageUrl());
            currentImageIndex = 0;
            DrawableRequestBuilder request = Glide.with(App.getContext()).load(urlMeta.getImageUrl());
            request.placeholder(R.drawable.stk_transparent);
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
            request.into(postImageView);
            if (urlMeta.getLinkType() == 0) {
                linkTypeImageView.setVisibility(GONE);
            } else {
                linkTypeImageView.setVisibility(VISIBLE);
            }
        }

        if (urlMeta.getTitle() != null && urlMeta.getTitle().trim().toString().length() > 0) {
            titleTextView.setText(urlMeta.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }

        if (urlMeta.getDescription() != null && urlMeta.getDescription().trim().toString().length() > 0) {
            descriptionTextView.setText(urlMeta.getDescription());
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setText("");
            descriptionTextView.setVisibility(View.GONE);
        }

        urlTextView.setText(urlMeta.getSiteUrl());

        closeButton.setVisibility(View.GONE);
    }

    /**
     * Loads the image at imageIndex from the DTO's list. It then stores that index here and in the
     * DTO, enables the buttons according to the list ends, and refreshes the counter. Example:
     * with 4 images, index 3 enables previous, disables forward, and shows "4 of 4".
     */
    private void showPreviewImage(Button previousButton, Button forwardButton, int imageIndex,
                                  LinkPreviewDto linkPreviewDto, TextView countTextView, ImageView postImageView, String url, int currentImageIndex) {
        postImageView.setTag(linkPreviewDto.getImages().get(imageIndex));
        DrawableRequestBuilder request = Glide.with(App.getContext()).load((String) linkPreviewDto.getImages().get(imageIndex));
        request.placeholder(R.drawable.stk_transparent);
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        request.into(postImageView);

        this.currentImageIndex = imageIndex;
        linkPreviewDto.setCurrenItem(imageIndex);
        if (this.currentImageIndex == 0) {
            previousButton.setEnabled(false);
        } else {
            previousButton.setEnabled(true);
        }
        if (this.currentImageIndex == linkPreviewDto.getImages().size() - 1) {
            forwardButton.setEnabled(false);
        } else {
            forwardButton.setEnabled(true);
        }
        countTextView.setText((this.currentImageIndex + 1) + " of " + linkPreviewDto.getImages().size());
    }
}
