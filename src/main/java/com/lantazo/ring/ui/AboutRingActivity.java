/*
 * Shows the About screen, whose rows open version, highlights, help, privacy, support and
 * troubleshooting screens, and shows whether a newer app build exists. onCreate registers the
 * activity for packet action 298 before initViews sends the version request. The server's reply
 * arrives in onReceivedMessage. There the version code it carries is compared with the installed
 * one, and the label is updated on the UI thread with either "New Available!" or the installed
 * version name. The request is sent again from onResume, and the listener is removed in onDestroy
 * using the same action array.
 */
package com.lantazo.ring.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.messenger.helpdesc.HelpDescActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AndroidAppUtils;

import app.friends.FriendListProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

public class AboutRingActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {
    private static String TAG = "AboutRingActivity";
    RelativeLayout ringVersionLayout, highlightsLayout, aboutInfoLayout, privacyPolicyLayout, mayIHelpLayout, troubleShootLayout;
    TextView newVersionText;
    FriendListProcessor friendListHelper;
    private Toolbar toolbar;
    // action 298: version update
    private int[] listenedActions = new int[]{298};

    /**
     * Only sends the request; the answer comes back asynchronously as a packet with action 298 and
     * is handled in onReceivedMessage.
     */
    private void requestVersionUpdate() {
        RequestSender.getVersionUpdate();
    }

    private void initViews() {
        mayIHelpLayout = findViewById(R.id.relative_may_i_help_you);
        ringVersionLayout = findViewById(R.id.ring_version);
        highlightsLayout = findViewById(R.id.highlights);
        aboutInfoLayout = findViewById(R.id.trAboutInfo);
        privacyPolicyLayout = findViewById(R.id.privacy_policy);
        troubleShootLayout = findViewById(R.id.trouble_shoot);
        troubleShootLayout.setVisibility(View.VISIBLE);

        newVersionText = findViewById(R.id.ring_new_version);
        newVersionText.setSelected(true);

        ringVersionLayout.setOnClickListener(this);
        highlightsLayout.setOnClickListener(this);
        aboutInfoLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        mayIHelpLayout.setOnClickListener(this);
        troubleShootLayout.setOnClickListener(this);

        // The label stays in whatever state the layout gives it until a reply to this request is
        // processed.
        RequestSender.getVersionUpdate();
    }

    /**
     * Reports whether Integer.parseInt accepts the text. "120" gives true, while "1.2", "" and
     * values beyond the int range such as "99999999999" give false. Null also gives false, because
     * parseInt throws NumberFormatException for null.
     */
    public static boolean isParsable(String input){
        boolean parsable = true;
        try{
            Integer.parseInt(input);
        }catch(NumberFormatException e){
            parsable = false;
        }
        return parsable;
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one target screen. Ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.ring_version:
                startActivity(new Intent(this, VersionActivity.class));
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                break;
            case R.id.highlights:
                startActivity(new Intent(this, HighlightsScreenActivity.class));
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                break;
            case R.id.trAboutInfo:
                // Both this row and the privacy row start their screens for a result with request
                // code 500.
                startActivityForResult(new Intent(this, HelpScreenActivity.class), 500);
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                break;
            case R.id.privacy_policy:
                Intent intent = new Intent(this, RingidVersionActivity.class);
                // The integer extra "fromabout" with value 3 is passed so RingidVersionActivity
                // can tell which entry opened it.
                intent.putExtra("fromabout", 3);
                startActivityForResult(intent, 500);
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                break;
            case  R.id.relative_may_i_help_you:
                HelpDescActivity.startActivity(this);
                break;
            case R.id.trouble_shoot:
                startActivity(new Intent(this, TroubleshootActivity.class));
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);

        // Registration happens before initViews sends the version request, so a reply cannot
        // arrive while no listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(listenedActions, this);
        toolbar = setupCustomActionBar(this, getString(R.string.about), true);
        initViews();
        friendListHelper = UserHelper.getInstance(App.getContext()).getFriendListHelper();
        friendListHelper.getSpecialContactListForChat();
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same action array used in onCreate, so this activity stops
        // receiving packets once destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(listenedActions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int dataType, Object data) {

    }

    @Override
    public void onReceivedMessage(Packet pak) {
        // Packet handling is wrapped in a single try, so a missing JSON key or parse error is
        // logged and leaves the label unchanged.
        try {
            int action = pak.getAction();
            // Packets whose check byte is above 1 are ignored entirely.
            if (pak.getCheckByte() <= 1) {
                ShareHelper.errorLog(TAG, "<onReceived> " + pak.getJsonObject().toString());
                JSONObject jsonObject = pak.getJsonObject();
                if (action == 298) {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // The server's version code is read from the field named by
                        // ApiKeys.avatarSrn, and it is compared as an integer.
                        String versionCode = jsonObject.getString(ApiKeys.avatarSrn);
                        ShareHelper.errorLog(TAG, "SERVING: " + versionCode + " " + AndroidAppUtils.getVersionCode(this));
                        // A non-numeric version string skips both branches, so the label keeps its
                        // previous state.
                        if(isParsable(versionCode)) {
                            // For example, a server value of 120 against an installed code of 118
                            // shows "New Available!". A server value of 118 or lower shows the
                            // installed version name instead.
                            if (Integer.parseInt(versionCode) > AndroidAppUtils.getVersionCode(this)) {
                                // The view change is posted with runOnUiThread so the label is
                                // updated on the main thread, whatever thread delivers the packet.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        newVersionText.setVisibility(View.VISIBLE);
                                        newVersionText.setText("New Available!");
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        newVersionText.setVisibility(View.VISIBLE);
                                        try {
                                            // Looks up the version name of this app's own package;
                                            // if the lookup fails the label is made visible but
                                            // its text is left unchanged.
                                            newVersionText.setText(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "<onReceived> failed: " + e);
        }
    }

    @Override
    protected void onResume() {
        // The check is repeated every time the screen comes back to the foreground, not only when
        // it is first created.
        requestVersionUpdate();
        super.onResume();
    }
}
