/*
 * Lets the user pick a gift product, check it against the coin balance and send it to a receiver,
 * then confirm the send and optionally open a chat. The activity registers as a packet listener
 * for three server actions. Wallet info replies fill the coin balances, bundle list replies fill a
 * sorted bundle list, and gift replies finish a send. A send stores the returned client packet id
 * in pendingRequestId and starts a countdown timer. Only a reply carrying that id is acted on, and
 * the id is cleared on reply, timeout or loss of connection. Mobile or OTP verification is checked
 * at start, and a failed or cancelled verification closes the screen.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.ui.ChatTarget;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.messages.Packet;

import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.recent.ChatForwardActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.accountsummary.DonationBundleDialog;
import com.lantazo.wallet.adapter.GiftProductAdapter;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.ExchangeBundle;
import com.lantazo.wallet.request.WalletRequests;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiveGiftActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, DonationBundleDialog.DonationBundleListener, GiftProductAdapter.GiftSelectionListener {

    private ImageView backIcon;

    private TextView titleText;
    private TextView sendGiftButton;

    private TextView myCoinText;
    private TextView giftCoinText;
    private RecyclerView giftRecyclerView;

    private GiftProductAdapter giftAdapter;

    /**
     * Launch mode from the "ext_work_id" extra: 0 from startActivity, 1 from
     * startActivityForResult, 2 from startActivityWithoutUserId; it decides what the success
     * dialog's button does.
     */
    private int actionType = 0;
    /**
     * Zero means no receiver is chosen yet, so the send button opens the forward picker instead of
     * sending.
     */
    private long receiverId = 0;
    /**
     * Chat partner for the gift message; when it is still 0 on a successful send it falls back to
     * receiverId.
     */
    private long forwardUserId = 0;
    private long myCoins = 0;
    /**
     * Total coins from the wallet info reply; every "not enough coin" check compares prices and
     * bundle amounts against this value.
     */
    private long availableCoins = 0;
    private long giftCoinValue = 0;
    private String receiverName = "";

    /**
     * Set only by a successful wallet info reply (1026), not by the bundle reply; requestData
     * skips the wallet request once it is true, and showBundleList needs it together with a
     * non-null bundleList.
     */
    private boolean bundlesLoaded = false;
    /**
     * Remembers that the user asked for the bundle dialog before data was ready, so addBundles can
     * reopen it once bundles arrive.
     */
    private boolean pendingBundleRequest = false;

    private CountDownTimer countDownTimer;
    /**
     * Client packet id of the gift request in flight; empty means none. While it is non-empty, new
     * sends, gift selection changes and the bundle dialog are blocked, and gift replies with other
     * ids are ignored.
     */
    private String pendingRequestId = "";
    private ArrayList<ExchangeBundle> bundleList;
    private ExchangeBundle selectedBundle;
    private LiveGiftProductDTO selectedGift;


    /**
     * Mode 0: receiver known, started normally, so a successful send only shows the confirmation
     * dialog.
     */
    public static void startActivity(Activity activity, long receiverId, String receiverName) {
        Intent intent = new Intent(activity, GiveGiftActivity.class);
        intent.putExtra("ext_work_id", 0);
        intent.putExtra(ProfileLauncher.KEY_FRIEND_ID, receiverId);
        intent.putExtra(ProfileLauncher.KEY_FND_NAME, receiverName);
        activity.startActivity(intent);
    }

    /**
     * Mode 1: the caller gets RESULT_OK after a successful send, and the gift chat message goes to
     * forwardUserId rather than the receiver.
     */
    public static void startActivityForResult(Activity activity, long forwardUserId, long receiverId, String receiverName, int requestCode) {
        Intent intent = new Intent(activity, GiveGiftActivity.class);
        intent.putExtra("ext_work_id", 1);
        intent.putExtra(ProfileLauncher.KEY_FRIEND_ID, receiverId);
        intent.putExtra(ProfileLauncher.KEY_PAGE_FUT_ID, forwardUserId);
        intent.putExtra(ProfileLauncher.KEY_FND_NAME, receiverName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Mode 2: no receiver extra, so receiverId stays 0 and the first send tap opens the forward
     * picker.
     */
    public static void startActivityWithoutUserId(Activity activity) {
        Intent intent = new Intent(activity, GiveGiftActivity.class);
        intent.putExtra("ext_work_id", 2);
        activity.startActivity(intent);
    }

    /**
     * Actions this screen listens for; the same array is used to unregister in onDestroy.
     */
    private int[] actionIds = new int[]{
            1026,
            1087,
            1040
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_gift);
        readIntentExtras();
        // The listener is registered before requestData sends anything, so early replies are not
        // missed; bindViews also runs before requestData because loadOfflineGifts and the reply
        // handlers use the adapter and text views.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        bindActionBar();
        bindViews();
        requestData();
        checkVerification();
    }

    private void bindActionBar() {

        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = ((TextView) findViewById(R.id.actionbar_title));
        titleText.setText(R.string.send_gift_title);
        sendGiftButton = findViewById(R.id.send_gift_button);
        sendGiftButton.setOnClickListener(this);
    }

    private void bindViews() {

        myCoinText = findViewById(R.id.my_coin_tv);
        giftCoinText = findViewById(R.id.gift_coin_tv);
        giftRecyclerView = findViewById(R.id.give_gift_recycler_view);
        GridLayoutManager productList = new GridLayoutManager(this, 3);
        giftRecyclerView.setLayoutManager(productList);
        giftAdapter = new GiftProductAdapter(this, this);
        giftRecyclerView.setAdapter(giftAdapter);
        // Clears the pending gift request when no response arrives in time or the connection drops.
        countDownTimer = new CountDownTimer(15 * 1000, 5 * 1000) {
            @Override
            public void onTick(long l) {
                // Checked every 5 s of the 15 s window; going offline clears the id and stops the
                // timer, so the user can retry at once instead of waiting out the window.
                if (!NetworkUtils.isConnectedToInternet(GiveGiftActivity.this)) {
                    pendingRequestId = "";
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // After 15 s without a reply the id is cleared; a reply that arrives later no
                // longer matches and is ignored.
                pendingRequestId = "";
            }
        };
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject data = packet.getJsonObject();
            boolean status = data.optBoolean(ApiKeys.success, false);
            switch (packet.getAction()) {
                case 1040:
                    // Ignores gift replies that do not belong to the request started here,
                    // including late ones after a timeout cleared the id.
                    if (packet.getClientPacketID().equals(pendingRequestId)) {
                        if (status) {
                            if (data.has(ApiKeys.information)) {
                                JSONObject info = data.optJSONObject(ApiKeys.information);
                                myCoins = info.optLong(ApiKeys.myCoin, 0);
                                // Example: opened through startActivity with receiver 42,
                                // forwardUserId is 0, so the chat message goes to 42; in mode 1 it
                                // goes to the forward user instead.
                                if (forwardUserId == 0) {
                                    forwardUserId = receiverId;
                                }
                                // Runs on the delivering thread before the UI runnable, while
                                // selectedGift is still set; resetSelection later clears it on the
                                // main thread.
                                ChatUtils.sendGiftMessageToServer(selectedGift.getProductTypeId(), selectedGift.getProductName(), selectedGift.getPriceCoinQuantity(), forwardUserId, UserHelper.getInstance(App.getContext()).getUserTableId());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDownTimer.cancel();
                                        myCoinText.setText(myCoins + "");
                                        giftCoinText.setText(giftCoinValue + "");
                                        // The button's action depends on actionType: mode 1
                                        // returns RESULT_OK and closes, mode 2 opens the chat with
                                        // forwardUserId and closes, and mode 0 does neither.
                                        WalletUtils.showSendGiftConfirmationDialog(GiveGiftActivity.this, selectedGift, receiverName, receiverId, 2, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (actionType == 1) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                } else if(actionType == 2){
                                                    ChatLauncher.startSingleFriendChatActivity(GiveGiftActivity.this, forwardUserId, receiverName, false, false, UserHelper.getInstance(App.getContext()).getUserTableId());
                                                    finish();
                                                }
                                            }
                                        });
                                        // Clears the pending id and selection after the dialog has
                                        // already taken the gift, so the user can send another
                                        // gift.
                                        resetSelection();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int rc = data.optInt("rc", 0);
                                    String message = data.optString("mg");
                                    // Code 120 gets the dedicated not-enough-coin alert with the
                                    // current balance; any other failure shows the server's
                                    // message in a plain dialog.
                                    if (rc == 120) {
                                        LiveDialogs.getNotEnoughCoinAlert(GiveGiftActivity.this, message, availableCoins, false);
                                    } else {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(GiveGiftActivity.this, message, "", null, true);
                                    }
                                    countDownTimer.cancel();
                                    resetSelection();
                                }
                            });
                        }
                    }
                    break;
                case 1026:
                    if (status) {
                        // The first successful reply sets the flag, so later requestData calls ask
                        // only for gifts and bundles.
                        bundlesLoaded = true;
                        JSONObject info = data.getJSONObject(ApiKeys.information);
                        availableCoins = info.optInt(ApiKeys.totalCoin);
                        giftCoinValue = info.optInt(ApiKeys.giftCoin);
                        myCoins = info.optLong(ApiKeys.myCoin, 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myCoinText.setText(myCoins + "");
                                giftCoinText.setText(giftCoinValue + "");
                            }
                        });
                    }
                    break;
                case 1087:
                    if (status) {
                        final ArrayList<ExchangeBundle> bundles = new ArrayList<>();
                        // getJSONArray and the getInt/getLong calls throw on a missing field; the
                        // catch below then drops the whole list, not just the bad entry.
                        JSONArray bundleListArray = data.getJSONArray("giftCoinBundleList");
                        for (int i = 0; i < bundleListArray.length(); i++) {
                            JSONObject bundleObj = bundleListArray.getJSONObject(i);
                            ExchangeBundle bundle = new ExchangeBundle();
                            bundle.setBundleId(bundleObj.getInt("giftCoinBundleId"));
                            bundle.setAmount(bundleObj.getLong("amount"));
                            bundles.add(bundle);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addBundles(bundles);
                            }
                        });
                    } else {
                        int rc = data.optInt("rc", 0);
                        // For code 7001 the dialog's OK button closes the whole screen; other
                        // failure codes are ignored silently.
                        if (rc == 7001) {
                            final String message = data.optString("mg", "");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View.OnClickListener onClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    };
                                    DialogUtils.showDialogWithSingleBtnNoTitle(GiveGiftActivity.this, message, getResources().getString(R.string.ok), onClickListener, false);
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("GiveGiftActivity", e);
        }
    }


    /**
     * Offline, it only shows a toast, and pendingBundleRequest stays set until a later bundle
     * reply. Online, it reloads the cached gifts and asks for the bundle list every time, but for
     * wallet info only until the first successful reply.
     */
    private void requestData() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            if (!bundlesLoaded) {
                WalletRequests.sendWalletInfoRequest();
            }
            loadOfflineGifts();
            WalletRequests.sendRequestForGiftBundleList();
        }
    }


    /**
     * Returns the screen to "nothing selected, nothing in flight": the button is disabled until
     * onItemClick picks a gift again.
     */
    private void resetSelection() {
        pendingRequestId = "";
        selectedGift = null;
        selectedBundle = null;
        sendGiftButton.setEnabled(false);
        giftAdapter.resetAdapterGiftSelection();
    }

    private void loadOfflineGifts() {
        ArrayList<LiveGiftProductDTO> giftList = LiveUtils.GiftProductCache.getOffLineGiftProducts();
        giftAdapter.setAdapterData(giftList);
    }

    /**
     * Status 2 opens mobile verification with request code 1001 and status 1 opens OTP
     * verification with 1002; onActivityResult closes the screen when either comes back unverified
     * or cancelled.
     */
    private void checkVerification() {
        int verificationStatus = WalletUtils.isOTPVerified();
        if (verificationStatus == 2) {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
        } else if (verificationStatus == 1) {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
        }
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    /**
     * A missing name becomes "" so dialogs never receive null; missing ids default to 0, which
     * means mode 0 with no receiver.
     */
    private void readIntentExtras() {
        actionType = getIntent().getIntExtra("ext_work_id", 0);
        receiverId = getIntent().getLongExtra(ProfileLauncher.KEY_FRIEND_ID, 0);
        forwardUserId = getIntent().getLongExtra(ProfileLauncher.KEY_PAGE_FUT_ID, 0);
        receiverName = getIntent().getStringExtra(ProfileLauncher.KEY_FND_NAME);
        if (TextUtils.isEmpty(receiverName)) {
            receiverName = "";
        }
    }

    private void showNotEnoughCoinAlert() {
        LiveDialogs.getNotEnoughCoinAlert(this, getResources().getString(R.string.not_enough_coin), availableCoins, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 3) {
                    if (data != null && selectedGift != null) {
                        ChatTarget dto = (ChatTarget) data.getSerializableExtra("forward_dto");
                        if (dto != null) {
                            // Storing the picked target lets the success dialog name it, and later
                            // taps take the direct send path because receiverId is no longer 0.
                            receiverId = dto.getReceiverId();
                            receiverName = dto.getDisplayName();
                            pendingRequestId = WalletRequests.sendGiftRequest(dto.getReceiverId(), selectedGift.getProductId(), 1, selectedGift.getProductTypeId(), 2);
                            countDownTimer.start();
                        }
                    }
                } else if (requestCode == 1001 || requestCode == 1002) {
                    if (data != null) {
                        if (!data.getBooleanExtra("returnISVerified", false)) {
                            finish();
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == 1001 || requestCode == 1002) {
                    finish();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDonationBundleSelected(ExchangeBundle bundle, int position) {
        if (bundle != null && bundle.getAmount() > availableCoins) {
            showNotEnoughCoinAlert();
        } else {
            selectedBundle = bundle;
            giftAdapter.notifyAdapterForBundleGift(bundle.getBundleId(), selectedBundle.getAmount());
        }
    }

    @Override
    public void onClick(View view) {
        int _ID = view.getId();
        if (_ID == R.id.actionbar_back_selectionIV) {
            finish();
        } else if (_ID == R.id.send_gift_button) {
            if (!NetworkUtils.isConnectedToInternet(this)) {
                Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            } else {
                // A zero receiver always goes to the picker first; the send itself then happens in
                // onActivityResult.
                if (receiverId == 0) {
                    ChatForwardActivity.startForwardActivityForGift(this);
                } else if (TextUtils.isEmpty(pendingRequestId)) {
                    if (selectedGift.getPriceCoinQuantity() > availableCoins) {
                        showNotEnoughCoinAlert();
                    } else {
                        pendingRequestId = WalletRequests.sendGiftRequest(receiverId, selectedGift.getProductId(), 1, selectedGift.getProductTypeId(), 2);
                        countDownTimer.start();
                    }
                }
            }
        }
    }

    @Override
    public void showBundleList() {
        if (bundlesLoaded && bundleList != null) {
            if (TextUtils.isEmpty(pendingRequestId)) {
                ArrayList<ExchangeBundle> list = new ArrayList<>();
                list.addAll(bundleList);
                try {
                    DonationBundleDialog.showDialog(getSupportFragmentManager(), list, this, true);
                } catch (Exception ex) {
                    //avoid crash
                }
            }
        } else {
            pendingBundleRequest = true;
            requestData();
        }

    }

    /**
     * Merges new bundles without duplicates, judged by ExchangeBundle equality, and keeps the list
     * sorted by AmountComparator. A pending dialog request is cleared before showBundleList runs,
     * so the dialog opens once.
     */
    private void addBundles(ArrayList<ExchangeBundle> newBundleList) {
        if (bundleList == null) {
            bundleList = new ArrayList<>();
        }
        for (ExchangeBundle bundle : newBundleList) {
            if (!bundleList.contains(bundle)) {
                bundleList.add(bundle);
            }
        }
        Collections.sort(bundleList, new ExchangeBundle.AmountComparator());
        if (pendingBundleRequest) {
            pendingBundleRequest = false;
            showBundleList();
        }
    }

    @Override
    public void onLocalDataReceived(int type, Object data) {

    }

    @Override
    public void onItemClick(LiveGiftProductDTO giftProductDTO) {
        if (giftProductDTO != null) {
            if (giftProductDTO.getProductTypeId() == 1 && giftProductDTO.getPriceCoinQuantity() > availableCoins) {
                giftAdapter.notifyAdapterForGiftItem();
                showNotEnoughCoinAlert();
                return;
            }
            if (TextUtils.isEmpty(pendingRequestId)) {
                selectedGift = giftProductDTO;
                if (!sendGiftButton.isEnabled()) {
                    sendGiftButton.setEnabled(true);
                }
            }
        }
    }
}
