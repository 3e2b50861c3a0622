/*
 * Drives phone-number verification as server round trips around Firebase phone auth.
 * requestForCode asks the server first, and that reply is handled in the 485 branch. On success
 * Firebase sends the SMS, and onCodeSent stores the verification id and starts a 60-second resend
 * countdown. verifyCode or auto-verification then signs in to Firebase, and the fresh ID token is
 * either sent to the server (reply handled in the 1100 branch) or handed straight to the callback.
 * Each server request has a 20-second timer, and replies are matched by client packet id.
 */
package app.verification;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.wallet.WalletUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FirebaseVerification extends VerificationType implements PacketListener {

    /**
     * Actions this listener registers for in onCreate and removes in onDestroy; both calls use
     * this same array.
     */
    private int[] actionCodes = {1100, 485};
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Client packet ids of the outstanding server requests; a reply is acted on only when its id
     * equals the stored one.
     */
    private String codeRequestId = "";
    private String verifyRequestId = "";
    /**
     * Set in onCodeSent; verifyCode builds the credential from it.
     */
    private String verificationId = "";
    /**
     * Chooses which failure callback onVerificationFailed uses: a send failure before the SMS is
     * sent, a verification failure after. requestForCode resets it.
     */
    private boolean codeSent = false;
    private CountDownTimer resendTimer;
    private CountDownTimer codeRequestTimer;
    private CountDownTimer verifyTimer;
    private FirebaseAuth mAuth;

    public FirebaseVerification(Activity activity, final VerificationCallback callback, AuthResponseParser.AuthDetails details) {
        super(activity, callback, details);
        mAuth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Instant or auto-retrieved verification skips manual code entry and goes straight
                // to signIn.
                callback.onAutoVerifyStarted();
                signIn(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                if (codeSent) {
                    callback.onVerificationFailed(activity.getResources().getString(R.string.pla_phone_verified_failed));
                } else {
                    callback.onCodeSendFailed(activity.getResources().getString(R.string.pla_code_sent_failed));
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                codeSent = true;
                FirebaseVerification.this.verificationId = verificationId;
                // The 60-second resend countdown starts only once Firebase confirms the SMS was
                // sent.
                resendTimer.start();
                callback.onCodeSent("", activity.getResources().getString(R.string.pla_code_sent_sucs), false);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                ShareHelper.debugLog("VerificationTypeFireBase", "PhoneAuthProvider onCodeAutoRetrievalTimeOut " + verificationId);
            }
        };

        // Fires once after 20 s unless a matching 485 reply cancelled it; the per-second tick does
        // nothing.
        codeRequestTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                codeRequestId = "";
                callback.onCodeSentReqTimeOut("");
            }
        };

        // Reports the remaining milliseconds every second, then 0 at the end.
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onCodeSentTimeRemain(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                callback.onCodeSentTimeRemain(0);
            }
        };

        // 20-second guard for the verify request sent from signIn.
        verifyTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                verifyRequestId = "";
                callback.onVerifyReqTimeOut("");
            }
        };
        // Registration happens last, after all three timers exist, because the reply handler
        // cancels them.
        onCreate();
    }

    /**
     * Passes the dialing code and number joined together, a 60-second timeout, the activity and
     * the shared callbacks to Firebase.
     */
    private void sendVerificationCode(String dialingCode, String mobileNumber) {
        String mobileNo = dialingCode + mobileNumber;
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                mobileNo,
                60,
                TimeUnit.SECONDS,
                activity,
                callbacks
        );
    }

    /**
     * Signs in to Firebase, then getIdToken(true) forces a fresh token instead of a cached one.
     */
    private void signIn(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        String idToken = task.getResult().getToken();
                                        // actionType 1 is the only case that goes back to the
                                        // server, and its reply arrives in the 1100 branch. Other
                                        // types get the uid and token through onVerify, with empty
                                        // code and password.
                                        if (verificationInfo.actionType == 1) {
                                            verifyRequestId = RequestSender.sendVerifyMobileCodeRequestForSignIn(activity, verificationInfo.ringId,
                                                    verificationInfo.dialingCode, verificationInfo.mobileNumber, "",
                                                    1, 1, idToken, user.getUid());
                                            verifyTimer.start();
                                        } else {
                                            callback.onVerify(verificationInfo.actionType, verificationInfo.ringId,
                                                    verificationInfo.dialingCode, verificationInfo.mobileNumber, "", "",
                                                    user.getUid(), idToken);
                                        }
                                    } else {
                                        callback.onVerificationFailed(activity.getResources().getString(R.string.pla_phone_verified_failed));
                                    }
                                }
                            });
                        } else {
                            if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                            }
                            // Every sign-in failure ends in the same verification-failed message.
                            callback.onVerificationFailed(activity.getResources().getString(R.string.pla_phone_verified_failed));
                        }
                    }
                });
    }

    @Override
    public void onCreate() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onDestroy() {
        resendTimer.cancel();
        codeRequestTimer.cancel();
        verifyTimer.cancel();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Timer cancels and callbacks are posted through runOnUiThread.
        try {
            JSONObject json = packet.getJsonObject();
            switch (packet.getAction()) {
                case 485:
                    if (packet.getClientPacketID().equals(codeRequestId)) {
                        // Server-supplied dialing code and number take precedence; the stored
                        // values are used only when the keys are missing.
                        final String dialingCode = json.optString(ApiKeys.mobileDeviceCode, verificationInfo.dialingCode);
                        final String mobileNumber = json.optString(ApiKeys.mobile, verificationInfo.mobileNumber);
                        // Cleared before the success check, so the request counts as finished
                        // either way.
                        codeRequestId = "";
                        // getBoolean throws when the key is missing. The catch below only logs
                        // that, and the 20-second timer keeps running until it reports a timeout.
                        if (json.getBoolean(ApiKeys.success)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    codeRequestTimer.cancel();
                                    sendVerificationCode(dialingCode, mobileNumber);
                                }
                            });
                        } else {
                            // Shows the server message under mg, or the default send-failed text.
                            final String message = json.optString("mg", activity.getResources().getString(R.string.pla_code_sent_failed));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    codeRequestTimer.cancel();
                                    callback.onCodeSendFailed(message);
                                }
                            });
                        }
                    }
                    break;
                case 1100:
                    if (packet.getClientPacketID().equals(verifyRequestId)) {
                        verifyRequestId = "";
                        if (json.getBoolean(ApiKeys.success)) {
                            final String dialingCode = json.optString(ApiKeys.mobileDeviceCode, verificationInfo.dialingCode);
                            final String mobileNumber = json.optString(ApiKeys.mobile, verificationInfo.mobileNumber);
                            // getString throws if the password is missing, so nothing below runs
                            // and only the verify timer's timeout reports the failure.
                            final String password = json.getString(ApiKeys.userPassword);
                            // The verified number and user id are saved before the UI update.
                            WalletUtils.saveOTPVerifiedMobile(dialingCode + mobileNumber);
                            WalletUtils.saveOTPVerifiedUserId(verificationInfo.ringId);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    verifyTimer.cancel();
                                    // Stored number parts are replaced only by non-empty server
                                    // values, and statusCode is set to 2 before onVerify.
                                    if (!TextUtils.isEmpty(dialingCode)) {
                                        verificationInfo.dialingCode = dialingCode;
                                    }
                                    if (!TextUtils.isEmpty(mobileNumber)) {
                                        verificationInfo.mobileNumber = mobileNumber;
                                    }
                                    verificationInfo.statusCode = 2;
                                    callback.onVerify(verificationInfo.actionType, verificationInfo.ringId,
                                            verificationInfo.dialingCode, verificationInfo.mobileNumber,
                                            password, "", "", "");
                                }
                            });
                        } else {
                            json.optInt("rc", 0);
                            final String message = json.optString("mg", "");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    verifyTimer.cancel();
                                    callback.onVerificationFailed(message);
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("VerificationTypeFireBase", e);
        }
    }

    @Override
    public void onLocalDataReceived(int actionId, Object data) {

    }

    @Override
    public void requestForCode(int option, String dialingCode, String mobile) {
        // Starts a fresh attempt: resets codeSent, stores the request id for matching the 485
        // reply, and starts the 20-second timer.
        codeSent = false;
        codeRequestId = RequestSender.sendFirebaseCountRequest(activity, verificationInfo.ringId, dialingCode, mobile);
        codeRequestTimer.start();
    }

    @Override
    public void verifyCode(String code) {
        // Manual path: pairs the user's code with the id stored by onCodeSent, then shares signIn
        // with auto-verification.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signIn(credential);
    }
}
