/*
 * Shows a chat's media items full screen in a swipeable pager, opening on the item whose local
 * path matches the "imageUrl" extra. The `position` field holds the shown index and is kept in
 * step with the pager; the counter label, the sent or received time, the delete dialog and the
 * share sheet all read it. Deleting only opens a dialog, and the item leaves the list when the
 * listener registry later delivers action type 1013 or 1014. The listener is registered for those
 * two types in onCreate and removed with the same array in onDestroy.
 */
package com.lantazo.messenger.chatsetting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.messenger.common.DeleteMessageDialog;
import com.lantazo.messenger.common.MessageDeleteDialog;
import com.lantazo.messenger.customview.ExtendedViewPager;
import com.lantazo.messenger.multimedia.TopBarListener;
import com.lantazo.messenger.recent.ChatForwardActivity;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import app.friends.UserHelper;
import app.chat.listener.ActivityListenerRegistry;
import app.chat.database.ChatDatabase;
import chat.message.ChatMessageDTO;
import app.chat.ChatConstants;
import app.chat.ChatUtils;

import java.util.ArrayList;

public class MediaDetailsActivity extends LocalizedActivity implements ActivityListenerRegistry.ActionListener {

    ExtendedViewPager viewPager;

    ImageView backButton, removeButton, shareButton;
    TextView selectedText, timeText, captionText;

    RelativeLayout actionBar, bottomPanel;
    /**
     * Deserialized from the "media_list" extra; removeCurrentMedia shrinks this list in place, and
     * the adapter was built on it.
     */
    public ArrayList<MediaItem> mediaList;

    ImagePagerAdapter mediaAdapter;

    /**
     * Index of the item on screen; starts at 0 by field default and is updated by page selection
     * and by removal.
     */
    int position;
    private long senderId;
    /**
     * The same array is passed to both add and remove on the registry, so the two calls cover the
     * same action types.
     */
    private int[] actionTypes = {1013, 1014};

