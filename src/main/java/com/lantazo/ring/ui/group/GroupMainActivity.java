/*
 * Hosts GroupMainFragment for one group's news feed and gives its floating button to that
 * fragment's postInCircle. Results for request codes 1126 and 1127 go to feedManager with an empty
 * UserRoleDto extra, and 1131 opens a chat for the current user. While alive, the activity listens
 * for action 258 packets and passes their outcome to feedManager by client packet id.
 */
package com.lantazo.ring.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.messages.Packet;

import org.json.JSONObject;

public class GroupMainActivity extends LocalizedActivity implements PacketListener{

	private RelativeLayout contentLayout;
	private FloatingActionButton writeCircleButton;
	public SimpleDownloadMediaEventListener feedManager;
	GroupMainFragment groupFeedFragment;

	/**
	 * The same array is used for registration in onCreate and removal in onDestroy.
	 */
	private int[] actionIds = { 258 };
	
	/**
	 * The group id is stored as a long under "StringGrpId", so readers must use getLongExtra. The
	 * slide animation is applied to the calling activity.
	 */
	public static void startActivityForGroupNewsfeed(Activity activity, long id){
		Intent intent = new Intent(activity, GroupMainActivity.class);
		intent.putExtra("StringGrpId", id);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Both conditions need RESULT_OK and non-null data; any other combination is ignored.
		if (resultCode == RESULT_OK && data != null && (requestCode == 1126 || requestCode == 1127)) {
			
			data.putExtra("extRoleDto", new UserRoleDto());
			feedManager.processOnActivityResult(requestCode, data);

		} else if (resultCode == RESULT_OK
					&& requestCode == 1131 && data != null) {
				ChatUtils.startChatActivity(this, data,	UserHelper.getInstance(App.getContext()).getUserTableId());
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_main_layout);
		// Registered before feedManager is created, so a packet arriving in between would meet a
		// null feedManager.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		
		feedManager = new SimpleDownloadMediaEventListener();
		contentLayout = (RelativeLayout) findViewById(R.id.newProfileRecycleMainRL);
			
			groupFeedFragment = new GroupMainFragment();
			// The fragment is added in code rather than declared in the layout; the floating
			// button below relies on this field.
			getSupportFragmentManager().beginTransaction().add(R.id.newProfileRecycleMainRL, groupFeedFragment).commit();
		
		writeCircleButton = (FloatingActionButton)findViewById(R.id.action_write_circle_post);
		writeCircleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				groupFeedFragment.postInCircle();
			}
		});
	}

	
	@Override
    public void onDestroy() {

        // Unregisters the same action ids before the base class tears the activity down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);

        super.onDestroy();
    }

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	        switch (item.getItemId()) {

	            case android.R.id.home:

	                super.onBackPressed();

	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	 
	/**
	 * On success, the "cntntId" value is passed to feedManager on the UI thread. A failure with rc
	 * 5009 passes a null content id instead, called on the delivering thread. Missing keys throw
	 * and are logged under this class name.
	 */
	@Override
	public void onReceivedMessage(final Packet packet) {
		
		try {
            JSONObject jsonObject = packet.getJsonObject();

            if (packet.getAction() == 258) {
                if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                    final String contentId = jsonObject.getString("cntntId");
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feedManager.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                        }
                    });
                } else {
                    if (jsonObject.has("rc") && jsonObject.getInt("rc") == 5009) {
                        this.feedManager.processOnReceive(packet.getClientPacketID(), null, getApplicationContext());
                    } else {
                        jsonObject.has("mg");
                    }
                }
            }
		} catch (Exception e) {
			ShareHelper.printStackTrace("GroupMainActivity", e);
		}
		
		
	}
	
	@Override
	public void onLocalDataReceived(int apiType, Object object) {
		
		
	}

}
