/*
 * Shows a full-screen, swipeable pager of chat images passed in through the launching intent,
 * using three lists (paths, packet ids and message objects) that share one index, `position`.
 * onCreate reads the extras, reduces each path to its URL, builds the adapter and keeps `position`
 * in step with the pager, refreshing the counter and caption on every page change. The share
 * button opens a bottom sheet of save, share, forward and send actions. The remove button opens a
 * delete dialog, but the image is only dropped from the lists when the listener registry delivers
 * action 1013 or 1014 to onReceivedAction. The registry registration made in onCreate is undone in
 * onDestroy.
 */
package com.lantazo.messenger.multimedia;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.messenger.common.DeleteMessageDialog;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.MessageDeleteDialog;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.customview.ExtendedViewPager;
import com.lantazo.messenger.recent.ChatForwardActivity;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.listener.ActivityListenerRegistry;
import chat.message.ChatMessageDTO;
import app.chat.ChatConstants;
import app.chat.ChatUtils;
import app.friends.UserHelper;

import java.util.ArrayList;

/**
 * Activity to handler image sharing
 */
public class ChatImageSharingActivity extends LocalizedActivity implements ActivityListenerRegistry.ActionListener {
    /**
     * Paths of the images shown by the pager, replaced in onCreate by the "ImagePathList" extra
     * once each entry is cut down to its URL; kept index-aligned with packetIds and messages, so a
     * removal must hit the same index in all three.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    ArrayList<String> packetIds = new ArrayList<String>();
    ImageView backButton, removeButton, shareButton;
    ImagePagerAdapter adapter;
    TextView selectedCountText, timeText;
    ExtendedViewPager viewPager;
    TextView captionText;
    RelativeLayout actionBarLayout;
    RelativeLayout bottomPanel;
    /**
     * position is the index of the displayed page and is read by the caption, menu and delete
     * code; callingFrom comes from the "CallingFrom" extra, where 3 hides the caption, time and
     * remove button and treats paths as links, and 2 marks the delete dialog as a group message.
     */
    int position, callingFrom;
    /**
     * Codes this activity subscribes to in the listener registry; onReceivedAction handles each of
     * them by removing the current image.
     */
    private int[] actionCodes = {1013, 1014};
    public ArrayList<ChatMessageDTO> messages;
    /**
     * Sender id handed to the delete dialog and the forward screen; defaults to the logged-in
     * user's table id when the "current_sender" extra is absent.
     */
    private long currentSender;
    
