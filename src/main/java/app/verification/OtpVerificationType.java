/*
 * Runs one-time-code phone verification over the packet channel. The constructor registers this
 * object with the PacketQueueProcessor singleton for action codes 100 and 1100. requestForCode and
 * verifyCode send requests through RequestSender and keep the client packet id each call returns.
 * onReceivedMessage handles only packets whose id matches one of those pending ids, clears the id
 * and posts the matching callback on the activity's UI thread. Countdown timers report a timeout
 * when no matching reply arrives, and onDestroy must run to cancel them and unregister the
 * listener.
 */
package app.verification;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AuthResponseParser.AuthDetails;
import com.lantazo.wallet.WalletUtils;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

public class OtpVerificationType extends VerificationType implements PacketListener {

	/**
	 * The same array instance is passed to both register and unregister, and onReceivedMessage
	 * handles exactly these two values.
	 */
	private int[] actionCodes = new int[]{100, 1100};
	/**
	 * Saved by requestForCode and reused by verifyCode, so a verifyCode call made before any
	 * requestForCode sends 0.
	 */
	private int requestType;

	/**
	 * An empty string means no code request is outstanding. The id is cleared on a matching reply
	 * or on timeout, so a late reply with the old id is ignored.
	 */
	private String pendingCodePacketId = "";
	private String pendingVerifyPacketId = "";
	private CountDownTimer codeRequestTimer, resendCodeTimer, verifyTimer;

	public OtpVerificationType(Activity activity, VerificationCallback callback, AuthDetails verificationInfo) {
		super(activity, callback, verificationInfo);
		// Runs for 20 seconds with one-second ticks that do nothing. On finish it drops the
		// pending id, so a reply arriving later is ignored, and reports a timeout with an empty
		// message.
		codeRequestTimer = new CountDownTimer(20 * 1000, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				pendingCodePacketId = "";
				callback.onCodeSentReqTimeOut("");
			}
		};

