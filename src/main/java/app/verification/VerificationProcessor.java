/*
 * Chooses and drives a verification method for a phone number. If the number equals the one
 * already stored, sendCodeReq asks the current VerificationType for a code. Otherwise it resets
 * the shared AuthDetails, destroys the old type and runs a background CodeRequestTask. That task
 * posts device and number data to the server, parses the reply into the same AuthDetails, then
 * creates a FirebaseVerification or OtpVerificationType and requests a code. Lifecycle calls are
 * forwarded to the current type when one exists.
 */
package app.verification;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.AuthResponseParser.AuthDetails;
import com.lantazo.utils.ServerUrls;

import java.util.HashMap;

public class VerificationProcessor implements Lifecycle {

	/**
	 * This single object is handed by reference to every VerificationType created here, so the
	 * number fields they update feed the reuse check in sendCodeReq.
	 */
	private AuthDetails verificationInfo;
	private VerificationType basicVerificationType;

	private VerificationCallback callback;
	private Activity activity;
	private CodeRequestTask codeRequestTask;

	public VerificationProcessor(Activity activity, VerificationCallback callback) {
		this.activity = activity;
		verificationInfo = new AuthDetails();
		verificationInfo.statusCode = 2;
		this.callback = callback;
	}

	public VerificationType getBasicVerificationType() {
		return basicVerificationType;
	}

	@Override
	public void onCreate() {
		if (basicVerificationType != null) {
			basicVerificationType.onCreate();
		}
	}

	/**
	 * cancel(false) lets a running doInBackground finish, but AsyncTask then skips onPostExecute,
	 * so no new type is installed after teardown.
	 */
	@Override
	public void onDestroy() {
		if (codeRequestTask != null) {
			codeRequestTask.cancel(false);
			codeRequestTask = null;
		}
		if (basicVerificationType != null) {
			basicVerificationType.onDestroy();
		}
	}

	@Override
	public void onPause() {
		if (basicVerificationType != null) {
			basicVerificationType.onPause();
		}
	}

	@Override
	public void onResume() {
		if (basicVerificationType != null) {
			basicVerificationType.onResume();
		}
	}

	public void sendCodeReq(int type, String dCode, String mNumber) {

		// Same number as before: reuse the current verification type, otherwise ask the server which one to use
		if (basicVerificationType != null && !TextUtils.isEmpty(verificationInfo.getMobileWithDialingCode()) && verificationInfo.getMobileWithDialingCode().equals(dCode + mNumber)) {
			basicVerificationType.requestForCode(type, dCode, mNumber);
		} else {
			// details is the same object as verificationInfo, not a copy. Clearing ringId and
			// errorMessage keeps values from the previous number out of the new lookup.
			AuthDetails details = verificationInfo;
			details.ringId = "";
			details.dialingCode = dCode;
			details.mobileNumber = mNumber;
			details.errorMessage = "";
			// Destroying the old type unregisters its packet listener and cancels its timers, so
			// it cannot report for the old number.
			if (basicVerificationType != null) {
				basicVerificationType.onDestroy();
				basicVerificationType = null;
			}
			// A cancelled earlier task skips its onPostExecute and so cannot install a type for a
			// superseded number.
			if (codeRequestTask != null) {
				codeRequestTask.cancel(false);
			}
			codeRequestTask = new CodeRequestTask(type, dCode, mNumber);
			// THREAD_POOL_EXECUTOR runs the task in parallel rather than on AsyncTask's serial
			// default executor.
			codeRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void setBasicVerificationType(VerificationType basicVerificationType) {
		this.basicVerificationType = basicVerificationType;
	}

	public void verifyCodeReq(String verificationCode) {

		// Requires a type to exist, set by a successful code request or by
		// setBasicVerificationType.
		basicVerificationType.verifyCode(verificationCode);
	}

	private class CodeRequestTask extends AsyncTask<Void, Void, Boolean> {

		int requestType;
		String dialingCode;
		String mobileNumber;

		public CodeRequestTask(int type, String dCode, String mNumber) {
			requestType = type;
			this.dialingCode = dCode;
			this.mobileNumber = mNumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			String log = "AuthenticationProcessor";
			// A non-empty result is used as the error message and ends the task with false, so
			// onPostExecute reports it through onCodeSendFailed.
			String res = ServerUrls.fetchServerUrlWorksSuccess(log);
			if (res.length() > 0) {
				verificationInfo.errorMessage = res;
				return false;
			}

			String url = ServerUrls.getBaseUrl() + "comports/getinfo";

			try {
				HashMap<String, String> hashMap = new HashMap<>();

				hashMap.put("did", SettingsState.GET_DEVICEID(App.getContext()));
				hashMap.put(ApiKeys.mobileDeviceCode, dialingCode);
				hashMap.put(ApiKeys.mobile, mobileNumber);
				hashMap.put("vmList", "0-1");
				hashMap.put("pf", "2");
				hashMap.put("v", "256");
				hashMap.put("apt", "8");

				AuthResponseParser.showHttpParamsLog(log, url, hashMap);

				String response = HttpParser.sendHTTPPostRequestToServer(url, hashMap);

				ShareHelper.errorLog(log, "Http Request Response == " + response);

				// parseAuthDetails fills the shared verificationInfo, and its boolean becomes the
				// task result. An exception yields false, usually with no errorMessage, which
				// falls back to the generic string.
				return AuthResponseParser.parseAuthDetails(activity, response, verificationInfo, true);
			} catch (Exception e) {
				ShareHelper.printStackTrace(log, e);
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// A mandatory download is reported and its flags reset, and no verification type is
			// created.
			if (success) {
				if (verificationInfo.isDownloadMandatory) {
					callback.onDownloadMandatory(verificationInfo.downloadMandatoryMessage);
					verificationInfo.resetDownloadMandatoryVars();
				} else {
					// A verifiedMark of 1 selects FirebaseVerification. Any other value is
					// normalised to 0 before the chosen mark is reported and a code is requested.
					if (verificationInfo.verifiedMark == 1) {
						basicVerificationType = new FirebaseVerification(activity, callback, verificationInfo);
					} else {
						verificationInfo.verifiedMark = 0;
						basicVerificationType = new OtpVerificationType(activity, callback, verificationInfo);
					}
					callback.onVerificationMethodChanged(verificationInfo.verifiedMark);
					basicVerificationType.requestForCode(requestType, dialingCode, mobileNumber);
				}

			} else {

				String message;
				// A null or empty message falls back to the generic
				// failure string.
				if (!TextUtils.isEmpty(verificationInfo.errorMessage)) {
					message = verificationInfo.errorMessage;
				} else {
					message = activity.getResources().getString(R.string.serverCommunicationFailed);
				}
				callback.onCodeSendFailed(message);
			}
		}
	}
}
