/*
 * Shows the images of one album in a grid and keeps the grid in step with server replies. onCreate
 * reads the album, profile id and role from the intent, asks for the profile, registers for packet
 * actions and requests the first 10 images. After that, the adapter's load-more callback asks for
 * the next 10 using its own paging id. Image list replies go through handleImageList, which uses
 * imageMap (a map shared with the adapter) to drop images already shown and passes new ones to the
 * adapter on the main thread. Other replies delete a photo or update like and comment counts in
 * the adapter.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.variableGridRecycleView.CustomLayoutManager;
import com.lantazo.ring.profile.ui.variableGridRecycleView.GridRecycleAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.widgets.SlowScrollRecylerView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumGridActivity extends BaseToolbarActivity implements PacketListener {

    private String TAG = "AlbumGridActivity";

    private SlowScrollRecylerView recyclerView;
    private GridRecycleAdapter photoAdapter;
    private ProgressDialog loadingDialog;
    /**
     * The album to show; its id filters every image list reply.
     */
    private AlbumDTO album;
    /**
     * Maps each image id to an image already shown, and is shared with the adapter.
     * handleImageList writes it on the thread that delivers packets, while deletePhoto removes
     * from it on the main thread.
     */
    private ConcurrentHashMap<String, ImageDto> imageMap;
    private long profileId;
    /**
     * Set in onCreate from whether profileId is the user's own or a page profile, and passed with
     * every image request.
     */
    private boolean isFriendProfile;
    /**
     * Read from the intent, and used only when profileId is 0 to request the user details.
     */
    private String futId;
    public static String KEY_FUID = "fuid";
    public static String KEY_FUTID = "futid";
    public static String KEY_ALBUM = "album";
    private AlbumGridActivity self;
    private Bundle savedState;
    private Toolbar toolbar;
    private TextView titleView;
    /**
     * True only between onResume and onPause. Action 109 replies are ignored while it is false.
     */
    private boolean resumed = false;
    /**
     * Reused buffer for the images that are new in the current reply; cleared at the start of each
     * reply.
     */
    private List<ImageDto> imageList;
    private UserRoleDto roleDto = new UserRoleDto();

    /**
     * Packet actions handled in onReceivedMessage. They are registered in onCreate and removed in
     * onDestroy with the same array.
     */
    private int[] actionIds = new int[]{
            109,
            97,
            246,
            184,
            1384,
            181,
            1381,
            1183
    };

    /**
     * Requests up to count images of this album. utid is empty for the first page and the
     * adapter's paging id for later pages. Each call also resets the toolbar title to the album
     * name.
     */
    private void loadAlbumImages(int count, String utid) {
        RequestSender.sendAllAlbumImageListRequestWithUtid(isFriendProfile, profileId, count, album.getAlbId(), utid, roleDto.getRoleId());
        titleView.setText(album.getAlbn());
    }

    /**
     * Hands a batch of images to the adapter on the main thread.
     */
    private void showImages(final ArrayList<ImageDto> imageArray) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoAdapter.addItems(imageArray);
            }
        });
    }

    /**
     * Ignores replies for another album. Each image is parsed and skipped if its imgId is already
     * in imageMap or parsing gave null. Otherwise it is tagged with the reply's albId and kept
     * only if that matches this album. Example: a page with ids a, b and c, where a is already
     * shown, adds only b and c.
     */
    private void handleImageList(JSONObject jobj) {
        try {
            // Cleared first so only the new images from this reply are handed on.
            if (imageList != null) imageList.clear();
            if (jobj.getString("albId").equals(album.getAlbId())) {
                String albId;
                JSONArray imgArray = jobj.getJSONArray(ApiKeys.imageList);

                for (int i = 0; i < imgArray.length(); i++) {
                    albId = jobj.optString("albId");

                    JSONObject jsonObject = imgArray.getJSONObject(i);
                    ImageDto imageDto = FeedParser.getSingleImageObjectFromJson("pro", jsonObject, null, null);

                    if (!imageMap.containsKey(jsonObject.getString("imgId")) && imageDto != null) {
                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        imageDto.setAlbId(albId);

                        if (imageDto.getAlbumId().equals((album.getAlbId())) ) {
                            imageMap.put(jsonObject.getString("imgId"), imageDto);
                            imageList.add(imageDto);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }

        if (imageList != null && imageList.size() > 0) {
            // A copy is passed because imageList is cleared again by the next reply.
            showImages(new ArrayList<>(imageList));
        }
    }


    /**
     * Starts this screen with the given ids, album and role as intent extras, using a
     * right-to-left transition.
     */
    public static void startAlbumGridActivity(Activity activity, String fuid, long futId, AlbumDTO album, UserRoleDto roleDto) {
        Intent intent = new Intent(activity, AlbumGridActivity.class);
        intent.putExtra(KEY_FUID, fuid);
        intent.putExtra(KEY_FUTID, futId);
        intent.putExtra(KEY_ALBUM, album);
        intent.putExtra("extRoleDto", roleDto);

        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Removes the image from both the shared map and the adapter, so the same id can be added
     * again if a later reply repeats it. Synchronized on this activity.
     */
    public synchronized void deletePhoto(String imgId) {
        imageMap.remove(imgId);
        photoAdapter.deletePhoto(imgId);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_grid);
        savedState = savedInstanceState;

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setSpeed(.5f);

        // Extras are read with the keys defined in RingAlbumActivity.
        futId = getIntent().getStringExtra(RingAlbumActivity.EXTRA_FUID);
        album = getIntent().getParcelableExtra(RingAlbumActivity.EXTRA_ALBUM);
        profileId = getIntent().getLongExtra(RingAlbumActivity.EXTRA_FUTID, 0);
        roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, getIntent());

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setIndeterminateDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ringprogress));

        // Created before the adapter, which receives this same map.
        imageMap = new ConcurrentHashMap<>();
        photoAdapter = new GridRecycleAdapter(this, profileId, imageMap, roleDto);

        CustomLayoutManager layoutManager = new CustomLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(photoAdapter);

        self = this;
        // A non-zero id asks for the own or page profile, or else the friend profile, and records
        // which kind it is for later image requests. With id 0 the user details are requested by
        // futId instead, and isFriendProfile stays false.
        if (profileId != 0) {
            if (UserHelper.getInstance(App.getContext()).isMySelfOrPage(profileId)) {
                UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(profileId);
                isFriendProfile = false;
            } else {
                UserHelper.getInstance(App.getContext()).getFriendProfile(profileId);
                isFriendProfile = true;
            }
        } else {
            RequestSender.sendUserDetailsRequest(profileId, futId);
        }

        // Registered before the first image request below, so its reply can be received.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        loadingDialog.setMessage(getString(R.string.fetching_image_server));
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);

        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        titleView = toolbar.findViewById(R.id.actionbar_title);

        LinearLayout back = toolbar.findViewById(R.id.actionbar_back_selection_layout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHelper.stopAnim(AlbumGridActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);

            }
        });
        // First page: 10 images with no paging id.
        loadAlbumImages(10, "");
        resumed = false;

        // The adapter calls this when it needs more images; each call asks for the next 10 after
        // the adapter's paging id.
        photoAdapter.setLoadMoreListener(new GridRecycleAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                loadAlbumImages(10, photoAdapter.getPvtUUID());
            }
        });

    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onReceivedMessage(Packet packetAction) {
        try {
            JSONObject jsnOBJ = packetAction.getJsonObject();
            int action = packetAction.getAction();

            switch (action) {
                case 97:
                    // A failed reply only closes the loading dialog.
                    if (jsnOBJ.getBoolean(ApiKeys.success)) {
                        loadingDialog.dismiss();
                        handleImageList(jsnOBJ);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                    break;
                case 109:
                    if (jsnOBJ.getBoolean(ApiKeys.success)) {
                        // only handle the list while the activity is in the foreground
                        if (resumed) {
                            loadingDialog.dismiss();
                            handleImageList(jsnOBJ);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                    break;
                case 246:
                    if (jsnOBJ.getBoolean(ApiKeys.success)) {
                        JSONArray array = jsnOBJ.getJSONArray("imgIds");
                        // Only the first id in imgIds is deleted; optString gives an empty string
                        // if the array is empty.
                        final String imageId = array.optString(0);
                        self.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deletePhoto(imageId);
                            }
                        });
                    }
                    break;
                case 184:
                    // Like changes apply only when actT is 2. The adapter is passed true for 184
                    // and false for 1384.
                    if (jsnOBJ.getInt("actT") == 2) {
                        if (jsnOBJ.getBoolean(ApiKeys.success)) {
                            final String cntntId = jsnOBJ.getString("cntntId");
                            final int lkd = jsnOBJ.getInt("lkd");
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photoAdapter.updateUIImageLikeUnLike(cntntId, lkd, true);
                                }
                            });
                        }
                    }
                    break;
                case 1384:
                    if (jsnOBJ.getBoolean(ApiKeys.success)) {
                        final String cntntId = jsnOBJ.getString("cntntId");
                        final int lkd = jsnOBJ.getInt("lkd");
                        if (jsnOBJ.getInt("actT") == 2) {
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photoAdapter.updateUIImageLikeUnLike(cntntId, lkd, false);
                                }
                            });
                        }
                    }
                    break;
                case 1183:
                    // For comment counters the adapter is passed false for 1183 and true for 181
                    // and 1381. Replies to 1381 are applied without the actT check.
                    if (jsnOBJ.getInt("actT") == 2) {
                        if (jsnOBJ.getBoolean(ApiKeys.success)) {
                            final String cntntId = jsnOBJ.getString("cntntId");
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photoAdapter.updateUIImageCommentCounter(cntntId, false);
                                }
                            });
                        }
                    }
                    break;
                case 181:
                    if (jsnOBJ.getInt("actT") == 2) {
                        if (jsnOBJ.getBoolean(ApiKeys.success)) {
                            final String cntntId = jsnOBJ.getString("cntntId");
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photoAdapter.updateUIImageCommentCounter(cntntId, true);
                                }
                            });
                        }
                    }
                    break;
                case 1381:
                    if (jsnOBJ.getBoolean(ApiKeys.success)) {
                        final String cntntId = jsnOBJ.getString("cntntId");
                        self.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoAdapter.updateUIImageCommentCounter(cntntId, true);
                            }
                        });
                    }
                    break;
            }
        } catch (
                Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets action 109 replies update the grid again.
        resumed = true;
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }
}