    /**
     * Only results whose request code the Facebook SDK recognises are passed on, and only when the
     * shared callback manager has been set; other results are left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first means an action of type 1013 or 1014 delivered while the screen is
        // open reaches onReceivedAction.
        ActivityListenerRegistry.getInstence().addActionReceiveListener(actionTypes, this);
        // requestFeature has to run before setContentView, which comes next; Android refuses
        // window features once content has been set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }


        setContentView(R.layout.chat_image_view);
        backButton = (ImageView) findViewById(R.id.im_back);
        removeButton = (ImageView) findViewById(R.id.imb_remove);
        shareButton = (ImageView) findViewById(R.id.imb_share);
        selectedText = (TextView) findViewById(R.id.tv_selected);
        timeText = (TextView) findViewById(R.id.tv_time);
        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        captionText = (TextView) findViewById(R.id.caption_text);

        actionBar = (RelativeLayout) findViewById(com.facebook.R.id.action_bar);
        bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // With no "current_sender" extra the logged-in user's table id is used; it is later
            // passed to the delete dialog and the forward screen.
            senderId = b.getLong("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
            mediaList = (ArrayList<MediaItem>) intent.getSerializableExtra("media_list");
            String imageUrl = b.getString("imageUrl");

            // Matches by local path, ignoring case, and stops at the first hit; with no match
            // `position` stays 0 and the first item opens.
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i).getLocalPath().equalsIgnoreCase(imageUrl)) {
                    position = i;

                    break;
                }
            }
            // One-based counter, so index 2 in a list of five reads "3 of 5".
            selectedText.setText((position + 1) + " of " + mediaList.size());


        }
        if (mediaList.size() > 0) {
            // The adapter calls back to hide or show the top bar and the bottom panel together,
            // with animation.
            mediaAdapter = new ImagePagerAdapter(mediaList, new TopBarListener() {
                @Override
                public void OnHideTopBar() {
                    ChatUtils.hideShowBottomAnimation(bottomPanel, false);
                    ChatUtils.hideShowTopAnimation(actionBar, false);

                }

                @Override
                public void OnShowTopBar() {
                    ChatUtils.hideShowBottomAnimation(bottomPanel, true);
                    ChatUtils.hideShowTopAnimation(actionBar, true);

                }
            });
            mediaAdapter.notifyDataSetChanged();
            viewPager.setAdapter(mediaAdapter);
            viewPager.setCurrentItem(position);

        }
        // Reads mediaList at `position`, so it needs a non-empty list.
        updateTimeText();


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeping `position` in step here makes the delete and share buttons act on the
                // page the user has swiped to.
                selectedText.setText((i + 1) + " of " + mediaList.size());
                viewPager.setCurrentItem(i);
                position = i;
                updateTimeText();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMessage();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is captured at tap time, so the menu acts on the item shown when it
                // opened.
                showMediaMenu(position);
            }
        });
    }


    @Override
    protected void onDestroy() {
        ActivityListenerRegistry.getInstence().removeActionReceiveListener(actionTypes, this);

        super.onDestroy();
    }

    @Override
    public void onReceivedAction(int type, Object object) {
        // Either registered type removes the shown item; the payload object is not used.
        if (type == 1013 || type == 1014)
            removeCurrentMedia();
    }


    // Drops the shown item and moves to its neighbour, or closes when none is left
    private void removeCurrentMedia() {
        // Trace with three items on the last one (index 2): tmp becomes 1, index 2 is removed, and
        // the pager shows "2 of 2". On index 0 tmp stays 0, so the next item slides into index 0.
        // A single item closes the screen.
        if (mediaList.size() > 1) {
            int tmp = position;
            if (tmp == mediaList.size() - 1) {
                tmp = tmp - 1;
            }

            mediaList.remove(position);
            position = tmp;

            if (mediaList.size() > 0) {
                selectedText.setText((position + 1) + " of " + mediaList.size());
                mediaAdapter.notifyDataSetChanged();
                // Setting the adapter again makes the pager rebuild its pages from the shortened
                // list before jumping to the new index.
                viewPager.setAdapter(mediaAdapter);
                viewPager.setCurrentItem(position);
            } else {
                finish();
            }
        } else {
            finish();

        }

    }


    /**
     * The label is "sent on" when the item's user id equals the logged-in user's table id and
     * "received on" otherwise, then the item's date follows in a 12-hour day, month, year and time
     * pattern with an AM/PM marker.
     */
    private void updateTimeText() {
        String sendertext = getResources().getString(R.string.sent_on);
        String receveTxt = getResources().getString(R.string.received_on);
        String text = "";

        MediaItem mediaItem = mediaList.get(position);
        if (mediaItem.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            text = sendertext;

        } else {
            text = receveTxt;
        }

        String date = DateUtils.getDate(mediaItem.getDate(), "dd MMM yy hh:mm aaa");
        timeText.setText(text + " " + date);

    }

    /**
     * Required by the listener interface; multimedia clicks are not handled on this screen.
     */
    @Override
    public void onClickMultimedia(int type, Object data) {


    }


    /**
     * Builds a message object carrying only the packet id, plus the tag id for group items, which
     * identify the message to the dialog.
     */
    private void deleteMessage() {
        // The option to remove from both devices is offered only for items the logged-in user
        // sent.
        boolean bothDeviceRemovalVisibility = mediaList.get(position).getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId() ? true : false;
        DeleteMessageDialog deleteMessageDialog = new MessageDeleteDialog(senderId);
        deleteMessageDialog.setmIsGroupMsz(false);
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setPacketID(mediaList.get(position).getPacketId());
        // Items that are not single chat are treated as group messages, which also need the tag
        // id.
        if (!mediaList.get(position).isSingleChat()) {
            deleteMessageDialog.setmIsGroupMsz(true);

            chatMessageDTO.setTagId(mediaList.get(position).getTagId());
        }

        deleteMessageDialog.setDeletedChatMessage(chatMessageDTO);
        deleteMessageDialog.crateDialog(this);
        // Set after crateDialog, on the dialog that call built.
        deleteMessageDialog.setBothDeviceVisibility(bothDeviceRemovalVisibility ? View.VISIBLE : View.GONE);

    }


