/*
 * Dialog in which the user picks an image, uploads it, and then submits a cash-wallet purchase for
 * an invoice with the uploaded image's URL. Browse checks storage permission and opens a gallery
 * activity; its result starts ImageUploadTask, which uploads in the background, shows percent
 * progress and stores the returned URL in imageUrl, which enables Submit. Submit sends the
 * purchase request and starts a 15 second timer that gives back the buttons if no reply comes. A
 * reply packet of action 1103 ends the wait and shows either a success dialog leading to the
 * orders screen or a failure dialog. The invoice ID and message come from arguments read in
 * onViewCreated, which newInstance does not set, and the packet listener added there is removed in
 * onDismiss.
 */
package com.lantazo.wallet.accountsummary;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.messenger.multimedia.CustomImageGalleryActivity;
import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ServerUrls;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import org.json.JSONObject;

public class UploadImageFragment extends DialogFragment implements PacketListener, View.OnClickListener {

    private View rootView;
    private TextView messageText;
    private Button submitButton;
    private Button browseButton;
    private ImageView screenshotView;
    private TextView uploadProgressText;
    private ProgressBar uploadProgressBar;
    /**
     * Captured once in onCreateView; every callback that touches the UI returns early while it is
     * null.
     */
    private Activity activity;
    private ProgressBar submitProgressBar;
    /**
     * Stays 0 and dialogMessage stays null if the arguments are missing, because the exception in
     * onViewCreated is swallowed.
     */
    private long invoiceId;
    protected int[] listenedActions = new int[]{1103};
    private CountDownTimer timer;
    private String dialogMessage;
    /**
     * Empty until an upload succeeds; Submit refuses to send while it is empty.
     */
    private String imageUrl = "";
    /**
     * Set on every tick and cleared in onFinish. Because cancel() does not call onFinish, the flag
     * stays true after a plain cancel, which is why handleTimeout calls onFinish itself.
     */
    private boolean timerRunning = false;

    /**
     * Posted to the UI thread because onReceivedMessage calls it; it hides the submit spinner and
     * lets the user act again.
     */
    private void hideUploadProgress() {
        try {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitProgressBar.setVisibility(View.GONE);
                    setButtonEnabled(browseButton, true);
                    setButtonEnabled(submitButton, true);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Disabled buttons are dimmed to half opacity as well as made unclickable.
     */
    private void setButtonEnabled(Button button, boolean enabled) {
        if(enabled){
            button.setAlpha(1);
            button.setEnabled(true);
        }else{
            button.setAlpha(0.5f);
            button.setEnabled(false);
        }
    }

    private void initViews() {
        messageText = rootView.findViewById(R.id.txtview_msg);
        submitButton = rootView.findViewById(R.id.btn_submit);
        browseButton = rootView.findViewById(R.id.btn_browse);
        screenshotView = rootView.findViewById(R.id.img_view_screenshot);
        uploadProgressText = rootView.findViewById(R.id.txtview_upload_progress);
        uploadProgressBar = rootView.findViewById(R.id.uploading_image_progress);
        submitProgressBar = rootView.findViewById(R.id.submit_progressbar);
        // Submit starts disabled and is enabled only after a successful upload.
        setButtonEnabled(submitButton, false);
        // Concatenating with "" turns a null message into the text "null".
        messageText.setText("" + dialogMessage);
        browseButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Guards the purchase request for 15 seconds; onFinish restores the buttons so the user
        // can try again.
        timer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerRunning = true;
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                submitProgressBar.setVisibility(View.GONE);
                setButtonEnabled(browseButton, true);
                setButtonEnabled(submitButton, true);
            }
        };
    }

    public static UploadImageFragment newInstance() {
        UploadImageFragment fragment = new UploadImageFragment();
        return fragment;
    }

