package com.lantazo.stickermarket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.callback.DetailResultCallback;
import app.callback.DetailsFragmentListener;
import app.callback.ResultCallback;
import app.sticker.download.GetStickerTask;
import app.sticker.download.StickerSequenceTask;
import app.sticker.ui.CompactStickerRowAdapter;
import app.sticker.database.StickerImageDatabase;
import app.sticker.StickerCategory;
import app.sticker.StickerCollection;
import app.sticker.StickerCounterPrefs;
import app.sticker.StickerDownloadStatus;
import app.sticker.StickerDownloader;
import app.sticker.StickerImage;
import app.sticker.StickerJobRequest;
import app.sticker.StickerParser;
import app.sticker.StickerRequest;
import app.sticker.StickerUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the sticker request tasks, the packet processor, the strip
 * adapter and its own buy button, so one instance receives results from all of them.
 */
public class SingleStickerActivity extends LocalizedActivity implements ResultCallback, PacketListener, View.OnClickListener, DetailsFragmentListener, DetailResultCallback {

    CompactStickerRowAdapter stickerAdapter;
    private ProgressDialog loadingDialog;
    StickerCategory  sticker;
    ArrayList<StickerImage> imageList;
    TextView stickerNameView;
    ScrollView scrollView;
    RelativeLayout rootLayout;
    TextView copyrightView;
    Button buyButton;
    ImageView previewImage;
    ProgressBar progressBar;
    /**
     * Read from the "Stickerfrom" extra and defaulting to 0. A value equal to FROM_COLLECTION
     * makes onCreate take the strip list from the intent, and it is forwarded as the called
     * position of the more-stickers request.
     */
    int sourceType;
    public static String STICKER_LIST_EXTRA = "sticker_list";
    public static int FROM_COLLECTION = 1;
    String categoryIdKey = "categoryId";
    int categoryId;
    int collectionId;
    /**
     * Registered in onCreate and removed in onDestroy with this same array; onLocalDataReceived
     * handles exactly these two ids.
     */
    private int[] actionIds = new int[]{
            5020, 5033};
    RecyclerView recyclerView;
    /**
     * Order here is the order of the horizontal strip. It starts empty, may be replaced by the
     * intent's list, then gets the current category and later pages merged in by category id.
     */
    ArrayList<StickerCategory> stickerList = new ArrayList<>();
    /**
     * Index in stickerList of the shown category. findCurrentPosition keeps the previous value
     * when no id matches.
     */
    int currentPosition = 0;
    int pageSize = 10;

