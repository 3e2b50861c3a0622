/*
 * Base for a verification method: it keeps the activity, the callback and the shared AuthDetails
 * that subclasses use, and requires a way to request a code and a way to verify one.
 */
package app.verification;

import android.app.Activity;

import com.lantazo.utils.AuthResponseParser.AuthDetails;

public abstract class VerificationType implements Lifecycle {

	protected VerificationCallback callback;
	protected Activity activity;
	protected AuthDetails verificationInfo;

	protected VerificationType(Activity activity, VerificationCallback callback, AuthDetails verificationInfo) {
		this.activity = activity;
		this.callback = callback;
		this.verificationInfo = verificationInfo;
	}

	public abstract void requestForCode(int type, String dCode, String mNumber);

	public abstract void verifyCode(String code);
}