    /**
     * Offline, only a toast is shown; nothing is sent and the timer is not started.
     */
    private void submitPurchase() {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            submitProgressBar.setVisibility(View.VISIBLE);
            setButtonEnabled(browseButton, false);
            setButtonEnabled(submitButton, false);
            // Sends the invoice ID with the uploaded image URL; the answer arrives as an action
            // 1103 packet in onReceivedMessage.
            RequestSender.sendPurchaseProductUsingCashWallet(invoiceId, imageUrl);
            if (timer != null) {
                timer.start();
            }
        } else {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void openImagePicker() {
        // Without permission only the request is made and the picker is not opened in this call;
        // this class has no permission result handler, so Browse must be tapped again.
        if (!PermissionUtils.check_READ_EXTERNAL_STORAGE_Permission(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        } else {
            if (AppUtils.checkMemoryCardAvailability()) {
                Intent intent = new Intent(activity, CustomImageGalleryActivity.class);
                // The same code is put in the extras and used as request code, and
                // onActivityResult accepts only that code.
                intent.putExtra("clssId", 1118);
                startActivityForResult(intent, 1118);
                activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
            } else {
                ThrottledToast.show(activity, activity.getResources().getString(R.string.memory_card_need));
            }
        }
    }

    /**
     * Success OK opens the orders screen, dismisses this dialog and finishes the host activity.
     */
    private void showSuccessDialog(final String message) {
        if (activity == null) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener okListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyOrdersActivity.start(activity);
                            dismiss();
                            activity.finish();
                        }
                    };
                    DialogUtils.showDialogWithSingleBtnNoTitle(activity, R.layout.no_title_single_button_dialog_layout, message, activity.getString(R.string.ok), okListener, false, false);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The left button closes the dialog and the host activity; the right button's handler here is
     * empty.
     */
    private void showFailureDialog(final String message) {
        if (activity == null) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener() {
                        @Override
                        public void onLeftButtonClick(View v) {
                            dismiss();
                            activity.finish();
                        }

                        @Override
                        public void onRightButtonClick(View v) {
                        }
                    };
                    DialogUtils.showDialogWithDoubleBtn(activity, activity.getString(R.string.payment_unsccessful), message, activity.getString(R.string.cancel), activity.getString(R.string.try_other_payment), listener, false);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Calls onFinish by hand before cancel so that timerRunning is cleared and the buttons are
     * restored, which cancel alone would not do.
     */
    private void handleTimeout() {
        if (activity == null) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timer.onFinish();
                    timer.cancel();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1118) {
                // The picker returns the chosen file path under "imgPaths", and a new upload
                // starts for it.
                String pathToStorage = data.getStringExtra("imgPaths");
                new ImageUploadTask(pathToStorage).execute();
            }
        }
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.btn_submit:
                    // Submitting needs a finished upload; otherwise the user is asked to upload an
                    // image.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        submitPurchase();
                    } else {
                        Toast.makeText(App.getContext(), "Please upload an image", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_browse:
                    openImagePicker();
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        // The inflated view is kept and reused, so the window is set up (no title, centred,
        // transparent, wrap-content) only on first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_upload_image_and_submit, container, false);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // The timer is null if the dialog is dismissed before onViewCreated; the exception is
            // logged and unregistering still happens.
            timer.cancel();
        } catch (Exception e) {
            ShareHelper.printStackTrace("UploadImageFragment", e);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(listenedActions, this);
        super.onDismiss(dialog);
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject objRoot = packet.getJsonObject();
            switch (packet.getAction()) {
                case 1103:
                    boolean isSuccess = objRoot.optBoolean(ApiKeys.success);
                    String message = objRoot.optString("mg");
                    // A reply that arrives while the timer is still running stops it through
                    // handleTimeout, so onFinish does not run a second time later.
                    if (timerRunning) {
                        handleTimeout();
                    }
                    hideUploadProgress();
                    if (isSuccess) {
                        showSuccessDialog(message);
                    } else {
                        showFailureDialog(message);
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            ShareHelper.errorLog("UploadImageFragment", " " + e.toString());
        }
    }

    @Override
    public void onResume() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Re-applies wrap-content sizing each time the dialog resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with the removal in onDismiss.
        PacketQueueProcessor.getInstance().addActionReceiveListener(listenedActions, this);
        Bundle bundle = getArguments();
        try {
            invoiceId = bundle.getLong("invoice_id");
            dialogMessage = bundle.getString("dialog_msg_txt");
        } catch (Exception e) {

        }
        initViews();
    }

    /**
     * Runs the upload off the UI thread; onPreExecute, onProgressUpdate and onPostExecute run on
     * the UI thread, where they update the views.
     */
    private class ImageUploadTask extends AsyncTask<String, Integer, String> {
        private String pathToStorage;
        private String mUploadedUrl;

        @Override
        protected void onPreExecute() {
            // Both buttons are locked while uploading, so a second upload or a submit cannot start
            // meanwhile.
            setButtonEnabled(submitButton, false);
            setButtonEnabled(browseButton, false);
            uploadProgressText.setText("Uploading... ");
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressText.setVisibility(View.VISIBLE);
        }

        private ImageUploadTask(String pathToStorage) {
            this.pathToStorage = pathToStorage;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ShareHelper.debugLog("UploadImageFragment", "pathToStorage :" + pathToStorage);
                // Each progress callback is forwarded through publishProgress to onProgressUpdate;
                // if the upload throws, mUploadedUrl stays null and the failure toast follows.
                mUploadedUrl = ImageUploaderService.uploadSingleImage(activity, pathToStorage, new UploadProgressListener() {
                    @Override
                    public void onUploadProgress(int progress) {
                        publishProgress(progress);
                        ShareHelper.debugLog("UploadImageFragment", "progress % :" + progress);
                    }

                });
            } catch (Exception e) {
                ShareHelper.printStackTrace("UploadImageFragment", e);
            }
            return mUploadedUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            ShareHelper.debugLog("UploadImageFragment", "mUploadedUrl :" + mUploadedUrl);
            try {
                // Nothing is updated if no activity was captured.
                if (activity == null) {
                    return;
                }
                setButtonEnabled(browseButton, true);
                uploadProgressText.setVisibility(View.GONE);
                uploadProgressBar.setVisibility(View.GONE);
                // Only a non-empty URL counts as success; the image is shown from the image server
                // base URL plus the returned path, and Browse is relabelled for editing.
                if (mUploadedUrl != null && mUploadedUrl.length() != 0) {
                    imageUrl = result;
                    MediaHelper.setImage(activity, screenshotView, ServerUrls.getImageServerBaseUrl() + mUploadedUrl, R.color.gray);
                    browseButton.setText("" + activity.getString(R.string.edit));
                    ShareHelper.debugLog("UploadImageFragment", result);
                    Toast.makeText(App.getContext(), "Upload Successful", Toast.LENGTH_SHORT).show();
                    setButtonEnabled(submitButton, true);
                } else {
                    Toast.makeText(App.getContext(), "Upload failed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // Example: a progress value of 42 shows "Uploading... 42%".
                uploadProgressText.setText("Uploading... " + values[0] + "%");
            } catch (Exception e) {
            }
        }


    }

}
