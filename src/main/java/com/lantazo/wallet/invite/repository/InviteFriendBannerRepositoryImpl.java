/*
 * Fetches, adds and deletes an invitation card for the current user, and loads the default page's
 * profile, by sending requests and then handling the server's reply packets asynchronously.
 * Creating an instance subscribes it to the packet queue for a fixed set of action ids, and
 * dispose removes that subscription. The caller first passes a callback through
 * inviteFriendBanner, which starts the fetch. Every later reply is routed by action id in
 * onReceivedMessage to the matching success or error method on that same callback. The profile and
 * the banner data are kept in fields, so repeated fetches update the same objects.
 */
package com.lantazo.wallet.invite.repository;

import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.invite.error.InviteException;
import com.lantazo.wallet.invite.model.InviteBannerDto;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;

import actions.PacketQueueProcessor;
import actions.PacketListener;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import org.json.JSONObject;

public class InviteFriendBannerRepositoryImpl implements InviteBannerRepository, PacketListener {

    private String tag = "InviteFriendBannerRepositoryImpl";
    /**
     * The same array is used to subscribe and unsubscribe, so changing it keeps both calls in
     * step.
     */
    private int[] actionIds = {486, 487, 488, 489, 21};
    /**
     * Created lazily on the first successful card fetch and then reused. A later fetch overwrites
     * only the key groups it contains.
     */
    private InviteBannerDto bannerData;
    private Profile mProfile;
    InviteBannerRepository.RepositoryCallback callback;

    public InviteFriendBannerRepositoryImpl() {
        // Subscribing in the constructor means each instance keeps receiving packets until dispose
        // is called.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    /**
     * Copies four URLs from one numbered group of the card data into the matching setters of
     * bannerData. Key "1" fills the refer fields, "2" the follow fields and "3" the add fields. A
     * missing group returns early and leaves earlier values untouched.
     */
    private void parseBannerUrls(String key, JSONObject jsonobject) {
        JSONObject data = jsonobject.optJSONObject(key);
        if (data == null) return;
        // The null fallback means a field absent from a present group overwrites the stored value
        // with null.
        String fbFullurl = data.optString("url", null);
        String fbBanner = data.optString("bn", null);

        String otherFullUrl = data.optString("otherAppUrl", null);
        String otherBannerUrl = data.optString("othrBn", null);

        ShareHelper.debugLog(tag, "fb full url : " + key + " " + fbFullurl);
        ShareHelper.debugLog(tag, "fb banner : " + key + " " + fbBanner);

        ShareHelper.debugLog(tag, "other full url : " + key + " " + otherFullUrl);
        ShareHelper.debugLog(tag, "other banner : " + key + " " + otherBannerUrl);

        switch (key) {
            case "1":
                bannerData.setDataReferUrl(fbFullurl);
                bannerData.setBannerReferUrl(fbBanner);
                bannerData.setDataReferUrlOther(otherFullUrl);
                bannerData.setBannerReferUrlOther(otherBannerUrl);
                break;
            case "2":
                bannerData.setDataFollowUrl(fbFullurl);
                bannerData.setBannerFollowUrl(fbBanner);
                bannerData.setDataFollowUrlOther(otherFullUrl);
                bannerData.setBannerFollowUrlOther(otherBannerUrl);
                break;
            case "3":
                bannerData.setDataAddUrl(fbFullurl);
                bannerData.setBannerAddUrl(fbBanner);
                bannerData.setDataAddUrlOther(otherFullUrl);
                bannerData.setBannerAddUrlOther(otherBannerUrl);
                break;
        }
    }

    private void requestInviteData() {
        // When offline, only a toast is shown, and no request is sent or callback invoked.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequests.sendfetchInvitationCard();
        // The profile request is sent only when a page exists. Otherwise mProfile keeps its
        // earlier value, which is null before the first request, and action 21 replies are then
        // ignored.
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
            mProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
            RequestSender.sendProfileRequest(mProfile.getUserTableId(), false, mProfile.getProfileType(), mProfile.getUserTableId());
        }
    }

    @Override
    public void inviteFriendBanner(RepositoryCallback callback) {
        // The callback must be stored before any request goes out, because every reply handler
        // calls it.
        this.callback = callback;
        requestInviteData();
    }

    @Override
    public void addInviteBanner(JSONObject inviteCardJson, int pageId) {
        WalletRequests.sendAddInvitationCardRequest(inviteCardJson, pageId);
    }

