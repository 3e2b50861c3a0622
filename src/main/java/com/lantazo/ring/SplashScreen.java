package com.lantazo.ring;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.lantazo.ring.databinding.SplashLoadingBinding;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LanguageSelectionActivity;
import com.lantazo.utils.localization.LocalizedActivity;

/**
 * Launcher screen. It fetches the server constants off the UI thread, then routes: with a stored
 * session to the main screen, otherwise to language selection on a first run or to password-less
 * sign-in. A language is always saved (App applies the default one when it starts), so the first
 * run is marked by a flag of this screen.
 */
public class SplashScreen extends LocalizedActivity {
	private static final String TAG = "SplashScreen";

	private SplashLoadingBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.rng_activity_splash);
		new ConstantsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The result is not checked here: the sign-in screens fetch again and show any error.
	 */
	private class ConstantsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			return ServerUrls.fetchServerUrlWorksSuccess(TAG);
		}

		@Override
		protected void onPostExecute(String error) {
			if (isFinishing() || isDestroyed())
				return;
			if (error.length() > 0)
				ShareHelper.errorLog(TAG, "constants: " + error);
			route();
		}
	}

	private void route() {
		if (PrefsManager.getBoolean("autologin", false)) {
			WelcomeActivity.startActivity(this, false);
			return;
		}
		boolean firstRun = !PrefsManager.getBoolean("prefLanguageOffered", false);
		PrefsManager.putBoolean("prefLanguageOffered", true);
		Intent intent = new Intent(this, firstRun ? LanguageSelectionActivity.class : PasswordLessSignInActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * For screens opened without a session: restarts the app from this screen in a fresh task and
	 * closes the caller.
	 */
	public static void startActivityIfNotLoggedIn(Activity activity) {
		Intent intent = new Intent(activity, SplashScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * After a logout for a sign-in on another device (the login data is already cleared): straight
	 * to sign-in in a fresh task.
	 */
	public static void startActivityAfterMultipleLogin(Activity activity) {
		PasswordLessSignInActivity.startActivityAfterSignOut(activity, false);
	}
}