    /**
     * Only ids are sent, so onCreate finds no "RingIdSticker" extra and takes the fetch path.
     * NEW_TASK is needed because the intent is started from the application context rather than an
     * activity.
     */
    public static void startActivity(int catId, int clId) {
        Intent intent = new Intent(App.getContext(), SingleStickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("Sticker_cat_id", catId);
        intent.putExtra("Sticker_cl_id", clId);
        App.getContext().startActivity(intent);

    }


    @Override
    public void onReceivedMessage(Packet packet) {

    }


    @Override
    public void onLocalDataReceived(int actionType, Object actionValue) {
        switch (actionType) {
            case 5020:
                if (Integer.class.isInstance(actionValue)) {
                    int categoryId = ((Integer) actionValue);
                    if (sticker != null && categoryId == sticker.getsCtId()) {
                        runOnUiThread(

                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showCompleteState();
                                    }
                                }
                        );
                    }
                }
                break;
            case 5033:
                ShareHelper.debugLog("FileDownState", "Exception 7");
                if (Integer.class.isInstance(actionValue)) {
                    ShareHelper.debugLog("FileDownState", "Exception 8");
                    int categoryId = ((Integer) actionValue);
                    if (sticker != null && categoryId == sticker.getsCtId()) {
                        ShareHelper.debugLog("FileDownState", "Exception 9");
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareHelper.debugLog("FileDownState", "Exception 10");
                                        showNotDownloadedState();
                                    }
                                }
                        );
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the category is known is covered by the sticker null checks in
        // onLocalDataReceived.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        setContentView(R.layout.frag_single_stricker);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setSelected(true);
        tv_title.setText(getString(R.string.sticker_details));

        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.back_button) {
                    SingleStickerActivity.this.finish();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_pager);
        Intent intent = getIntent();
        sourceType = intent.getIntExtra("Stickerfrom", 0);
        sticker = (StickerCategory) intent.getSerializableExtra("RingIdSticker");
        if (sticker != null) {
            init();
        } else {
            // Indeterminate and cancelable; it is dismissed in resultSucess for type 1 or in
            // onDestroy.
            loadingDialog = ProgressDialog.show(SingleStickerActivity.this, getString(R.string.loading_data),
                    getString(R.string.please_wait), true, true);
            loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
            categoryId = (int) intent.getIntExtra("Sticker_cat_id", 0);
            collectionId = (int) intent.getIntExtra("Sticker_cl_id", 0);
            // Query string built from the two ids, for example clId=3&ctId=12. Request type 1
            // makes resultSucess parse a single category from the reply.
            String focusstr = StickerUtils.getChatDownLoadStickerBaseURL() + "clId=" + collectionId + "&ctId=" + categoryId;
            new GetStickerTask()
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new StickerRequest(SingleStickerActivity.this,
                                    focusstr, 1, categoryId));
        }

        // The intent list replaces the empty default; the current category is appended to it below
        // only if it is not already fetched asynchronously.
        if (sourceType == FROM_COLLECTION) {
            stickerList = (ArrayList<StickerCategory>) intent.getSerializableExtra((STICKER_LIST_EXTRA));
        }

        // In the fetch path these same three steps run later inside resultSucess, once the
        // category exists.
        if (sticker != null) {
            stickerList.add(sticker);
            sendMoreStickerRequest();
            populateInitialList();
        }
    }


    private void showNotDownloadedState() {
        ShareHelper.debugLog("FileDownState", "Exception 11");

        buyButton.setText(StickerDownloadStatus.NOT_DOWNLOAD.toString());
        buyButton.setBackgroundResource(R.drawable.button_buy);
        buyButton.setTextColor(Color.WHITE);
    }


    @Override
    public void bringDetailsFragment(StickerCategory localSticker, ArrayList<StickerCategory> list) {
        sticker = localSticker;
        if (sticker != null) {
            init();
        }
    }

    /**
     * Linear scan comparing category ids only, used to skip duplicates when merging a fetched
     * page.
     */
    boolean containsSticker(StickerCategory ringIDSticker) {
        for (StickerCategory dbRingIDSticker : stickerList) {
            if (ringIDSticker.getsCtId() == dbRingIDSticker.getsCtId()) {
                return true;
            }
        }
        return false;
    }


    private void showCompleteState() {
        buyButton.setText(StickerDownloadStatus.COMPLETE.toString());
        buyButton.setBackgroundResource(R.drawable.remove_btn);
        buyButton.setTextColor(Color.WHITE);
    }

    private void loadDetailsImage(String url){
        // Clears the previous preview so a stale image is not shown while the new one loads.
        previewImage.setImageResource(0);
        if(progressBar.getVisibility()!=View.VISIBLE){
            progressBar.setVisibility(View.VISIBLE);
        }
        SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>(){
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                previewImage.setImageResource(0);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                ShareHelper.debugLog(SingleStickerActivity.class.getSimpleName(),"loadDetailsImage>>>");
                progressBar.setVisibility(View.GONE);
                previewImage.setImageBitmap(resource);
            }
        };


        // Glide is bound to the application context, so the load follows the application's
        // lifecycle rather than this activity's. Images are decoded as ARGB_8888 and the source
        // data is cached on disk.
        BitmapTypeRequest<String> bitmapRequestBuilder = Glide.with(App.getContext()).load(url).asBitmap();

        bitmapRequestBuilder.format(DecodeFormat.PREFER_ARGB_8888);
        bitmapRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        bitmapRequestBuilder.into(bitmapTarget);


    }

    /**
     * Called when a sticker removed from the device
     *
     * @return true to the sticker removed from the  file system and data database
     */
    private boolean removeSticker(StickerCategory sticker) {
        // The database flag is cleared first, then image rows are removed, and files are deleted
        // only when the row count is non-negative. success is true only if file removal reports
        // true; any exception leaves it false.
        boolean success = false;
        StickerImageDatabase stickerImageDatabase = StickerImageDatabase.getStickerImageDatabase();
        try {
            stickerImageDatabase.updateDownloadStatus(sticker.getsCtId(), false, SingleStickerActivity.class.getSimpleName());
            int affectedRowsCount = stickerImageDatabase.removeStickerImage(sticker, SingleStickerActivity.class.getSimpleName());
            if (affectedRowsCount >= 0) {
                success = StickerUtils.removeImagesFromPath(sticker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the 5020 notification for the screen's category is sent whether
            // or not the removal succeeded.
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, this.sticker.getsCtId());
        }
        return success;
    }

    /**
     * Sets the download status for a particular {@link StickerCategory}<br />
     * <br>When sticker is not downloaded, then call it with {@link StickerDownloadStatus#NOT_DOWNLOAD} <br>
     * When sticker is download in progress, then call it with {@link StickerDownloadStatus#IN_PROGRESS} <br>
     * When sticker is successfully downloaded, then call it with {@link StickerDownloadStatus#COMPLETE} <br>
     *
     * @param downloadStatusString a String object which would be one of three or null
     */
    private void setDownloadStatus(String downloadStatusString) {
        // Persists the status string against the current category id; the same store is read back
        // by getDownloadStatus.
        StickerUtils.setDownloadedStatus(sticker.getsCtId(), downloadStatusString);
    }


    /**
     * Theme and text colours are stored as hex without the leading '#'. For example, "FF8800"
     * becomes "#FF8800", and Color.parseColor throws IllegalArgumentException on a malformed
     * value.
     */
    private void init() {
        scrollView = (ScrollView) findViewById(R.id.scr_vw);
        progressBar = (ProgressBar)findViewById(R.id.pr_pd);
        rootLayout = (RelativeLayout) findViewById(R.id.full_layou);
        scrollView.setBackgroundColor(Color.parseColor("#" + sticker.getThmColor()));
        rootLayout.setBackgroundColor(Color.parseColor("#" + sticker.getThmColor()));
        stickerNameView = (TextView) findViewById(R.id.sticker_name_tv);
        copyrightView = (TextView) findViewById(R.id.tv_copyright);
        buyButton = (Button) findViewById(R.id.bt_buy);
        previewImage = (ImageView) findViewById(R.id.iv_pic);
        buyButton.setOnClickListener(this);
        loadSticker();
    }


    /**
     * The button label is set first from free or price state. It is then overridden when the
     * database says the category is downloaded and the status is COMPLETE. Afterwards the image
     * list is requested if online, and the preview loads from base URL + collection id + "/" +
     * category id + "/" + detail image name.
     */
    public void loadSticker() {
        stickerNameView.setTextColor(Color.parseColor("#" + sticker.getTxtColor()));
        copyrightView.setTextColor(Color.parseColor("#" + sticker.getTxtColor()));
        stickerNameView.setText(sticker.getsctName());
        stickerNameView.setSelected(true);
        copyrightView.setText(getCopyRightText());
        if (sticker.isCgNw()) {
            // New categories are marked in StickerCounterPrefs under the category id as a string.
            StickerCounterPrefs.getInstance().put(sticker.getsCtId() + "", true);
        }
        buyButton.setVisibility(View.VISIBLE);

        if (sticker.isFree()) {
            buyButton.setText(getDownloadStatus());
            if (getDownloadStatus().equals(StickerDownloadStatus.IN_PROGRESS.toString())) {
                buyButton.setBackgroundResource(R.drawable.button_already_buy);
            } else {
                buyButton.setBackgroundResource(R.drawable.button_buy);
            }
        } else {
            // The price is shown as a bare number here, while onClick prefixes "$" after a
            // removal.
            buyButton.setText(sticker.getPrz() + "");
        }


        if (StickerImageDatabase.getStickerImageDatabase().isAlreadyDownloaded(sticker)) {
            String downloadStatus = getDownloadStatus();
            if (downloadStatus.equals(StickerDownloadStatus.COMPLETE.toString())) {
                buyButton.setText(StickerDownloadStatus.COMPLETE.toString());
                buyButton.setTextColor(Color.WHITE);
                if (StickerUtils.getIsDefaultSticker(sticker.getsCtId())) {
                    // Default stickers cannot be removed, so the button is hidden; INVISIBLE keeps
                    // its layout space.
                    buyButton.setVisibility(View.INVISIBLE);
                } else {
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setBackgroundResource(R.drawable.remove_btn);
                }
            }
        }
        if (SettingsState.isOnline(SingleStickerActivity.this)) {
            new GetStickerTask()
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new StickerRequest(SingleStickerActivity.this,
                                    StickerUtils
                                            .getStickerBaseURL() + categoryIdKey + "=" + sticker.getsCtId() + StickerUtils.addTimeStamp(), 2, sticker.getsCtId()));
        }
        progressBar.setVisibility(View.VISIBLE);
     String url =   StickerUtils.getRingMarketStickersURL(SingleStickerActivity.this) + sticker.getsClId() + "/" + sticker.getsCtId() + "/" + sticker.getDtlImg();
        ShareHelper.debugLog("getRingMarketStickersURL",url);
        loadDetailsImage(url);
    }

    /**
     * The current year from the device calendar is placed between the two localized strings,
     * separated by single spaces.
     */
    public String getCopyRightText() {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        return (getString(R.string.copyright_text) + " " + currentYear + " " +
                getString(R.string.copyright_restrict_text));
    }


    @Override
    public void onClick(View v) {
        // Three cases follow. When the status is null or neither COMPLETE nor IN_PROGRESS, a
        // download starts. IN_PROGRESS does nothing, so repeated taps cannot start a second
        // download. COMPLETE removes the sticker.
        if (v.getId() == R.id.bt_buy) {
            String downloadStatus = getDownloadStatus();
            ShareHelper.debugLog("StickerDownloadPath","downloadStatus:"+downloadStatus);
            if (downloadStatus == null || (!downloadStatus.equals(StickerDownloadStatus.COMPLETE.toString()))) {
                if (downloadStatus == null || !downloadStatus.equals(StickerDownloadStatus.IN_PROGRESS.toString())) {
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, sticker.getsCtId());
                    buyButton.setText(StickerDownloadStatus.IN_PROGRESS.toString());
                    buyButton.setBackgroundResource(R.drawable.button_already_buy);
                    // The status is stored both persistently and in StickerUtils' in-memory map
                    // before downloading starts, so other screens read IN_PROGRESS at once.
                    setDownloadStatus(StickerDownloadStatus.IN_PROGRESS.toString());
                    StickerUtils.getStickerStatus().put(sticker.getsCtId(), StickerDownloadStatus.IN_PROGRESS.toString());
                    StickerDownloader downloader = new StickerDownloader(App.getContext());
                    downloader.startDownloading(sticker);
                }
            } else if (downloadStatus.equals(StickerDownloadStatus.COMPLETE.toString())) {
                boolean status = removeSticker(sticker);
                if (status) {
                    buyButton.setBackgroundResource(R.drawable.button_buy);
                    // After removal, priced categories show "$" plus the price, for example 2
                    // shows "$2"; free ones show NOT_DOWNLOAD.
                    if (sticker.getPrz() > 0) {
                        buyButton.setText("$" + sticker.getPrz());
                    } else {
                        buyButton.setText(StickerDownloadStatus.NOT_DOWNLOAD.toString());
                    }
                    setDownloadStatus(StickerDownloadStatus.NOT_DOWNLOAD.toString());
                } else {
                    // On failure the button and stored status keep their COMPLETE values.
                    Toast.makeText(App.getContext(), getResources().getString(R.string.sticker_remove_fail), Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    private String getDownloadStatus() {
        // May return null, which onClick tests for before comparing.
        return StickerUtils.getDownloadStatus(sticker.getsCtId());
    }


    /**
     * Only when online. It asks for the first page (offset 0, pageSize entries, capped by
     * homeStickerLimit) of the current category's collection. The result arrives in the
     * three-argument resultSucess through setCallBackStickerWIthSeq.
     */
    public void sendMoreStickerRequest() {
        if (SettingsState.isOnline(App.getContext())) {
         String urlString =   StickerUtils.getMoreCategoryOfaCollection(0, pageSize, StickerUtils.homeStickerLimit, sticker.getsClId());
            StickerRequest stickerRequest = new StickerRequest(null,
                    urlString, 0, -1);
            stickerRequest.setCallBackStickerWIthSeq(this);
            stickerRequest.setCalledPosition(sourceType);
            stickerRequest.setMethodType(1);
            new StickerSequenceTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    stickerRequest);
        }
    }

    @Override
    public void resultSucess(StickerJobRequest stickerRequest, int position, boolean byDrag) {
        JSONObject jObj = stickerRequest.getjObj();
        Map<String, StickerCategory> ringIDStickerList = StickerParser.parseAllSticker(jObj.toString());
        StickerCollection localMoreSticker = StickerParser.parseSpecifiqCollection(ringIDStickerList, jObj.toString(), "col");
        ShareHelper.errorLog("bringMoreColl", "Size   " + stickerRequest.getjObj().toString());
        if (stickerList != null && stickerList.size() > 0 && localMoreSticker != null) {
            ShareHelper.errorLog("bringMoreColl", "Befor Size=    " + localMoreSticker.getStickerlist().size() + "     " + stickerList.size());
            for (StickerCategory dbRingIDSticker : localMoreSticker.getStickerlist()) {
                if (!containsSticker(dbRingIDSticker)) {
                    stickerList.add(dbRingIDSticker);
                }
            }
            ShareHelper.errorLog("bringMoreColl", "After Size=    " + localMoreSticker.getStickerlist().size() + "     " + stickerList.size());

        }
        populateInitialList();
    }

    @Override
    public void resultFailure(StickerJobRequest stickerRequest) {

    }

    @Override
    public void resultSucess(StickerJobRequest stickerRequest, int tabPosition) {
        ShareHelper.debugLog(SingleStickerActivity.class.getSimpleName(), "resultSucess>>>>"+stickerRequest.getType()+": catid:"+tabPosition);
        if (stickerRequest.getType() == 1) {
            sticker = StickerParser.getRingIdStricker(stickerRequest.getjObj().toString());
            // An unparsable category leaves the screen without data, so the only dialog button
            // finishes the activity.
            if(sticker == null){
                DialogUtils.showDialogWithOneBtn(SingleStickerActivity.this,"","Problem to load data","Finish",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SingleStickerActivity.this.finish();
                    }
                },false);
            }else {
                init();
                stickerList.add(sticker);
                sendMoreStickerRequest();
                populateInitialList();
            }
            // Dismissed in both outcomes of the type 1 branch.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            JSONObject object = stickerRequest.getjObj();
            try {
                // When "sucs" is false, imageList keeps its previous value.
                if (object.getBoolean("sucs")) {

                    // A new list is created before parsing, so a JSONException partway through
                    // leaves the entries read up to that point.
                    imageList = new ArrayList<>();
                    JSONArray jsonArray = object.getJSONArray("imagesList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        StickerImage stickerImage = new StickerImage();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each entry must have integer "imId" and "sCtId" and string "imUrl", or
                        // the JSONException ends the loop.
                        stickerImage.setImId(jsonObject.getInt("imId"));
                        stickerImage.setsCtId(jsonObject.getInt("sCtId"));
                        stickerImage.setimUrl(jsonObject.getString("imUrl"));

                        imageList.add(stickerImage);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void onDestroy() {
        // Dismissing before the activity is destroyed keeps its window from being leaked.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        // After this, the processor no longer calls back into this destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * A new adapter and layout manager are created on every call, so the strip is fully rebuilt.
     * The scroll is posted so it runs after the RecyclerView has laid out the new adapter.
     */
    public void populateInitialList() {
        stickerAdapter = new CompactStickerRowAdapter(this, this, stickerList, 0, null);
        stickerAdapter.setmColumnNum(2);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(stickerAdapter);

        findCurrentPosition();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView,
                        null, currentPosition);
            }
        });
    }

    /**
     * Takes the first entry whose category id matches the shown category.
     */
    void findCurrentPosition() {
        for (int i = 0; i < stickerList.size(); i++) {
            if (stickerList.get(i).getsCtId() == sticker.getsCtId()) {
                currentPosition = i;
                break;
            }
        }
    }

    @Override
    public void resultFailure(StickerJobRequest stickerRequest, int tabPostion) {

    }
}