    @Override
    public void deleteInviteBanner() {
        WalletRequests.sendDeleteInvitationCardRequest();
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jObj = packet.getJsonObject();
            switch (packet.getAction()) {
                // page profile details
                case 21: {
                    // Unlike the other handlers, this reads success strictly. A reply without it
                    // throws, the outer catch logs the error, and no callback fires.
                    boolean success = jObj.getBoolean(ApiKeys.success);
                    // The fallback is evaluated first. For example, a reply with no "svcutId" but
                    // a "pDTO" holding utId 42 yields 42, and a reply with neither yields 0.
                    long svcutId = jObj.optLong("svcutId", jObj.has("pDTO") ? jObj.getJSONObject("pDTO").optLong("utId") : 0);
                    if (success) {
                        // Action 21 replies arrive for any profile request in the app, so only the
                        // one matching the requested page is handled.
                        if (mProfile != null && svcutId == mProfile.getUserTableId()) {
                            // The hidden flag is changed only when the reply carries it, so an
                            // absent key keeps the current value.
                            if (jObj.has("isufhdn")) {
                                mProfile.setIsuserHidden(jObj.getBoolean("isufhdn"));
                            }
                            // The reply is parsed into the same Profile object that made the
                            // request, and that object is then handed to the callback.
                            ProfileJsonParser.parseMyProfile(App.getContext(), jObj, mProfile);
                            callback.onProfileSuccess(mProfile);
                        }
                    } else if (mProfile != null && svcutId == mProfile.getUserTableId()) {
                        // Failures are reported only for the same profile-id match that success
                        // requires.
                        InviteException e = new InviteException(InviteException.InviteErrorType.SERVER);
                        e.setServerReasonCode(jObj.optInt("rc"));
                        e.setServerMessage(jObj.optString("mg"));
                        callback.onProfileError(e);
                    }
                }
                break;

                // fetched invitation card
                case 489:
                    // Each card case has its own try block, so a parsing failure is logged there
                    // and does not reach the outer handler.
                    try {
                        boolean success = jObj.optBoolean(ApiKeys.success, false);
                        if (success) {
                            if (bannerData == null) {
                                bannerData = new InviteBannerDto();
                            }
                            // The three groups are parsed in a fixed order into the single shared
                            // bannerData before the callback receives it.
                            JSONObject data = jObj.optJSONObject("data");
                            parseBannerUrls("1", data);
                            parseBannerUrls("2", data);
                            parseBannerUrls("3", data);
                            ShareHelper.debugLog(tag, "fb full url : " + ServerUrls.getImageServerBaseUrl() + bannerData.getDataReferUrl());
                            ShareHelper.debugLog(tag, "fb banner : " + ServerUrls.getImageServerBaseUrl() + bannerData.getBannerReferUrl());

                            ShareHelper.debugLog(tag, "other full url : " + ServerUrls.getImageServerBaseUrl() + bannerData.getDataReferUrlOther());
                            ShareHelper.debugLog(tag, "other banner : " + ServerUrls.getImageServerBaseUrl() + bannerData.getBannerReferUrlOther());

                            // The callback receives the same bannerData instance on every
                            // successful fetch, not a copy.
                            callback.onSuccess(bannerData);
                        } else {
                            InviteException e = new InviteException(InviteException.InviteErrorType.SERVER);
                            e.setServerReasonCode(jObj.optInt("rc"));
                            e.setServerMessage(jObj.optString("mg"));
                            // A fetch failure is reported through its own error method, separate
                            // from the add and delete failures.
                            callback.onInvitationCardError(e);
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(tag, e);
                    }
                    break;
                // added invitation card
                case 486:
                    try {
                        boolean success = jObj.optBoolean(ApiKeys.success, false);
                        if (success) {
                            callback.onAddBannerSuccess();
                        } else {
                            InviteException e = new InviteException(InviteException.InviteErrorType.SERVER);
                            e.setServerReasonCode(jObj.optInt("rc"));
                            e.setServerMessage(jObj.optString("mg"));
                            // Add failures use the generic onError, which delete failures share,
                            // so the callback cannot tell the two apart by method.
                            callback.onError(e);
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(tag, e);
                    }
                    break;
                // deleted invitation card
                case 488:
                    try {
                        boolean success = jObj.optBoolean(ApiKeys.success, false);
                        if (success) {
                            callback.onDeleteBannerSuccess();
                        } else {
                            InviteException e = new InviteException(InviteException.InviteErrorType.SERVER);
                            e.setServerReasonCode(jObj.optInt("rc"));
                            e.setServerMessage(jObj.optString("mg"));
                            callback.onError(e);
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(tag, e);
                    }
                    break;
            }
        } catch (Exception e) {
            // Catches failures outside the per-case blocks, mainly in the action 21 branch. These
            // are only logged.
            ShareHelper.printStackTrace(tag, e);
        }
    }

    /**
     * Local data events are ignored, so only server packets drive this repository.
     */
    @Override
    public void onLocalDataReceived(int action, Object argument) {

    }
}
