/*
 * Shows the signed-in user's name, id and a QR code built from their user identity, and offers
 * saving or sharing that QR image, scanning a code, or inviting friends. onCreate binds the action
 * bar and views, loadProfile fills qrContent from the profile, and a background task then encodes
 * qrContent into qrBitmap and displays it. qrBitmap is shared state: the save and share actions
 * read it, and it stays null until encoding succeeds. The call order matters, because encoding
 * before loadProfile would encode the empty default.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.invite.InviteFriendsBannerActivityNew;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatUtils;
import app.friends.UserHelper;

import java.io.File;
import java.io.FileOutputStream;

public class MyCodeActivity extends LocalizedActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleText, fullNameText, ringIdText;
    String logTag = MyCodeActivity.class.getName();
    private ProfileImageView profileImageView;
    private Bitmap qrBitmap;
    ImageView barcodeImageView;
    private ProgressBar progressBar;
    /**
     * Stays empty unless loadProfile finds a formatted id, so the QR task encodes whatever this
     * holds when it runs.
     */
    String qrContent = "";
    Button scanButton;
    private ConstraintLayout inviteFriendLayout;
    private ConstraintLayout photoSaveLayout;
    private ConstraintLayout sendToLayout;


    private void initActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.my_code));
    }

    private void initViews() {
        profileImageView = (ProfileImageView) findViewById(R.id.profileImage);
        barcodeImageView = (ImageView) findViewById(R.id.barcode_iv);
        fullNameText = (TextView) findViewById(R.id.profile_full_name);
        ringIdText = (TextView) findViewById(R.id.ring_id);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        scanButton = (Button) findViewById(R.id.scan_code);
        inviteFriendLayout = (ConstraintLayout) findViewById(R.id.invite_friend_layout);
        photoSaveLayout = (ConstraintLayout) findViewById(R.id.menu_photo_save_layout);
        sendToLayout = (ConstraintLayout) findViewById(R.id.menu_send_to_layout);
        loadProfile();
        scanButton.setOnClickListener(this);
        inviteFriendLayout.setOnClickListener(this);
        sendToLayout.setOnClickListener(this);
        photoSaveLayout.setOnClickListener(this);

    }

    /**
     * When UserHelper returns no profile, the name, id text and qrContent are all left at their
     * defaults.
     */
    private void loadProfile() {
        Profile profile = UserHelper.getInstance(MyCodeActivity.this).getUserProfile();
        if (profile != null) {

            ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(App.getContext()), profileImageView, profile.getImagePath(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
            String formattedUserId = Profile.getNonProfileFormatedUid(profile.getUserIdentity());

            // Concatenation with an empty string turns the name into a String value before it
            // reaches the view.
            String fullname = "" + profile.getFullName();
            fullNameText.setText(fullname);
            // The visible id uses the spaced format while the QR payload uses the unspaced one,
            // and both are set only when a formatted id exists.
            if (formattedUserId != null) {
                ringIdText.setText(getString(R.string.profileIDWithRingId, formattedUserId));
                qrContent  = Profile.getNonProfileFormatedUidWithOutSpace(profile.getUserIdentity());

            }

        }
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MyCodeActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Each call starts a new task; encoding runs off the UI thread.
     */
    void generateQrCode() {
        QrCodeTask qrCodeTask = new QrCodeTask();
        qrCodeTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data for request code 1131 opens a chat, passing the current
        // user's table id; every result is logged.
        if (resultCode == RESULT_OK && data != null && requestCode == 1131) {
            ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
        }
        ShareHelper.debugLog(logTag, " requestCode IS " + requestCode);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.invite_friend_layout:
                startActivity(new Intent(this, InviteFriendsBannerActivityNew.class));
                break;

            case R.id.actionbar_back_selectionIV:
                this.finish();
                break;
            case R.id.menu_photo_save_layout:
                // Passes qrBitmap as it is now, which is still null if encoding has not finished
                // or failed.
                FeedActions.saveImageInGallaryFromBitmap(logTag, this, qrBitmap);
                break;
            case R.id.scan_code:
                BarcodeScanningActivity.start(this, ProductScreenType.PROFILE, false);
                break;
            case R.id.menu_send_to_layout:
                try {

                    // With no QR bitmap, sharing does nothing.
                    if (qrBitmap != null) {
                        // Millisecond-timestamp names give each share its own file, so repeated
                        // shares do not overwrite one another.
                        String imageName = System.currentTimeMillis() + ".jpg";
                        File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageName);
                        FileOutputStream stream = new FileOutputStream(imagePath);
                        // The finally closes the stream even when compress or flush throws; that
                        // exception reaches the outer catch and no share intent is sent.
                        try {
                            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                        } finally {
                            stream.close();
                        }
                        Intent s = new Intent(Intent.ACTION_SEND);
                        s.setType("image/*");
                        s.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        s.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        s.putExtra(Intent.EXTRA_TITLE, "Image sent via " + getResources().getString(R.string.app_name));
                        // From Android N, passing file URIs to other apps raises
                        // FileUriExposedException, so a content URI from this FileProvider
                        // authority is used there and a plain file URI only on older versions.
                        s.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(MyCodeActivity.this, "com.lantazo.ringagent.provider", imagePath) : Uri.fromFile(imagePath));
                        s.putExtra(Intent.EXTRA_TEXT, "Image sent via " + getResources().getString(R.string.app_name));

                        s.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        s.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(s, "Share this image"));
                    }
                } catch (Exception c) {
                    c.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before generateQrCode, because the task's callbacks use progressBar
        // and barcodeImageView.
        setContentView(R.layout.activity_my_code);
        initActionBar();
        initViews();
        generateQrCode();
    }


    /**
     * Runs in three steps: show the progress bar on the UI thread, encode in the background, then
     * hide the progress bar and show the result.
     */
    private class QrCodeTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // Width and height both come from the same 200dp conversion, so the QR image is
                // square at any screen density.
                qrBitmap = barcodeEncoder.encodeBitmap(qrContent, BarcodeFormat.QR_CODE, ShareHelper.dpToPx(MyCodeActivity.this, 200), ShareHelper.dpToPx(MyCodeActivity.this, 200));
            } catch (Exception e) {
                // no code is shown when encoding fails
            }
            // The result travels through the qrBitmap field instead of the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // A null bitmap means encoding failed; the progress bar is hidden anyway and
                    // the image view keeps its previous content.
                    if (qrBitmap != null) {
                        barcodeImageView.setImageBitmap(qrBitmap);
                    }

                }
            });
        }
    }
}
