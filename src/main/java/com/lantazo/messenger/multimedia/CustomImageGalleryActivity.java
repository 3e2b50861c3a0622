/*
 * Shows a three-column grid of every image on external storage, newest first, and returns the one
 * the user taps. onCreate sets up the grid and reads the picker type and friend id from the
 * intent, then loads images. MediaStore is queried on a background thread behind a progress
 * dialog, and the adapter is attached on the UI thread once the list is filled. A tap first checks
 * that the image decodes, then acts according to the picker type: 1115 sets the chat background
 * for friendId, while 1117 and 1118 return the path as the activity result.
 */
package com.lantazo.messenger.multimedia;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.photolab.CustomViews.SquareImageView;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.ChatUtils;

import java.io.File;
import java.util.ArrayList;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Displays all the images of the device's external storage.
 */

public class CustomImageGalleryActivity extends LocalizedActivity implements View.OnClickListener {
    
    /**
     * Replaced with a new list each time loadImages runs; the grid adapter is built around this
     * same list.
     */
    private ArrayList<String> imagePaths;
    private Context context;
    TextView titleText;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    
    /**
     * Both hold the MediaStore row count, including rows whose files no longer exist, so they can
     * exceed the number of grid items.
     */
    int imageCount, scannedCount;
    boolean isFromFriendChat;
    File tempFile;
    private long friendId;
    TextView doneButton;
    private ProgressDialog loadingDialog = null;
    /**
     * Read from the "clssId" extra; 1115, 1117 and 1118 are the only values that make a tap
     * produce a result.
     */
    private int pickerType;
    private Cursor cursor = null;
    
    /**
     * Dismiss loading progress dialog
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Adds to imagePaths the file path of each MediaStore image row that is non-empty and points
     * to an existing file, and returns the total row count.
     */
    private int loadImagesFromMediaStore() {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA};
        