		// Starts only after a successful code reply. Each tick passes the remaining milliseconds,
		// e.g. 59000, then 58000, and onFinish reports 0 so the caller knows the minute has
		// passed.
		resendCodeTimer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				callback.onCodeSentTimeRemain(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				callback.onCodeSentTimeRemain(0);
			}
		};

		// Same 20-second pattern as the code timer, guarding the verify request instead.
		verifyTimer = new CountDownTimer(20 * 1000, 1000) {

			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				pendingVerifyPacketId = "";
				callback.onVerifyReqTimeOut("");
			}
		};

		// Registration happens in the constructor, so replies can be received as soon as the first
		// request goes out.
		onCreate();
	}

	@Override
	public void onCreate() {
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	/**
	 * Cancelling all three timers stops timeout or tick callbacks from reaching the caller after
	 * teardown.
	 */
	@Override
	public void onDestroy() {
		codeRequestTimer.cancel();
		resendCodeTimer.cancel();
		verifyTimer.cancel();

		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
	}

	@Override
	public void onLocalDataReceived(int param, Object extra) {

	}

	/**
	 * Both action codes go through the same branches. The only difference is that a successful
	 * verify under 1100 also reads userPassword and passes it to onVerify. If a required key such
	 * as success or userPassword is missing, the exception is logged and no result callback is
	 * sent; an already running timer then reports a timeout.
	 */
	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jsonObject = packet.getJsonObject();
			switch (packet.getAction()) {
				case 1100:
					if (jsonObject.getBoolean(ApiKeys.success)) {
						// The verify id is checked before the code id, and the id alone decides
						// which request this packet answers.
						if (packet.getClientPacketID().equals(pendingVerifyPacketId)) {
							pendingVerifyPacketId = "";
							// optString falls back to the stored values when the server omits the
							// key. The stored fields are replaced later, on the UI thread, and
							// only with non-empty values.
							final String dialingCode = jsonObject.optString(ApiKeys.mobileDeviceCode, verificationInfo.dialingCode);
							final String mobileNumber = jsonObject.optString(ApiKeys.mobile, verificationInfo.mobileNumber);

							final String password = jsonObject.getString(ApiKeys.userPassword);

							// Saves the concatenation, e.g. dialing code "880" and number
							// "1712345678" become "8801712345678".
							WalletUtils.saveOTPVerifiedMobile(dialingCode + mobileNumber);
							WalletUtils.saveOTPVerifiedUserId(verificationInfo.ringId);

							// Cancelling verifyTimer in the same UI runnable that delivers the
							// result stops a timeout from following the success.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									verifyTimer.cancel();

									if (!TextUtils.isEmpty(dialingCode))
										verificationInfo.dialingCode = dialingCode;
									if (!TextUtils.isEmpty(mobileNumber))
										verificationInfo.mobileNumber = mobileNumber;
									verificationInfo.statusCode = 2;

									callback.onVerify(verificationInfo.actionType, verificationInfo.ringId, verificationInfo.dialingCode, verificationInfo.mobileNumber, password, "", "", "");
								}
							});
						} else if (packet.getClientPacketID().equals(pendingCodePacketId)) {

							pendingCodePacketId = "";
							// On success "mg" defaults to null, while the failure branch below
							// defaults it to "".
							final String smsPrefix = jsonObject.optString("smsPrfx", "");
							final String mg = jsonObject.optString("mg", null);
							final boolean cve = jsonObject.optBoolean("cve", false);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									codeRequestTimer.cancel();
									// The resend countdown begins only once a code has actually
									// been sent.
									resendCodeTimer.start();
									callback.onCodeSent(smsPrefix, mg, cve);
								}
							});
						}

					} else {
						jsonObject.optInt("rc", 0);
						final String message = jsonObject.optString("mg", "");
						// A failure is routed by packet id to either the verification or the
						// code-send failure callback, with the server's message or "".
						if (packet.getClientPacketID().equals(pendingVerifyPacketId)) {
							pendingVerifyPacketId = "";
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									verifyTimer.cancel();
									callback.onVerificationFailed(message);
								}
							});
						} else if (packet.getClientPacketID().equals(pendingCodePacketId)) {
							pendingCodePacketId = "";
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
				// Mirrors the 1100 handling, except that onVerify receives "" instead of a
				// password.
				case 100:
					if (jsonObject.getBoolean(ApiKeys.success)) {
						if (packet.getClientPacketID().equals(pendingVerifyPacketId)) {
							pendingVerifyPacketId = "";
							final String dialingCode = jsonObject.optString(ApiKeys.mobileDeviceCode, verificationInfo.dialingCode);
							final String mobileNumber = jsonObject.optString(ApiKeys.mobile, verificationInfo.mobileNumber);

							WalletUtils.saveOTPVerifiedMobile(dialingCode + mobileNumber);
							WalletUtils.saveOTPVerifiedUserId(verificationInfo.ringId);

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									verifyTimer.cancel();

									if (!TextUtils.isEmpty(dialingCode))
										verificationInfo.dialingCode = dialingCode;
									if (!TextUtils.isEmpty(mobileNumber))
										verificationInfo.mobileNumber = mobileNumber;
									verificationInfo.statusCode = 2;

									callback.onVerify(verificationInfo.actionType, verificationInfo.ringId, verificationInfo.dialingCode, verificationInfo.mobileNumber, "", "", "", "");
								}
							});
						} else if (packet.getClientPacketID().equals(pendingCodePacketId)) {
							pendingCodePacketId = "";
							final String smsPrefix = jsonObject.optString("smsPrfx", "");
							final String mg = jsonObject.optString("mg", null);
							final boolean cve = jsonObject.optBoolean("cve", false);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									codeRequestTimer.cancel();
									resendCodeTimer.start();
									callback.onCodeSent(smsPrefix, mg, cve);
								}
							});
						}
					} else {
						jsonObject.optInt("rc", 0);
						final String message = jsonObject.optString("mg", "");
						if (packet.getClientPacketID().equals(pendingVerifyPacketId)) {
							pendingVerifyPacketId = "";
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									verifyTimer.cancel();
									callback.onVerificationFailed(message);
								}
							});
						} else if (packet.getClientPacketID().equals(pendingCodePacketId)) {
							pendingCodePacketId = "";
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
			}
		} catch (Exception e) {
			// Parsing errors are only logged, so the caller hears nothing until a running timer
			// fires.
			ShareHelper.printStackTrace("VerificationTypeAuth", e);
		}
	}

	/**
	 * An actionType of 1 selects the sign-in request, and any other value the sign-up request.
	 * Each call replaces the pending id, so a reply to an earlier code request no longer matches.
	 */
	@Override
	public void requestForCode(int type, String dCode, String mNumber) {
		requestType = type;
		if (verificationInfo.actionType == 1) {
			pendingCodePacketId = RequestSender.sendVerifyMobileCodeRequestForSignIn(activity, verificationInfo.ringId, dCode, mNumber, null, type, 0, "", "");
		} else {
			pendingCodePacketId = RequestSender.sendVerifyMobileCodeRequestForSignUp(activity, verificationInfo.ringId, dCode, mNumber, null, type);
		}
		codeRequestTimer.start();
	}

	/**
	 * Uses the dialing code and number stored in verificationInfo rather than arguments, together
	 * with the type saved by the last requestForCode.
	 */
	@Override
	public void verifyCode(String code) {
		if (verificationInfo.actionType == 1) {
			pendingVerifyPacketId = RequestSender.sendVerifyMobileCodeRequestForSignIn(activity, verificationInfo.ringId, verificationInfo.dialingCode, verificationInfo.mobileNumber, code, requestType, 0, "", "");
		} else {
			pendingVerifyPacketId = RequestSender.sendVerifyMobileCodeRequestForSignUp(activity, verificationInfo.ringId, verificationInfo.dialingCode, verificationInfo.mobileNumber, code, requestType);
		}
		verifyTimer.start();
	}
}