    /**
     * The parameter hides the field of the same name, so every branch below uses the index
     * captured when the sheet was opened.
     */
    private void showMediaMenu(final int position) {
        final String localPath = mediaList.get(position).getLocalPath();
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(this);
        builder.sheet(R.menu.chat_menu_photo_popup);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_photo_save:
                        // Videos and images go to different galleries; a false result is reported
                        // as already saved.
                        if (mediaList.get(position).isVideo()) {
                            if (ChatUtils.isSaveToVideoGallery(mediaList.get(position).getLocalPath())) {
                                Toast.makeText(App.getContext(), getResources().getString(R.string.save_to_video_gallery), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(App.getContext(), getResources().getString(R.string.already_save_to_gallery), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (ChatUtils.isSaveToGallery(mediaList.get(position).getLocalPath())) {
                                Toast.makeText(App.getContext(), getResources().getString(R.string.save_to_gallery), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(App.getContext(), getResources().getString(R.string.already_save_to_gallery), Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    case R.id.menu_photo_send_via_chat:
                        // The full message is reloaded from the group or friend table by packet
                        // id; if none is found the tap does nothing.
                        String packetID = mediaList.get(position).getPacketId();
                        ChatMessageDTO chatMessageDTO = null;
                        if (!mediaList.get(position).isSingleChat()) {
                            chatMessageDTO = ChatDatabase.getChatSmsDatabaseInstance().getGroupChatMessageDTOs(packetID);
                        } else {
                            chatMessageDTO = ChatDatabase.getChatSmsDatabaseInstance().getFriendChatMessageDTOs(packetID);
                        }
                        if (chatMessageDTO != null) {
                            Intent intent = new Intent(App.getContext(), ChatForwardActivity.class);
                            intent.putExtra(ChatConstants.chatTypeFromKey, ChatConstants.chatMediaColumns);
                            intent.putExtra(ChatConstants.chatMessageDtoName, chatMessageDTO);
                            intent.putExtra("current_sender", senderId);
                            // onActivityResult only handles Facebook request codes, so the result
                            // of this request code is not acted on here.
                            startActivityForResult(intent, 1130);
                        }
                        break;
                    case R.id.menu_photo_share:
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(localPath);
                        // Shared inside the app as a one-element list holding the item's local
                        // path.
                        MyBookActivity.startActivityForImageShare(MediaDetailsActivity.this, imageList);
                        break;

                    case R.id.menu_photo_send_to:
                        // Without the permission the chooser is not opened on this tap; the
                        // permissions are requested and the user has to choose the option again.
                        if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(MediaDetailsActivity.this)) {
                            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            // The MIME type is fixed to image/jpg; the send-to option is hidden
                            // for videos further down.
                            intent.setType("image/jpg");

                            if (localPath != null) {
                                Uri uri = null;
                                try {
                                    // This copies the file into MediaStore, titled with the
                                    // current millis. If it fails or returns null, a message is
                                    // shown and the chooser is not opened.
                                    uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), localPath, "" + System.currentTimeMillis(), null));
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(intent, getString(R.string.send_link_via)));
                                } catch (Exception e) {
                                    Toast.makeText(App.getContext(), "Unable to share this image", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            ActivityCompat.requestPermissions(MediaDetailsActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    5);
                        }
                        break;
                }
            }
        });

        BottomSheet bottomSheet = builder.build();
        // The forward item's title is replaced at runtime after the sheet is built from the menu
        // resource.
        bottomSheet.getMenu().findItem(R.id.menu_photo_send_via_chat).setTitle(R.string.chat_forward_via);


        MenuItem saveItem = bottomSheet.getMenu().findItem(R.id.menu_photo_save);
        MenuItem sendToItem = bottomSheet.getMenu().findItem(R.id.menu_photo_send_to);

        // Videos lose the send-to option and get a video-specific save title; images keep both
        // options visible.
        if (mediaList.get(position).isVideo()) {
            sendToItem.setVisible(false);
            saveItem.setTitle(R.string.chat_video_save);
        } else {
            sendToItem.setVisible(true);
            saveItem.setVisible(true);

        }
        bottomSheet.show();
    }

}