        // Newest images first, ordered by the time they were added.
        String sortOrder = "date_added DESC";
        
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // Uri
                projection, // Projection
                null, // selection
                null, // selectionArgs
                sortOrder); // sort order
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getCount();
            
            String path;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                // Column 1 is DATA, the file path, per the projection above.
                path = cursor.getString(1);
                if (!TextUtils.isEmpty(path)) {
                    tempFile = new File(path);
                    if (tempFile.exists()) {
                        imagePaths.add(path);
                    }
                    tempFile = null;
                }
            }
            cursor.close();
        }
        
        // Returns the number of rows, not the number kept: 10 rows with 2 missing files return 10
        // while imagePaths gains 8.
        return count;
    }
    
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.gridview);
        // Three square cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        setupViews();
    }
    
    private void readIntentExtras() {
        Intent intent = getIntent();
        pickerType = intent.getIntExtra("clssId", 0);
        // Picker type 1118 skips every other extra, so friendId stays 0 for it.
        if (pickerType != 1118) {
            if (intent.hasExtra("RING_IMAGE_INDICATOR")) {
                Bundle bundle = intent.getExtras();
                String imageTakenMsg = bundle.getString("RING_IMAGE_INDICATOR");
            }
            isFromFriendChat = intent.getBooleanExtra("isComesFromFriendChat", false);
            if (isFromFriendChat) {
                friendId = intent.getLongExtra("friendId", 0);
                int timeoutValue = intent.getIntExtra("CHAT_TIMEOUT_VALUE", 0);
            }
            // friendId is read whenever the extra is present, even without the friend-chat flag.
            if (intent.hasExtra("friendId")) {
                friendId = intent.getLongExtra("friendId", 0);
            }
        }
    }
    
    /**
     * Loads the device images on a background thread and shows them in the grid.
     */
    private void loadImages() {
        showLoadingDialog();
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread; the adapter is only created or notified afterwards
                // inside runOnUiThread, once the list is complete.
                imagePaths = new ArrayList<String>();
                scannedCount = loadImagesFromMediaStore();
                imageCount = scannedCount;
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first load creates the adapter and attaches it to the grid; later
                        // loads only notify the existing adapter.
                        if (CustomImageGalleryActivity.this.adapter != null) {
                            CustomImageGalleryActivity.this.adapter.notifyDataSetChanged();
                        } else {
                            CustomImageGalleryActivity.this.adapter = new GalleryAdapter(CustomImageGalleryActivity.this.context, imagePaths);
                            CustomImageGalleryActivity.this.recyclerView.setAdapter(CustomImageGalleryActivity.this.adapter);
                        }
                        dismissLoadingDialog();
                    }
                });
            }
        };
        
        thread.start();
    }
    
    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage(getString(R.string.loading_image));
        // The dialog was just created, so this check always passes and the dialog is shown.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        
    }
    
    private void setupViews() {
        doneButton = (TextView) findViewById(R.id.edit_image_done);
        ((ImageView) findViewById(R.id.back_button)).setOnClickListener(this);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(this);
        titleText = (TextView) findViewById(com.facebook.R.id.title);
        titleText.setText(getString(R.string.pick_photo));
    }
    
    protected void doOnCreateWorks(Bundle savedInstanceState) {
        setContentView(R.layout.custom_gallery_screen_new);
        context = this;
        setupRecyclerView();
        readIntentExtras();
        loadImages();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intentPhotoEffect) {
        overridePendingTransition(R.anim.slide_in_left_activity,
                R.anim.slide_out_right_activity);
        // Any result other than RESULT_CANCELED (0) is passed on unchanged to this activity's
        // caller, and the gallery closes.
        if (resultCode != 0) {
            setResult(RESULT_OK, intentPhotoEffect);
            finish();
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreateWorks(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        ChatUtils.unbindDrawables(findViewById(R.id.customGalleryMain));
        if (cursor != null) cursor.close();
        super.onDestroy();
    }
    
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        
        ArrayList<String> items = new ArrayList<>();
        
        public GalleryAdapter(Context context, ArrayList<String> items) {
            this.items = items;
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final int viewType = holder.getItemViewType();
            final GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
            // The image view's id is set to the adapter position, and the tap handler compares
            // view ids against it to tell an image tap from other taps.
            viewHolder.image.setId(position);
            // Cells are recycled, so the checkbox and overlays are reset on every bind; in this
            // picker they stay hidden.
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            viewHolder.chatBgSelect.setVisibility(View.INVISIBLE);
            viewHolder.fakeView.setVisibility(View.GONE);
            // Glide loads a half-size thumbnail first, then the full image from the local file,
            // caching the source data on disk.
            String imagePath = "file://" + items.get(position);
            try {
                DrawableRequestBuilder request = Glide.with(App.getContext()).load(imagePath);
                request.thumbnail(.5f);
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                request.into(viewHolder.image);
            } catch (OutOfMemoryError e) {
                // Running out of memory while loading a cell closes the whole gallery; other load
                // errors are ignored and the cell stays blank.
                finish();
            } catch (Exception e) {
                
            }
            View.OnClickListener onClickListener = new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    String imagePath = items.get(position).trim();
                    // The image is decoded once at 160 size only to check that it is readable, and
                    // the bitmap is recycled right away; an unreadable file shows a toast and
                    // returns nothing.
                    Bitmap bitmap = ChatUtils.decodeFileChat(imagePath, 160, true);
                    if (bitmap == null) {
                        Toast.makeText(App.getContext(), getResources().getString(R.string.image_preview_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        bitmap.recycle();
                        if (view.getId() == viewHolder.image.getId() || view.getId() == viewHolder.chatBgSelect.getId()) {
                            if (pickerType == 1115) {
                                ChatUtils.updateChatBackground(friendId, "file://" + imagePath);
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (pickerType == 1117) {
                                Intent intent = new Intent();
                                intent.putExtra("IMAGE_PACKEET_ID", 1117);
                                intent.putExtra("imgPaths", imagePath);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (pickerType == 1118) {
                                Intent intent = new Intent();
                                intent.putExtra("imgPaths", imagePath);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
            };
            
            // All three views share one listener, but only image and selection-overlay taps pass
            // the id check.
            viewHolder.image.setOnClickListener(onClickListener);
            viewHolder.chatBgSelect.setOnClickListener(onClickListener);
            viewHolder.checkBox.setOnClickListener(onClickListener);
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.custom_image_gallery_item,
                            parent,
                            false
                    );
            return new GalleryViewHolder(view);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        private final class GalleryViewHolder extends RecyclerView.ViewHolder {
            
            public final CheckBox checkBox;
            public final SquareImageView image, fakeView;
            public final ImageView chatBgSelect;
            
            public GalleryViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
                image = (SquareImageView) itemView.findViewById(R.id.imageView1);
                chatBgSelect = (ImageView) itemView.findViewById(R.id.chat_bg_select);
                fakeView = (SquareImageView) itemView.findViewById(R.id.fake_view);
            }
            
        }
    }
    
    @Override
    protected void onPause() {
        // Dismissing here keeps the progress dialog from staying up after the activity leaves the
        // screen, where Android would report a leaked window.
        dismissLoadingDialog();
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
}
