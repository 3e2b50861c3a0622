/*
 * Lets a signed-in Twitter user pick followers and post one tweet that tags them. onCreate reads
 * the token, secret, id and user name from the launch intent and builds the tweet text.
 * FetchFollowersTask then loads the first page of the user's followers off the main thread and
 * hands them to InviteAdapter. Tapping the invite view joins the selected screen names into
 * @-tags, and PostTweetTask posts the text plus tags, closing the screen on success. Both tasks
 * share the progressDialog and twitter fields and build their own twitter4j client from the same
 * credentials.
 */
package com.lantazo.ring.twitterinvite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.TwitterLoginManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterInviteActivity extends BaseToolbarActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView txtInvite;
    private ProgressDialog progressDialog;
    private Twitter twitter;
    /**
     * Intent extra keys; startActivityForInvite writes them and initViews reads them back, so both
     * must use the same keys.
     */
    private static String TOKEN_EXTRA = "twitterToken";
    private static String SECRET_EXTRA = "twitterSecret";
    private static String ID_EXTRA = "twitterId";
    private static String USER_NAME_EXTRA = "twitterUserName";
    private static String LIVE_SHARE_EXTRA = "twitterIsLiveShare";
    private static String LIVE_URL_EXTRA = "twitterLiveUrl";
    private String twitterId = "";
    private String twitterUserName = "";
    private String twitterToken = "";
    private String twitterSecret = "";
    private boolean liveShare = false;
    private String liveUrl = "";
    private ArrayList<TwitterUser> invitees;
    /**
     * Static, so it outlives any one instance; InviteAdapter's row clicks increment and decrement
     * it.
     */
    public static int selectedCount = 0;
    private String selectedTags = "";
    private String tweetText = "";

    /**
     * Packs the credentials and share options into the intent; name is stored under LIVE_URL_EXTRA
     * and becomes the tweet text when liveShare is true.
     */
    public static void startActivityForInvite(Activity activity, String twitterToken,
                                              String twitterSecret, String twitterId, String twitterUserName,
                                              boolean liveShare, String name) {
        Intent intent = new Intent(activity, TwitterInviteActivity.class);
        intent.putExtra(TOKEN_EXTRA, twitterToken);
        intent.putExtra(SECRET_EXTRA, twitterSecret);
        intent.putExtra(ID_EXTRA, twitterId);
        intent.putExtra(USER_NAME_EXTRA, twitterUserName);
        intent.putExtra(LIVE_SHARE_EXTRA, liveShare);
        intent.putExtra(LIVE_URL_EXTRA, name);
        activity.startActivity(intent);
    }

    private void initViews() {
        toolbar = setupCustomActionBarWithTitle(this, R.layout.custom_twitter_invite_toolbar, getString(R.string.twitter_invite));
        ((ImageView) toolbar.findViewById(R.id.back_icon_titleBar)).setOnClickListener(this);
        txtInvite = (TextView) toolbar.findViewById(R.id.txt_view_invite);
        recyclerView = (RecyclerView) findViewById(R.id.listView);
        txtInvite.setOnClickListener(this);

        // Any exception while reading the extras closes the screen; with no extras bundle at all
        // only a toast is shown, and the fields keep their empty defaults.
        try {
            if (getIntent().getExtras() != null) {
                twitterToken = getIntent().getExtras().getString(TOKEN_EXTRA);
                twitterSecret = getIntent().getExtras().getString(SECRET_EXTRA);
                twitterId = getIntent().getExtras().getString(ID_EXTRA);
                twitterUserName = getIntent().getExtras().getString(USER_NAME_EXTRA);
                liveShare = getIntent().getExtras().getBoolean(LIVE_SHARE_EXTRA);
                liveUrl = getIntent().getExtras().getString(LIVE_URL_EXTRA);
            } else {
                Toast.makeText(TwitterInviteActivity.this, "Twitter info not found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
        // For a live share the tweet body is just the URL passed in as name.
        if (liveShare) {
            tweetText = "" + liveUrl;
        } else {
            try {
                // Otherwise the twitter_text template is filled with the formatted user identity;
                // if the profile lookup or formatting throws, the raw template is used unchanged.
                tweetText = String.format(getResources().getString(R.string.twitter_text), Profile.getNonProfileFormatedUid(UserHelper.getInstance(this).getUserProfile().getUserIdentity()));
            } catch (Exception e) {
                e.printStackTrace();
                tweetText = "" + getResources().getString(R.string.twitter_text);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_invite);
        initViews();
        fetchFollowers();
    }

    private void fetchFollowers() {
        // Without a connection nothing is fetched and the list stays empty.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            AppUtils.checkNetworkToast(getApplicationContext());
            return;
        }
        // From API 11 the pool executor runs the task alongside other AsyncTasks instead of in the
        // default serial queue.
        if (Build.VERSION.SDK_INT >= 11) {
            new FetchFollowersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new FetchFollowersTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon_titleBar:
                onBackPressed();
                break;
            case R.id.txt_view_invite:

                if (!NetworkUtils.isConnectedToInternet(this)) {
                    AppUtils.checkNetworkToast(getApplicationContext());
                    return;
                }
                // Rebuilt from scratch on each tap so deselected users drop out of the tags.
                selectedTags = "";
                // Scans at most the first 99 invitees; with users a, b and c selected among them
                // the result is @a @b @c, the first tag without a leading space.
                for (int i = 0; invitees != null && i < invitees.size() && i < 99; i++) {
                    if (invitees.get(i).isSelected()) {
                        if (selectedTags.equalsIgnoreCase("")) {
                            selectedTags = selectedTags + "@" + invitees.get(i).getTwitterUserName();
                        } else {
                            selectedTags = selectedTags + " @" + invitees.get(i).getTwitterUserName();
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    new PostTweetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new PostTweetTask().execute();
                }
                break;
        }
    }

    /**
     * Posts tweetText followed by a space and the tags; returns the status text, or null when
     * twitter4j throws.
     */
    private class PostTweetTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TwitterInviteActivity.this);
            progressDialog.setMessage("Posting Tweet ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(TwitterLoginManager.consumerKey);
            builder.setOAuthConsumerSecret(TwitterLoginManager.consumerSecret);
            // twitterId must parse as a decimal long to build the access token.
            AccessToken token = new AccessToken(twitterToken, twitterSecret, Long.parseLong(twitterId));
            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance(token);
            String response;
            try {
                // With nothing selected the tweet still goes out, ending in a single trailing
                // space.
                response = twitter.updateStatus(tweetText + " " + selectedTags).toString();
            } catch (TwitterException e2) {
                response = null;
                e2.printStackTrace();
            }
            return response;
        }


        @Override
        protected void onPostExecute(String feed) {
            // Dismiss errors are swallowed and the shared field is cleared either way, so a later
            // task starts with a fresh dialog.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception localException) {

            } finally {
                progressDialog = null;
            }
            // Success closes the screen; any failure, whatever its cause, shows the length message
            // and keeps the selection for another try.
            if (feed != null) {
                Toast.makeText(TwitterInviteActivity.this, "Tweet Sucessfully Posted", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(TwitterInviteActivity.this, "140 character limit is crossed, please untag some!", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Loads one page of the user's followers; the list is kept in a field because doInBackground
     * returns only a marker string to onPostExecute.
     */
    private class FetchFollowersTask extends AsyncTask<String, String, String> {
        List<User> followers = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and cancelable, so a back press can dismiss the dialog while the task
            // keeps running.
            progressDialog = ProgressDialog.show(TwitterInviteActivity.this, "", "Please wait...", true, true);
        }

        @Override
        protected String doInBackground(String... params) {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(TwitterLoginManager.consumerKey);
            builder.setOAuthConsumerSecret(TwitterLoginManager.consumerSecret);

            // Access Token
            AccessToken token = new AccessToken(twitterToken, twitterSecret, Long.parseLong(twitterId));

            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance(token);


            String response;
            try {
                // A cursor of -1 asks for the first page, so only that page is shown.
                followers = twitter.getFollowersList(twitterUserName, -1);
                // The string form only signals success; onPostExecute reads followers itself.
                response = "" + followers;
            } catch (TwitterException e2) {
                response = null;
                e2.printStackTrace();
            }
            return response;
        }


        @Override
        protected void onPostExecute(String feed) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception localException) {

            } finally {
                progressDialog = null;
            }
            // A null feed means the request threw, so no adapter is set.
            if (feed != null) {
                invitees = new ArrayList<>();
                try {
                    for (int i = 0; i < followers.size(); i++) {
                        TwitterUser twitterUser = new TwitterUser();
                        // Each value is concatenated with an empty string, storing the id as text
                        // and turning any null value into the text null.
                        twitterUser.setTwitterId(followers.get(i).getId() + "");
                        twitterUser.setFullName(followers.get(i).getName() + "");
                        twitterUser.setProImage(followers.get(i).getOriginalProfileImageURL() + "");
                        twitterUser.setTwitterUserName(followers.get(i).getScreenName() + "");
                        invitees.add(twitterUser);
                    }
                    if (invitees != null) {
                        Toast.makeText(TwitterInviteActivity.this, "Found " + invitees.size() + " Following", Toast.LENGTH_SHORT).show();
                        // The layout manager and a new adapter are set only after the list is
                        // filled, so the RecyclerView shows nothing until then.
                        recyclerView.setLayoutManager(new LinearLayoutManager(TwitterInviteActivity.this));
                        recyclerView.setAdapter(new InviteAdapter(TwitterInviteActivity.this, invitees));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(TwitterInviteActivity.this, "Following List not loaded !", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home item goes straight to the base back behaviour.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
