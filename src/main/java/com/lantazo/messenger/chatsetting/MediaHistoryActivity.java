/*
 * Shows a chat's stored media in a three-column grid grouped under date headers, and lets the user
 * multi-select items and delete them. onCreate registers for action codes 1013 and 1014, reads the
 * intent extras, builds the toolbar and starts a load. Each load runs groupMediaByDate on a
 * MediaLoaderThread and posts the result back as a MediaLoadResultTask, which installs a new
 * adapter. Deleting broadcasts action 1014 once per selected packet, and receiving 1013 or 1014
 * reloads the grid silently. Selection changes arrive through the ToolbarListener callbacks, which
 * swap the toolbar into a selection bar and back.
 */
package com.lantazo.messenger.chatsetting;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.database.ChatDatabase;
import app.chat.listener.ActivityListenerRegistry;
import chat.message.ChatMessageDTO;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Vector;

public class MediaHistoryActivity extends LocalizedActivity implements
        ActivityListenerRegistry.ActionListener, ToolbarListener, View.OnClickListener
{

    /**
     * Raw list from the database, replaced on every grouping and handed to the adapter together
     * with the grouped list.
     */
    Vector<MediaItem> mediaItems;
    long friendId;
    /**
     * Falls back to the logged-in user's table id when the intent has no "current_sender" extra.
     */
    long currentSender;
    /**
     * Passed to getMediaList, and decides whether deletion messages also carry friendId as the tag
     * id.
     */
    boolean isCallingFrom;
    RecyclerView recyclerView;
    MediaHistoryAdapter adapter;
    GridLayoutManager layoutManager;
    String contactName;
    private TextView selectedCountText;
    private ImageView deleteButton;
    Toolbar toolbar;
    private LinearLayout removeLogContainer;
    private ProgressDialog progressDialog = null;

    /**
     * The same array is registered in onCreate and removed in onDestroy.
     */
    private int[] actionCodes = new int[]{1013, 1014};

    /**
     * Does nothing when no dialog exists or it is already hidden, so onPause and the load result
     * can both call it.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    // Builds the display list: a date header item before each new creation date, followed by its media
    final Vector<MediaItem> groupMediaByDate(long friendId) {
        // Runs on MediaLoaderThread rather than the UI thread, and also reassigns the mediaItems
        // field as a side effect.
        Vector<MediaItem> vsuggestedImages = new Vector<MediaItem>();
        mediaItems = new Vector<MediaItem>();
        // The literal "null" starts the comparison, so the first item gets a header unless its
        // date text equals "null" ignoring case.
        String previousCreationDate = "null";
        mediaItems = ChatDatabase.getChatSmsDatabaseInstance().getMediaList(friendId, isCallingFrom, currentSender);

        // Each date is compared only with the previous one. Dates A, A, B give header A, item,
        // item, header B, item, and a date that returns after another date gets a second header.
        for (MediaItem imageInfo : mediaItems) {
            if (!previousCreationDate.equalsIgnoreCase(imageInfo.getCreationDate())) {
                MediaItem separator = new MediaItem();
                separator.setCreationDate(imageInfo.getCreationDate());
                // Headers are flagged isContent false and media items true, which is how the two
                // kinds are told apart.
                separator.setIsContent(false);
                vsuggestedImages.add(separator);
                previousCreationDate = imageInfo.getCreationDate();
                imageInfo.setIsContent(true);
                vsuggestedImages.add(imageInfo);
            } else {
                imageInfo.setIsContent(true);
                vsuggestedImages.add(imageInfo);
            }
        }

        return vsuggestedImages;
    }

    /**
     * The same flag decides whether the dialog is shown and whether the result task dismisses it;
     * each call starts a new thread.
     */
    private void loadMedia(boolean showProgress) {
        if (showProgress)
            showProgressDialog();
        new MediaLoaderThread(MediaHistoryActivity.this, showProgress).start();
    }

    /**
     * Leaves selection mode by clearing the adapter's selection and restoring the title, subtitle
     * and back icon, so an adapter must already exist.
     */
    private void resetToolbar() {
        removeLogContainer.setVisibility(View.GONE);
        adapter.setSelected(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Media");
        getSupportActionBar().setSubtitle(contactName);
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    /**
     * Sets the subtitle from contactName, so onCreate reads that extra before calling this.
     */
    private void setupToolbar()
    {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Media");
        getSupportActionBar().setSubtitle(contactName);

        toolbar.setTitleTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // The selection bar lives inside the toolbar, and both its delete and back buttons are
        // routed to this activity's onClick.
        removeLogContainer = toolbar.findViewById(R.id.remove_log_container);
        selectedCountText = toolbar.findViewById(R.id.total_selected_log);
        deleteButton = toolbar.findViewById(R.id.delete_log);
        deleteButton.setOnClickListener(this);
        ImageView backBtn = toolbar.findViewById(R.id.back_btn_remove_log);
        backBtn.setOnClickListener(this);
    }

    private void showProgressDialog()
    {
        // Creates a new dialog on each call, replacing the stored reference.
        progressDialog = new ProgressDialog(MediaHistoryActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading media....");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View view)
    {
        int id  = view.getId();
        if (id == R.id.delete_log) {
            View.OnClickListener okClick = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            };
            View.OnClickListener deleteClick = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sends one action-1014 notification per selected packet id; 1014 is also a
                    // registered code here, and onReceivedAction reloads on it.
                    ArrayList<String> selectedPackets = adapter.getSelectedPacketId();
                    ChatDatabase chatInstance = ChatDatabase.getChatSmsDatabaseInstance();
                    for (String selectedPacketId : selectedPackets) {
                        ChatMessageDTO chatDTO = new ChatMessageDTO();
                        // With isCallingFrom set, the message also carries friendId as its tag id;
                        // otherwise it carries only the packet id.
                        if (!isCallingFrom) {
                            chatDTO.setPacketID(selectedPacketId);
                        } else {
                            chatDTO.setTagId(friendId);
                            chatDTO.setPacketID(selectedPacketId);
                        }
                        ActivityListenerRegistry.getInstence().notifyActivity(1014, chatDTO);
                    }
                    resetToolbar();
                }
            };
            // The count picks the string: 3 formats more_media_delete_message with 3, while 1 or 0
            // uses media_delete_message.
            int totalSelectedMedia = adapter.getSelectedPacketId().size();
            String message = "";
            if (totalSelectedMedia > 1) {
                message = String.format(getResources().getString(R.string.more_media_delete_message), totalSelectedMedia);
            } else {
                message = String.format(getResources().getString(R.string.media_delete_message), totalSelectedMedia);
            }
            DialogUtils.showDialogWithDoubleBtn(MediaHistoryActivity.this, getResources().getString(R.string.media_delete_title), message, getResources().getString(R.string.delete),
                    getResources().getString(R.string.cancel), deleteClick, okClick, false);
        }

        // Leaves selection mode and reloads without a dialog, so the grid is rebuilt from a new
        // adapter.
        if (id == R.id.back_btn_remove_log) {
            resetToolbar();
            loadMedia(false);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Stays registered until onDestroy removes the same codes.
        ActivityListenerRegistry.getInstence().addActionReceiveListener(actionCodes, this);
        // Content transitions exist from API 21, and a window feature must be requested before
        // setContentView.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.media_history_gallery_recycler_view);
        recyclerView = (RecyclerView) findViewById(R.id.photo_gallery_rec);
        recyclerView.setBackgroundResource(R.color.transparent);
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.setHasFixedSize(true);

        // A missing "friendId" extra defaults to 0.
        currentSender = getIntent().getLongExtra("current_sender",
                UserHelper.getInstance(App.getContext()).getUserTableId());
        friendId = getIntent().getLongExtra("friendId", 0);
        isCallingFrom = getIntent().getBooleanExtra("CallingFrom", false);
        contactName = getIntent().getStringExtra("contactName");
        setupToolbar();
        loadMedia(true);
    }

    @Override
    protected void onDestroy()
    {
        ActivityListenerRegistry.getInstence().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Hides the dialog when the activity pauses; the loader keeps running, and its later
        // dismissal does nothing.
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    public void onClickMultimedia(int imagePosition, Object mediaItem)
    {
    }

    @Override
    public void onReceivedAction(int actionCode, Object object)
    {
        // Either code reloads the grid without a progress dialog.
        if (actionCode == 1013 || actionCode == 1014) {
            loadMedia(false);
        }
    }

    @Override
    public void onToolbarVisible()
    {
        // Enters selection mode by showing the bar and hiding the up arrow; resetToolbar undoes
        // both.
        removeLogContainer.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onUpdateCount(int size)
    {
        // Skips updates until setupToolbar has found the views. A size of 2 shows "2 selected",
        // and 0 leaves selection mode.
        if (deleteButton != null && selectedCountText != null) {
            if (size > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                selectedCountText.setText(size + " selected");
            } else {
                resetToolbar();
            }
        }
    }
}