    /**
     * Removes the displayed image from all three lists, or closes the viewer when only one image
     * is left.
     */
    private void deleteCurrentImage() {
        ShareHelper.debugLog("pagerPageChange", "position:" + position + ":ImagePathList:" + imagePaths.size());
        if (imagePaths.size() > 1) {
            // the removal uses the current position, the pager then moves to the previous item if the last one was removed
            int newPosition = position == messages.size() - 1 ? position - 1 : position;
            // Example: with 3 images and position 2 (the last), newPosition is 1, index 2 is
            // removed from each list and the counter then reads "2 of 2".
            messages.remove(position);
            imagePaths.remove(position);
            packetIds.remove(position);
            position = newPosition;
            ShareHelper.debugLog("pagerPageChange", "After rempve position:" + position + ":ImagePathList:" + imagePaths.size());
            if (imagePaths.size() > 0) {
                selectedCountText.setText((position + 1) + " of " + imagePaths.size());
                adapter.notifyDataSetChanged();
                // The adapter is attached again rather than only notified, so the pager rebuilds
                // its pages from the shortened list before it jumps to the new position.
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
    
    /**
     * Fills the caption and time views for the message at position: "sent on" is used when the
     * message's user id equals the logged-in user's table id, otherwise "received on".
     */
    private void updateCaptionAndDate() {
        // In mode 3 the message list is not consulted at all; both views are simply hidden.
        if (callingFrom == 3) {
            captionText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            return;
        }
        ChatMessageDTO chat = messages.get(position);
        String sendTime = chat.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId() ? getResources().getString(R.string.sent_on)
                : getResources().getString(R.string.received_on);
        // The caption is taken out of the raw message text and its emoticons are rendered at the
        // caption view's text size.
        Editable caption = EmoticonMessageHelper.convertStringToEditableWithEmoticon(MessageViewFactory.getOnlyCaptionFromMessage(chat.getMessage()), (int) captionText.getTextSize());
        // Pattern gives a two-digit day, short month name, two-digit year and 12-hour time with an
        // AM/PM marker.
        String date = DateUtils.getDate(chat.getMessageDate(), "dd MMM yy hh:mm aaa");
        captionText.setText(caption);
        timeText.setText(sendTime + " " + date);
    }
    
    /**
     * Builds the delete dialog for the current message; the option to delete on both devices is
     * shown only when the current user sent the message and its timeout is zero or less.
     */
    private void showDeleteDialog() {
        int bothDeviceDelete = messages.get(position).getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId() && messages.get(position).getTimeout()
                <= 0 ? View.VISIBLE : View.GONE;
        DeleteMessageDialog deleteMessageDialog = new MessageDeleteDialog(currentSender);
        // The group flag is first set to false and then set to true only for mode 2.
        deleteMessageDialog.setmIsGroupMsz(false);
        if (callingFrom == 2) {
            deleteMessageDialog.setmIsGroupMsz(true);
        }
        deleteMessageDialog.setDeletedChatMessage(messages.get(position));
        deleteMessageDialog.crateDialog(ChatImageSharingActivity.this);
        // Visibility is applied after crateDialog has built the dialog; the lists themselves are
        // only shortened later, when the registry sends 1013 or 1014.
        deleteMessageDialog.setBothDeviceVisibility(bothDeviceDelete);
    }
    
    /**
     * The position parameter hides the field, so every action acts on the page that was shown when
     * the share button was tapped.
     */
    private void showPhotoMenu(View anchorView, final int position) {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(ChatImageSharingActivity.this);
        builder.sheet(R.menu.chat_menu_photo_popup);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Save: in mode 3 the path is a URL that FeedActions stores in the gallery;
                    // otherwise the boolean from isSaveToGallery chooses the toast, true for
                    // "saved" and false for "already saved".
                    case R.id.menu_photo_save:
                        if (callingFrom == 3) {
                            try {
                                FeedActions.saveImageInGallaryFromUrl("ChatImageSharingActivity", ChatImageSharingActivity.this, imagePaths.get(position), "");
                            } catch (Exception e) {
                                
                            }
                        } else {
                            if (ChatUtils.isSaveToGallery(imagePaths.get(position))) {
                                Toast.makeText(App.getContext(), getResources().getString(R.string.save_to_gallery), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(App.getContext(), getResources().getString(R.string.already_save_to_gallery), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.menu_photo_share:
                        // Share hands a one-element list holding the current path to
                        // MyBookActivity.
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(imagePaths.get(position));
                        MyBookActivity.startActivityForImageShare(ChatImageSharingActivity.this, images);
                        break;
                    // Forward is offered only outside mode 3 and passes the whole message object
                    // and sender to ChatForwardActivity with request code 1130.
                    case R.id.menu_photo_send_via_chat:
                        if (callingFrom != 3) {
                            ShareHelper.debugLog("MEDIA_SHARE", "menu_photo_send_via_chat");
                            ChatMessageDTO chatMessage = messages.get(position);
                            String imagePath = MessageViewFactory.getOnlyUrlFromMessage(chatMessage.getRemoteUrl());
                            ShareHelper.debugLog("MEDIA_SHARE", "imagePath>>>" + imagePath);
                            Intent intent = new Intent(App.getContext(), ChatForwardActivity.class);
                            intent.putExtra(ChatConstants.chatTypeFromKey, ChatConstants.chatMediaColumns);
                            intent.putExtra(ChatConstants.chatMessageDtoName, chatMessage);
                            intent.putExtra("current_sender", currentSender);
                            startActivityForResult(intent, 1130);
                        }
                        break;
                    // Send to: mode 3 shares the link as plain text through a chooser; otherwise
                    // the image file is shared when write storage permission is held, else read
                    // and write permission are requested with request code 5.
                    case R.id.menu_photo_send_to:
                        if (callingFrom == 3) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, imagePaths.get(position));
                            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_link_via)));
                        } else {
                            if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(ChatImageSharingActivity.this)) {
                                ChatUtils.shareViaImage(imagePaths.get(position), ChatImageSharingActivity.this);
                            } else {
                                ActivityCompat.requestPermissions(ChatImageSharingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                            }
                        }
                        break;
                }
            }
        });
        // The sheet is built before it is shown so its menu can be changed: the forward item is
        // retitled, and in mode 3 the forward and share items are hidden.
        BottomSheet bottomSheet = builder.build();
        Menu menu = bottomSheet.getMenu();
        MenuItem sendViaChat = menu.findItem(R.id.menu_photo_send_via_chat);
        sendViaChat.setTitle(R.string.chat_forward_via);
        try {
            if (callingFrom == 3) {
                menu.findItem(R.id.menu_photo_send_via_chat).setVisible(false);
                menu.findItem(R.id.menu_photo_share).setVisible(false);
            }
        } catch (Exception e) {
        }
        bottomSheet.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_view);
        // Translucent status bar from KitKat on, and black status and navigation bars from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        
        // Registered for both action codes; onDestroy removes this same registration.
        ActivityListenerRegistry.getInstence().addActionReceiveListener(actionCodes, this);
        backButton = (ImageView) findViewById(R.id.im_back);
        removeButton = (ImageView) findViewById(R.id.imb_remove);
        shareButton = (ImageView) findViewById(R.id.imb_share);
        selectedCountText = (TextView) findViewById(R.id.tv_selected);
        timeText = (TextView) findViewById(R.id.tv_time);
        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        captionText = (TextView) findViewById(R.id.caption_text);
        actionBarLayout = (RelativeLayout) findViewById(com.facebook.R.id.action_bar);
        bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras supply the image paths, message objects, packet ids, starting index and mode.
        if (bundle != null) {
            currentSender = bundle.getLong("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
            imagePaths = bundle.getStringArrayList("ImagePathList");
            messages = (ArrayList<ChatMessageDTO>) intent.getSerializableExtra("key_message_vector");
            // Each path is replaced in place by the URL taken from it; removing and re-adding at
            // the same index keeps the list's order and size.
            for (int i = 0; i < imagePaths.size(); i++) {
                String imagePath = imagePaths.get(i);
                imagePath = MessageViewFactory.getOnlyUrlFromMessage(imagePath);
                imagePaths.remove(i);
                imagePaths.add(i, imagePath);
            }
            packetIds = bundle.getStringArrayList("packet_id_list");
            position = bundle.getInt("position");
            callingFrom = bundle.getInt("CallingFrom");
            // The counter is one-based: position 0 of 5 images reads "1 of 5".
            selectedCountText.setText((position + 1) + " of " + imagePaths.size());
            ArrayList<ChatMessageDTO> messages = new ArrayList<>();
        }
        if (imagePaths.size() > 0) {
            // Tapping the image toggles the bars through this listener: hiding slides both panels
            // out and enters fullscreen, and showing reverses both steps.
            adapter = new ImagePagerAdapter(imagePaths, new TopBarListener() {
                @Override
                public void OnHideTopBar() {
                    ChatUtils.hideShowBottomAnimation(bottomPanel, false);
                    ChatUtils.hideShowTopAnimation(actionBarLayout, false);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
    
                @Override
                public void OnShowTopBar() {
                    ShareHelper.debugLog("CHATIMAGEPICKER", "OnShowTopBar");
                    ChatUtils.hideShowBottomAnimation(bottomPanel, true);
                    ChatUtils.hideShowTopAnimation(actionBarLayout, true);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });
    
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }
        // The caption for the first page is filled here, because the page-change listener is
        // attached only after setCurrentItem has run.
        updateCaptionAndDate();
        // onPageSelected keeps the position field in step with the pager, and the counter,
        // caption, menu and delete actions all read that field.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedPosition) {
                selectedCountText.setText((selectedPosition + 1) + " of " + imagePaths.size());
                viewPager.setCurrentItem(selectedPosition);
                position = selectedPosition;
                updateCaptionAndDate();
            }
            
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // In mode 3 there is no delete action, so the remove button is hidden.
        if (callingFrom == 3) {
            removeButton.setVisibility(View.GONE);
        }
        
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the index shown at the moment of the click to the menu.
                showPhotoMenu(view, position);
            }
        });
        
        // The viewer starts in fullscreen, and after 500 ms both panels slide out, so the controls
        // are visible only briefly until the image is tapped.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatUtils.hideShowBottomAnimation(bottomPanel, false);
                ChatUtils.hideShowTopAnimation(actionBarLayout, false);
            }
        }, 500);
    }
    
    @Override
    public void onClickMultimedia(int taskId, Object object) {
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so the registry no longer calls back into
        // it; the message list is then dropped.
        ActivityListenerRegistry.getInstence().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
        messages = null;
    }
    
    @Override
    public void onReceivedAction(int taskId, Object object) {
        switch (taskId) {
            case 1014:
                ShareHelper.debugLog("DELETE_CHAT", "Image picker deleteSingleDelete");
                deleteCurrentImage();
                break;
            case 1013:
                deleteCurrentImage();
                break;
        }
    }
}
