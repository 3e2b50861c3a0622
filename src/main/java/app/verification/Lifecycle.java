/*
 * Four lifecycle hooks that VerificationProcessor forwards to its current VerificationType.
 */
package app.verification;

public interface Lifecycle {
	void onCreate();

	void onResume();

	void onPause();

	void onDestroy();
}
