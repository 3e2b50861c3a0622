/*
 * Runs a camera barcode scanner and routes each decoded code by the scan type read from the
 * launching intent. Buyer and product lookups go through repositories whose callbacks land back
 * here. Profile, ring-ID, cart and wishlist scans either open a profile or return the code as the
 * activity result. A one-minute tick pauses the preview and offers a dialog for typing the code by
 * hand, but only while resultHandled and requestInProgress are both false; cancelling that dialog
 * resumes scanning.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.CustomerType;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.repository.ProductRepository;
import com.lantazo.ringMarketPlace.repository.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;

import app.friends.UserHelper;
import actions.PacketListener;

import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class BarcodeScanningActivity extends LocalizedActivity implements
        ZXingScannerView.ResultHandler, ProductRepository.ProductInfoCallback, TickObserver, com.lantazo.ringMarketPlace.basket.ProductRepository.ProductDetailsCallback, PacketListener {

    private static String TAG = "BarcodeScanningActivity";
    private ProgressBar progressBar;

    /**
     * Intent keys shared with the launching screens: whether the caller expects a result, the
     * product list for the buyer flow, the scan mode, and the raw code returned for cart and
     * wishlist scans.
     */
    public static String EXTRA_FROM_SCANNED_PRODUCTS = "from_scanned_products";
    public static String EXTRA_SCANNED_PRODUCTS = "scanned_products";
    public static String EXTRA_SCAN_TYPE = "scan_type";
    public static String EXTRA_SCAN_INFO = "scan_info";

    public static int REQUEST_CODE_SCAN = 1015;
    /**
     * Key under which the scanned code is returned when the scan type is READ_RINGID.
     */
    public static String EXTRA_USER_RINGID = "extra_info_user_ringid";

    private ZXingScannerView scannerView;
    /**
     * Indices into ZXingScannerView.ALL_FORMATS. Null or empty means every format; setupFormats
     * fills the list in that case.
     */
    private ArrayList<Integer> formatIndices;
    private ProductScreenType scanType;
    /**
     * Set once a non-empty code is decoded and cleared only by setScanningEnabled(true). While
     * set, onTick will not open the manual-entry dialog.
     */
    private boolean resultHandled = false;
    private boolean returnsResult = false;
    /**
     * Set just before a repository request and cleared by each success or error callback, so the
     * manual-entry dialog cannot appear while a lookup is pending.
     */
    private boolean requestInProgress = false;
    /**
     * Product list from EXTRA_SCANNED_PRODUCTS, forwarded with the buyer profile after a
     * successful buyer lookup. It is null when the screen was started without that extra.
     */
    ArrayList<ProductDto> scannedProducts;

    /**
     * Action codes handed to both repository constructors on every request.
     */
    private int[] actions = {
            4123,
            204,
            4124
    };

    /**
     * Releases the preview and camera before finishing so the scanner does not keep the camera
     * open while the activity closes.
     */
    private void finishScanning() {
        stopCamera();
        finish();
    }

    /**
     * Shared by camera results and the manual-entry dialog. The BUYER branch and the fallback
     * branch start an asynchronous lookup and leave the activity open until a callback arrives;
     * every other branch finishes at once.
     */
    private void handleScannedCode(String code) {
        if (scanType == ProductScreenType.BUYER) {
            requestBuyerInfo(code);
        } else if (scanType == ProductScreenType.PROFILE) {
            Toast.makeText(BarcodeScanningActivity.this, getText(R.string.profile_opening), Toast.LENGTH_SHORT).show();
            ProfileLauncher.startMainProfile(BarcodeScanningActivity.this, 0L, code);
            finishScanning();
        } else if (scanType == ProductScreenType.READ_RINGID) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_USER_RINGID, code);
            setResult(Activity.RESULT_OK, intent);
            finishScanning();
        } else if (scanType == ProductScreenType.ADD_TO_CART) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SCAN_INFO, code);
            setResult(Activity.RESULT_OK, intent);
            finishScanning();
        } else if (scanType == ProductScreenType.ADD_TO_WISHLIST) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SCAN_INFO, code);
            setResult(Activity.RESULT_OK, intent);
            finishScanning();
        } else {
            // Any other type goes here, including AGENT_PRODUCTS, PRODUCT_DETAIL and a null
            // scanType when no scan-type extra was given. The code is looked up as a product
            // barcode.
            requestProductDetails(code);
        }

    }

    /**
     * Override 'ZXingScannerView.ResultHandler' method
     *
     * @param result The codescanner result
     */
    @Override
    public void handleResult(Result result) {
        try {
            // Null results and results with empty text are ignored, so the flags and the tick stay
            // as they were.
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                // The flag is set and the tick observer removed before dispatching, so the
                // manual-entry dialog cannot pop up while the scanned code is being handled.
                resultHandled = true;
                TickScheduler.removeObserver(this);
                handleScannedCode(result.getText());
                scannerView.stopCameraPreview();
            }
        } catch (Exception e) {

        }
    }

    /**
     * retrieve required data from {@link Intent} object
     */
    void setupFromIntent() {

        // This stays null if the caller passed no scan type, which sends every scan to the product
        // lookup branch.
        scanType = (ProductScreenType) getIntent().getSerializableExtra(EXTRA_SCAN_TYPE);
        setupFormats();
        initProgressBar();
    }

    /**
     * On API 23 and above, this returns true only when both camera and read-storage permission are
     * held. Otherwise it asks for permissions with request code 124 and returns false, so onResume
     * skips starting the camera; the answer arrives in onRequestPermissionsResult.
     */
    public boolean isCameraPermTaken() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true;
            else {
                int permission_code = 124;
                // Camera and read-storage come first in this array, which is the order
                // onRequestPermissionsResult relies on when it reads grant indices 0 and 1.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permission_code);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanning);
        scannerView = findViewById(R.id.scanner_view);
        scannerView.setLaserColor(getResources().getColor(R.color.white));
        scannerView.setLaserEnabled(true);
        scannerView.setBorderColor(getResources().getColor(R.color.white));
        // Decides whether an AGENT_PRODUCTS lookup hands the product back as a result or launches
        // ScannedProductsActivity.
        returnsResult = getIntent().getBooleanExtra(EXTRA_FROM_SCANNED_PRODUCTS, false);
        scannedProducts = (ArrayList<ProductDto>) getIntent().getSerializableExtra(EXTRA_SCANNED_PRODUCTS);
        // Must run after setContentView and after scannerView is assigned. setupFormats only
        // applies the formats when scannerView is non-null, and initProgressBar looks up its view
        // in the layout.
        setupFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TickScheduler.isStarted(this))
            TickScheduler.removeObserver(this);
    }

    /**
     * May be called off the UI thread, so the flag is cleared at once while the view work is
     * posted to the UI thread.
     */
    @Override
    public void onError(MarketException error) {
        requestInProgress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // Only reason code 304 shows a message and closes the scanner. Any other error
                // hides the progress bar, leaves the screen open and resumes scanning.
                if (error.getServerReasonCode() == 304) {
                    Toast.makeText(BarcodeScanningActivity.this, getString(R.string.invalid_product), Toast.LENGTH_SHORT).show();
                    finishScanning();
                } else {
                    setScanningEnabled(true);
                }
            }
        });
    }

    /**
     * Override 'Activity' method
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause; onResume checks permission again before
        // restarting it.
        scannerView.stopCamera();
    }


    /**
     * For actions 4124 or 4140 with a true success key, this sets scanType from "utype". The
     * seller value gives AGENT_PRODUCTS and any other value, or a missing one (read as 0), gives
     * PRODUCT_DETAIL. That choice decides how a later product callback routes.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            if (action == 4124 || action == 4140) {
                if (jsonObject.getBoolean(ApiKeys.KEY_SUCCESS)) {
                    scanType = jsonObject.optInt("utype", 0) == CustomerType.RINGID_SELLER.getValue() ? ProductScreenType.AGENT_PRODUCTS : ProductScreenType.PRODUCT_DETAIL;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Override 'Activity' method
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 124) {
            int camera_per_index = 0;
            int storage_per_index = 1;
            // The screen closes only when at least two results came back and either camera or
            // read-storage was denied. A shorter or empty array changes nothing here, and the next
            // onResume checks again.
            if (grantResults != null && grantResults.length > 1 && (grantResults[camera_per_index] != PackageManager.PERMISSION_GRANTED || grantResults[storage_per_index] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, getString(R.string.storage_and_camera_permi_denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera is restarted.
        scannerView.setResultHandler(this);
        if (isCameraPermTaken()) {
            scannerView.startCamera();
            // The tick starts together with the camera, so the one-minute manual-entry timer runs
            // from the moment scanning begins.
            TickScheduler.start(this);
        }
    }

    @Override
    public void onSuccessBuyerInfo(Profile buyerInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        requestInProgress = false;
        if (buyerInfo != null) {
            BuyerProductDetailsActivity.startActivity(BarcodeScanningActivity.this, scannedProducts, buyerInfo);
            // Tells the caller the buyer flow succeeded; the data goes to the new screen, not into
            // the result.
            setResult(Activity.RESULT_OK, null);
            finishScanning();
        }
    }

    @Override
    public void onSuccessProductDetails(ProductDetailsDto productInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        requestInProgress = false;
        if (productInfo != null) {
            // AGENT_PRODUCTS, which can be set by onReceivedMessage, either returns the product
            // when returnsResult is true or opens the scanned-products list. Any other type opens
            // the detail screen, which accepts the DTO as a ProductDto.
            if (scanType == ProductScreenType.AGENT_PRODUCTS) {
                if (returnsResult) {
                    Intent intent = new Intent();
                    intent.putExtra(ScannedProductsActivity.EXTRA_KEY, productInfo);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    ScannedProductsActivity.startActivity(this, productInfo);
                }
            } else {
                openProductDetails(productInfo);
            }
            finishScanning();
        }
    }

    @Override
    public void onSuccessProductInfo(ProductDto productInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        requestInProgress = false;
        if (productInfo != null) {
            if (scanType == ProductScreenType.AGENT_PRODUCTS) {
                if (returnsResult) {
                    Intent intent = new Intent();
                    intent.putExtra(ScannedProductsActivity.EXTRA_KEY, productInfo);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    ScannedProductsActivity.startActivity(this, productInfo);
                }
            } else {
                openProductDetails(productInfo);
            }
            finishScanning();
        }
    }

    @Override
    public void onTick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!resultHandled && !requestInProgress) {
                    setScanningEnabled(false);
                    showManualEntryDialog();
                }
            }
        });
    }

    /**
     * Example: with formatIndices null and ALL_FORMATS holding N entries, the indices become 0 to
     * N-1 and every format is enabled. Only this method assigns formatIndices in this class.
     */
    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if (formatIndices == null || formatIndices.isEmpty()) {
            formatIndices = new ArrayList<Integer>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                formatIndices.add(i);
            }
        }

        for (int index : formatIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if (scannerView != null) {
            scannerView.setFormats(formats);
        }
    }

    private void requestBuyerInfo(String buyerIdentity) {
        progressBar.setVisibility(View.VISIBLE);
        // A new repository is built for each request; the reply comes back through
        // onSuccessBuyerInfo or onError.
        ProductRepositoryImpl productRepository = new ProductRepositoryImpl(actions);
        requestInProgress = true;
        // The scanned identity is prefixed with the literal "21" before it is passed to the
        // lookup.
        productRepository.getBuyerInfo("21" + buyerIdentity, this);
    }

    private void requestProductDetails(String barcode) {
        progressBar.setVisibility(View.VISIBLE);
        requestInProgress = true;
        com.lantazo.ringMarketPlace.basket.ProductRepositoryImpl productDetailsRepository = new com.lantazo.ringMarketPlace.basket.ProductRepositoryImpl(actions);

        // Uses the default page's user table id when the user has any page, otherwise 0.
        long userTableId = 0;
        if (UserHelper.getInstance(this).getPageHelper().isAnyPageExist()) {
            userTableId = UserHelper.getInstance(this).getPageHelper().getDefaultPage().getUserTableId();
        }
        // The reply arrives in onSuccessProductDetails or onError.
        productDetailsRepository.getProductDetails(barcode, userTableId, false, this);
    }

    /**
     * Enabling clears resultHandled, restarts the tick and resumes decoding with this handler.
     * Disabling removes the observer and stops only the preview, leaving the camera open. Used by
     * the error path, the tick and dialog cancellation.
     */
    private void setScanningEnabled(boolean enable) {
        if (enable) {
            resultHandled = false;
            TickScheduler.start(this);
            scannerView.resumeCameraPreview(this);
        } else {
            TickScheduler.removeObserver(this);
            scannerView.stopCameraPreview();
        }
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public long getInterval() {
        // 60 * 1000 = 60,000 ms, so the manual-entry dialog can appear once a minute.
        return 60 * 1000;
    }

    @Override
    public void onLocalDataReceived(int type, Object data) {

    }

    /**
     * The title asks for a user identity in BUYER and PROFILE modes and for a product barcode
     * otherwise. Empty input shows a toast and keeps the dialog open.
     */
    private void showManualEntryDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.marketplace_barcode_scanner_dialog_box);
            dialog.setCancelable(true);
            TextView titleTv = dialog.findViewById(R.id.product_id_tv);
            if (scanType == ProductScreenType.BUYER || scanType == ProductScreenType.PROFILE)
                titleTv.setText(R.string.user_identiy_barcode_scan);
            else titleTv.setText(R.string.product_barcode_scan);
            View barcodeScanBtn = dialog.findViewById(R.id.barcode_scan);
            final EditText barcodeET = dialog.findViewById(R.id.barcode);
            barcodeScanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String barcode = barcodeET.getText().toString();
                    if (!TextUtils.isEmpty(barcode)) {
                        handleScannedCode(barcode);
                        // dismiss() does not fire the cancel listener, so scanning stays paused
                        // while the typed code is handled.
                        dialog.dismiss();
                    } else {
                        Toast.makeText(BarcodeScanningActivity.this, getResources().getString(R.string.barcode_enter_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cancelling by the back key or a touch outside the dialog resumes the preview and the
            // tick.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    setScanningEnabled(true);
                }
            });
            dialog.show();

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Stops the camera, opens the product detail screen for the DTO and closes the scanner.
     */
    private void openProductDetails(ProductDto productDto) {
        stopCamera();
        MarketProductDetailsActivity.start(this, productDto);
        finishScanning();
    }

    private void stopCamera() {
        scannerView.stopCameraPreview();
        scannerView.stopCamera();
    }

    /**
     * Uses request code 1001 when the caller comes from the scanned-products screen and 0
     * otherwise.
     */
    public static void start(Activity context, ProductScreenType scanType, boolean fromScannedProducts) {
        Intent intent = new Intent(context, BarcodeScanningActivity.class);
        intent.putExtra(EXTRA_FROM_SCANNED_PRODUCTS, fromScannedProducts);
        intent.putExtra(EXTRA_SCAN_TYPE, scanType);
        ActivityHelper.startAnim(context, intent, fromScannedProducts ? 1001 : 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Used by the buyer flow. EXTRA_FROM_SCANNED_PRODUCTS is not set here, so returnsResult reads
     * as false.
     */
    public static void start(Activity context, ProductScreenType scanType, ArrayList<ProductDto> intentProductList) {
        Intent intent = new Intent(context, BarcodeScanningActivity.class);
        intent.putExtra(EXTRA_SCANNED_PRODUCTS, intentProductList);
        intent.putExtra(EXTRA_SCAN_TYPE, scanType);
        ActivityHelper.startAnim(context, intent, MarketUtils.defaultRequestCode, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Same as start, but the caller picks the request code that onActivityResult will receive.
     */
    public static void startWithRequestCode(Activity context, ProductScreenType scanType, boolean fromScannedProducts, int requestCode) {
        Intent intent = new Intent(context, BarcodeScanningActivity.class);
        intent.putExtra(EXTRA_FROM_SCANNED_PRODUCTS, fromScannedProducts);
        intent.putExtra(EXTRA_SCAN_TYPE, scanType);
        ActivityHelper.startAnim(context, intent, requestCode, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }
}
