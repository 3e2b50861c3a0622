/*
 * Events the verification flow reports back: code sent or failed, resend countdown, verify
 * success, failure or timeout, a required app download, the start of auto-verify, and a change of
 * verification method.
 */
package app.verification;

public interface VerificationCallback {
	void onCodeSent(String smsPrfx, String mg, boolean cve);

	void onCodeSendFailed(String errorMessage);

	void onCodeSentTimeRemain(long millisUntilFinished);

	void onCodeSentReqTimeOut(String errorMessage);

	void onVerify(int actionType, String rId, String dialingCode,
				  String mNumber, String password, String authServerAddress,
				  String autIp, String authPort);

	void onVerificationFailed(String errorMessage);

	void onVerifyReqTimeOut(String errorMessage);

	void onDownloadMandatory(String errorMessage);

	void onAutoVerifyStarted();

	void onVerificationMethodChanged(int verificationMethodType);
}
