/*
 * Runs a Twitter OAuth 1.0a sign-in inside a WebView dialog, then acts on the access token it
 * gets. loginToTwitter sets the consumer credentials on a twitter4j client and starts
 * RequestTokenTask, which fetches a request token and loads its authorization URL in the dialog.
 * When a loaded URL carries oauth_verifier, VerifyCredentialsTask trades it for an access token,
 * reads the user's profile and builds a signed query string for the verify-credentials endpoint.
 * It then posts a text tweet, posts mediaFile, or opens TwitterInviteActivity. The steps pass data
 * only through instance fields (twitter, requestToken, oauthVerifier, accessToken,
 * progressDialog), so each task depends on the one before it having filled them.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lantazo.ring.twitterinvite.TwitterInviteActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AuthResponseParser;

import java.io.File;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import twitter4j.BASE64Encoder;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLoginManager {

	private Context context;
	private Activity activity;
	/**
	 * Hosts the WebView (R.id.webv) and the loading layout; it is dismissed as soon as a verifier
	 * or a denial shows up in a URL.
	 */
	private Dialog authDialog;
	private Twitter twitter;
	/**
	 * Set in RequestTokenTask's background step and needed again by VerifyCredentialsTask to get
	 * the access token.
	 */
	private RequestToken requestToken;
	private String authorizationUrl;
	private ProgressDialog loadingDialog;
	private AccessToken accessToken;
	private WebView webView;
	private LinearLayout loadingLayout;
	private String oauthVerifier;
	/**
	 * Shared by the verify and post tasks; each onPostExecute sets it to null, which is why
	 * VerifyCredentialsTask recreates it when null and the post tasks always build a new one.
	 */
	private ProgressDialog progressDialog;
	private AuthResponseParser.SocialMediaResultListener resultListener;
	private String fullName="", firstName, lastName;
	/**
	 * Kept on the manager, not the WebViewClient, so bringToFront runs at most once per manager.
	 */
	private boolean webViewShown = false;
	private String screenName = "";
	private String userId;
	private String profileImageUrl;
	private String oauthConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	/**
	 * The nonce, timestamp, token and signature fields are filled in VerifyCredentialsTask and
	 * read back by getSignatureParameters, so they must be assigned before
	 * createSignatureBaseString is called.
	 */
	private String nonce = "";
	private String oauthSignature = "";
	private String signatureMethod = "HMAC-SHA1";
	private String timestamp = "";
	private String oauthToken = "";
	private String oauthVersion = "1.0";
	/**
	 * JSON text with keys "qs" and "url", handed on as authDetails.token.
	 */
	private String verifyParamsJson = "";
	private boolean fromSocialMedia = false;
	/**
	 * liveShare selects the text-tweet path after login; its text comes from liveShareText, both
	 * set through setIsLiveShare.
	 */
	private boolean liveShare = false;
    private File mediaFile;
	private String liveShareText = "";

	public static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	public static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * When true and liveShare is false, a successful login posts mediaFile instead of opening the
	 * invite screen.
	 */
	private boolean postMediaFlag=false;

	/**
	 * Builds both dialogs up front; the auth dialog is created on the activity because it needs a
	 * window to show in. fromSocialMedia is set here, so VerifyCredentialsTask takes the sharing
	 * or invite branch instead of calling resultListener.
	 */
	public TwitterLoginManager(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		fromSocialMedia = true;
		this.resultListener = this.resultListener;
		
		// Made non-cancelable; VerifyCredentialsTask reuses this instance and replaces its message
		// and style.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Logging in via Twitter");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		authDialog = new Dialog(activity);
		authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		authDialog.setContentView(R.layout.auth_dialog);
	}

	/**
	 * Gets the request token off the UI thread and returns the authorization URL, or null when it
	 * could not be fetched.
	 */
	private class RequestTokenTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = ProgressDialog.show(activity, "", "Please wait...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// On a TwitterException authorizationUrl keeps its earlier value, which is null on
				// a first run, so onPostExecute shows the error toast.
				requestToken = twitter.getOAuthRequestToken();
				authorizationUrl = requestToken.getAuthorizationURL();
			} catch (TwitterException e) {
				ShareHelper.printStackTrace("TwitterLoginSetup", e);
			}
			return authorizationUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Dismissal errors are swallowed and the field is cleared in finally, so no later
				// step sees a stale dialog.
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}catch (Exception e){}
			finally{
				loadingDialog = null;
			}

			if(result != null){

				ShareHelper.errorLog("TwitterLoginSetup", result);

				// The loading layout stays visible until the first page starts, when onPageStarted
				// brings the WebView in front of it.
				loadingLayout = (LinearLayout) authDialog.findViewById(R.id.loading_relative);

				loadingLayout.setVisibility(View.VISIBLE);

				webView = (WebView) authDialog.findViewById(R.id.webv);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(result);

				webView.setWebViewClient(new WebViewClient() {

					// Flag for this client only: onPageFinished and onLoadResource both look for
					// the verifier, and the flag makes sure just one of them starts
					// VerifyCredentialsTask.
					boolean verifierHandled = false;

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return super.shouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						try {

							// The callback URL holds the verifier as a query parameter; for
							// "...?oauth_token=abc&oauth_verifier=xyz" oauthVerifier becomes
							// "xyz".
							if(url.contains("oauth_verifier") && !verifierHandled) {

								ShareHelper.errorLog("i am in twitter","iffffffffffffffffff");

								authDialog.dismiss();
								verifierHandled = true;

								ShareHelper.errorLog("TwitterLoginSetup", url);
								Uri uri = Uri.parse(url);
								oauthVerifier = uri.getQueryParameter("oauth_verifier");

								// From Honeycomb on, execute() runs tasks one at a time on a
								// shared serial executor; the thread pool lets this task start
								// without waiting behind others.
								if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new VerifyCredentialsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new VerifyCredentialsTask().execute();
								}
							}else if(url.contains("denied")) {
								ShareHelper.errorLog("i am in twitter","elseeeeeeeeeeeeee");

								authDialog.dismiss();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						// Bring the web view to the front once the first page starts loading
						if(!webViewShown){
							webViewShown = true;
							webView.bringToFront();
						}
					}

					@Override
					public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);

						// onLoadResource also sees redirects and subresource URLs, so the verifier
						// can be caught here before any page finishes loading.
						if(url.contains("oauth_verifier") && !verifierHandled) {

							ShareHelper.errorLog("i am in twitter","iffffffffffffffffff");

							if(authDialog != null) {
								authDialog.dismiss();
							}
							verifierHandled = true;

							ShareHelper.errorLog("TwitterLoginSetup", url);
							Uri uri = Uri.parse(url);
							oauthVerifier = uri.getQueryParameter("oauth_verifier");

							new VerifyCredentialsTask().execute();
						}else if(url.contains("denied")) {
							ShareHelper.errorLog("i am in twitter","elseeeeeeeeeeeeee");

							if(authDialog != null) {
								authDialog.dismiss();
							}
						}
					}
				});

				try {
					authDialog.show();
					// Made cancelable only after showing, so the back button can close the sign-in
					// page.
					authDialog.setCancelable(true);
				}catch (Exception e){
					e.printStackTrace();
				}
			}else {
				Toast.makeText(context, "Sorry! Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Exchanges the verifier for an access token, loads the profile, and chooses what to do next;
	 * returns false on any TwitterException.
	 */
	private class VerifyCredentialsTask extends AsyncTask<String, String, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes the auth dialog in case it is still showing.
			if(authDialog != null && authDialog.isShowing()) {
				authDialog.dismiss();
			}
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
			}
			progressDialog.setMessage("Fetching Data ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			JSONObject jObject = new JSONObject();

			try {
				// Needs both requestToken and oauthVerifier from the earlier steps.
				accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);

				nonce = ""+getNonce();
				oauthToken = ""+accessToken.getToken();
				// Seconds since the epoch, cut down by integer division: 12345678 ms gives
				// "12345".
				timestamp = ""+System.currentTimeMillis()/1000;
				// The fields set just above are read by createSignatureBaseString, so this call
				// must come after them.
				oauthSignature = computeSignature(createSignatureBaseString(),
						consumerSecret,
						accessToken.getTokenSecret());

				// The same six parameters that were signed, plus the signature, each
				// percent-encoded; a base64 signature's '+', '/' and '=' become %2B, %2F and %3D.
				String qs = "oauth_timestamp="+percentEncode(timestamp)+
						"&oauth_version="+percentEncode(oauthVersion)+
						"&oauth_consumer_key="+percentEncode(consumerKey)+
						"&oauth_signature="+percentEncode(oauthSignature)+
						"&oauth_token="+percentEncode(oauthToken)+
						"&oauth_nonce="+percentEncode(nonce)+
						"&oauth_signature_method="+percentEncode(signatureMethod);

				try {
					jObject.put("qs", qs);
					jObject.put("url", "https://api.twitter.com/1.1/account/verify_credentials.json");

					ShareHelper.debugLog("TwitterLoginSetup", "twtr verifyUrl = https://api.twitter.com/1.1/account/verify_credentials.json");
				}catch (Exception e){
					ShareHelper.printStackTrace("TwitterLoginSetup", e);
				}

				verifyParamsJson = jObject.toString();

				// A second network call; a failure here also makes the task return false.
				User user = twitter.showUser(accessToken.getUserId());
				ShareHelper.errorLog("TwitterLoginSetup",""+user.toString());
				userId = ""+accessToken.getUserId();
				screenName = ""+user.getScreenName();
				ShareHelper.errorLog("TwitterLoginSetup",""+accessToken.getUserId());
				fullName = user.getName();
				profileImageUrl = user.getOriginalProfileImageURL();

				try {
					// First and last words of the name: "Ann Bee Cole" gives "Ann" and "Cole",
					// "Ann" gives "Ann" for both, and a null name falls into the catch and leaves
					// both empty.
					String[] spiltArray = user.getName().toString().split(" ");
					firstName = ""+spiltArray[0];
					lastName = ""+spiltArray[spiltArray.length - 1];
				}catch (Exception e){
					firstName = "";
					lastName = "";
				}

			} catch (TwitterException e) {
				ShareHelper.printStackTrace("TwitterLoginSetup", e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

				try {
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}catch (Exception e) {
					
				}finally{
					progressDialog = null;
				}

			// On false nothing happens beyond closing the progress dialog.
			if(result) {

				AuthResponseParser.AuthDetails authDetails = new AuthResponseParser.AuthDetails();
				authDetails.statusCode = 5;
				authDetails.userName = fullName;
				// countryCode carries the numeric user id as text and token carries the JSON from
				// verifyParamsJson.
				authDetails.countryCode = ""+accessToken.getUserId();
				authDetails.token = verifyParamsJson;

				if(!fromSocialMedia)
					resultListener.onSocialMediaResult(true, authDetails);
				else {
					// liveShare is checked before postMediaFlag, so with both set only the text
					// tweet is posted.
					if(liveShare) {
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new TweetTextPostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new TweetTextPostTask().execute();
						}
					}else if(postMediaFlag){
						new TweetMediaPostTask().execute();
					}else {
						// The invite screen gets the raw token and secret rather than this
						// manager, so it can make its own calls.
						TwitterInviteActivity.startActivityForInvite(activity, accessToken.getToken(), accessToken.getTokenSecret(),
								""+accessToken.getUserId(), screenName, liveShare, liveShareText);

					}
				}

			}
		}
	}

	/**
	 * Posts liveShareText as a tweet, using a new client built from the consumer credentials and
	 * the stored access token; that client replaces the twitter field.
	 */
	private class TweetTextPostTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Posting Tweet ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			
			String status = null;
			AccessToken token;

			ConfigurationBuilder builder = new ConfigurationBuilder();

			builder.setOAuthConsumerKey(consumerKey);
			builder.setOAuthConsumerSecret(consumerSecret);

			token = new AccessToken(accessToken.getToken(), accessToken.getTokenSecret(), accessToken.getUserId());

			Configuration configuration = builder.build();
			
			TwitterFactory tFactory = new TwitterFactory(configuration);
			twitter = tFactory.getInstance(token);

			try {
				// status stays null only when updateStatus throws, and onPostExecute picks its
				// toast by that null.
				status = (twitter.updateStatus(""+liveShareText)).toString();
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				
			}finally{
				progressDialog = null;
			}

			if(result != null)
				Toast.makeText(activity, "Tweet Sucessfully Posted", Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(activity, "140 character limit is crossed!", Toast.LENGTH_SHORT).show();
			}
		}		
	}
	
	/**
	 * Same as the text task, but posts the mediaFile field with empty text.
	 */
	private class TweetMediaPostTask extends AsyncTask<File, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Posting Tweet ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(File...files) {

			String status = null;
			AccessToken token;

			ConfigurationBuilder builder = new ConfigurationBuilder();

			builder.setOAuthConsumerKey(consumerKey);
			builder.setOAuthConsumerSecret(consumerSecret);

			token = new AccessToken(accessToken.getToken(), accessToken.getTokenSecret(), accessToken.getUserId());

			Configuration configuration = builder.build();
			
			TwitterFactory tFactory = new TwitterFactory(configuration);
			twitter = tFactory.getInstance(token);

			try {
				StatusUpdate statusUpdate = new StatusUpdate("");
				statusUpdate.setMedia(mediaFile);
				status = (twitter.updateStatus(statusUpdate)).toString();
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}finally{
				progressDialog = null;
			}

			if(result != null)
				Toast.makeText(activity, "Tweet Sucessfully Posted", Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(activity, "140 character limit is crossed!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * OAuth base string: method, encoded URL and encoded parameter string joined by '&'. The
	 * parameter string is encoded a second time here, so its '=' and '&' become %3D and %26.
	 */
	private String createSignatureBaseString(){
		String baseString = "GET&"+percentEncode("https://api.twitter.com/1.1/account/verify_credentials.json")+"&"+percentEncode(getSignatureParameters());

		ShareHelper.debugLog("TwitterLoginSetup", "createSignatureBaseString");

		return baseString;
	}

	/**
	 * Each key and value is encoded by OAuthParam, then the pairs are sorted by key and joined as
	 * key=value with '&', giving "oauth_consumer_key=...&oauth_nonce=...&...&oauth_version=1.0".
	 */
	private String getSignatureParameters(){

		ArrayList<OAuthParam> list = new ArrayList<TwitterLoginManager.OAuthParam>();
		list.add(new OAuthParam("oauth_consumer_key", consumerKey));
		list.add(new OAuthParam("oauth_nonce", nonce));
		list.add(new OAuthParam("oauth_signature_method", signatureMethod));
		list.add(new OAuthParam("oauth_timestamp", timestamp));
		list.add(new OAuthParam("oauth_token", oauthToken));
		list.add(new OAuthParam("oauth_version", oauthVersion));

		// The six keys are distinct, so sorting by key alone fixes the order.
		Collections.sort(list, new OAuthParamComparator());

		StringBuilder stringBuilder = new StringBuilder("");

		for(int i=0; i < list.size(); i++){
			if(i != 0){
				stringBuilder.append("&");
			}

			stringBuilder.append(list.get(i).key);
			stringBuilder.append("=");
			stringBuilder.append(list.get(i).value);
		}

		ShareHelper.debugLog("TwitterLoginSetup", "getParameters");

		return stringBuilder.toString();
	}

	/**
	 * HMAC over the base string, keyed with the encoded consumer secret, '&', and the encoded
	 * token secret; with a null token secret the key ends in the bare '&'. The digest is returned
	 * base64-encoded.
	 */
	private String computeSignature(String baseString, String consumerSecret, String tokenSecret) {
		byte[] byteHMAC = null;
		try {
			// The Mac algorithm is looked up by the signatureMethod string.
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance(""+signatureMethod);
			javax.crypto.spec.SecretKeySpec spec;
			if (null == tokenSecret) {
				String signingKey = percentEncode(consumerSecret) +'&';
				spec = new javax.crypto.spec.SecretKeySpec(signingKey.getBytes(),""+signatureMethod);
			} else {
				String signingKey = percentEncode(consumerSecret) +'&'+ percentEncode(tokenSecret);
				spec = new javax.crypto.spec.SecretKeySpec(signingKey.getBytes(),""+signatureMethod);
			}
			mac.init(spec);
			byteHMAC = mac.doFinal(baseString.getBytes());
		} catch (Exception e) {
			ShareHelper.printStackTrace("TwitterLoginSetup", e);
		}
		return BASE64Encoder.encode(byteHMAC);
	}

	/**
	 * URL-encodes the given value as UTF-8; returns an empty string on failure.
	 */
	private String percentEncode(String s) {
        // URLEncoder writes a space as '+' and leaves '.', '-', '_' and '*' unencoded.
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "".toString();
        }
	}

	// Builds a random 32-character alphanumeric nonce
	public static String getNonce(){
		SecureRandom random = new SecureRandom();
		char[] symbols = new char[32]; 
		for (int i = 0; i < symbols.length; i++){		
			// Maps 0..61 to character codes: 0-9 add 48 for digits, 10-35 add 87 for 'a'-'z',
			// 36-61 add 29 for 'A'-'Z'; 5 gives '5', 12 gives 'c', 40 gives 'E'.
			int rand = random.nextInt(62);
			if(rand < 10) {
				rand += 48;
			}else if(rand < 36){
				rand += 87;
			}else {
				rand += 29;
			}				
			symbols[i] = (char) rand;
		}
		return new String(symbols);
	}
	
	/**
	 * Must be called before login finishes, because VerifyCredentialsTask reads both values in its
	 * onPostExecute.
	 */
	public void setIsLiveShare(boolean isLiveShare, String liveShareText) {
		this.liveShare = isLiveShare;
		this.liveShareText = liveShareText;
	}

	/**
	 * Stores the key and value already encoded, so sorting and joining work on the encoded forms.
	 */
	private class OAuthParam {
		String key;
		String value;

		public OAuthParam(String key, String value) {
			this.key = percentEncode(key);
			this.value = percentEncode(value);
		}
	}

	private class OAuthParamComparator implements Comparator<OAuthParam> {
		public int compare(OAuthParam one, OAuthParam two) {
			// Every key is lower case, so ignoring case gives the same order as a plain
			// comparison.
			return one.key.compareToIgnoreCase(two.key);
		}
	}

	/**
	 * Entry point and first call: it assigns the twitter client that RequestTokenTask and
	 * VerifyCredentialsTask use. Each call makes a new client and a new request token.
	 */
	public void loginToTwitter() {
		twitter = new TwitterFactory().getInstance();
		
		twitter.setOAuthConsumer(consumerKey, consumerSecret);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RequestTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new RequestTokenTask().execute();
		}
	}
}
