/*
 * Shows the edit history of one feed post. It reads the post and a role id from the launching
 * intent, asks the server for history, and adds rows to the list as packets with action 1016
 * arrive. onCreate registers the activity as a packet listener before the first request is sent,
 * and onDestroy removes it. Each reply's entries are turned into EditHistory objects by parseJSON
 * and applyActivityType, then handed to the adapter on the UI thread. The pivot id in each reply
 * is kept for paging, and scrolling to the end of the list sends the next request.
 */
package com.lantazo.newsfeed.edithistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditHistoryActivity extends LocalizedActivity implements PacketListener
{
	/**
	 * Intent key under which startActivity stores the post and readIntentExtras reads it back.
	 */
	public static String EXTRA_STATUS = "edtHomeFeed";
	/**
	 * Codes that can appear in an entry's "acvtList"; applyActivityType turns each one into a flag
	 * on the EditHistory. All values are distinct, so a code sets at most one flag.
	 */
	public static int ACTIVITY_ADD_IMG = 5,ACTIVITY_REMOVE_IMG=6
				,ACTIVITY_ADD_MEDIA=10,ACTIVITY_REMOVE_MEDIA=11
				,ACTIVITY_ADD_TAG=15,ACTIVITY_REMOVE_TAG=16
				,ACTIVITY_ADD_LOCATION=30,ACTIVITY_REMOVE_LOCATION=31
				,ACTIVITY_ADD_LINK=20,ACTIVITY_REMOVE_LINK=21
				,ACTIVITY_ADD_MOOD=25,ACTIVITY_REMOVE_MOOD=26;
	private String TAG = "EditHistoryActivity";
	private HomeFeed feedStatus;
	/**
	 * Pivot from the latest reply; the first request sends 0.
	 */
	private long lastPivotId = 0;
	private LinearLayout backButton;
	private RecyclerView recyclerView;
	private EditHistoryAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Set only when a reply brings a new pivot and cleared once the next request is sent, so
	 * repeated load-more callbacks send at most one request per new pivot.
	 */
	private boolean needsReload = false;
	private UserRoleDto roleDto = new UserRoleDto();
	/**
	 * The same array is used to register and unregister, so both calls cover the same actions.
	 */
	private int[] receiveActions = {1016};

	/**
	 * Each code is tested on its own and only sets a flag, never clears one, so a list of codes
	 * adds up. For example, [25, 21] sets both the add-mood and remove-link flags; a code not in
	 * the list sets nothing and is only logged.
	 */
	private void applyActivityType(EditHistory  history,int  type)
	{
		ShareHelper.errorLog(TAG,"activity Type " + type);
		if(type == ACTIVITY_ADD_MOOD)
			history.setAddMood(true);
		if(type == ACTIVITY_REMOVE_MOOD)
			history.setRemoveMood(true);
		if(type == ACTIVITY_ADD_LINK)
			history.setAddLLink(true);
		if(type == ACTIVITY_REMOVE_LINK)
			history.setRemoveLink(true);
		if(type == ACTIVITY_ADD_LOCATION)
			history.setAddLocation(true);
		if(type == ACTIVITY_REMOVE_LOCATION)
			history.setRemoveLocation(true);
		if(type == ACTIVITY_ADD_TAG)
			history.setAddTag(true);
		if(type == ACTIVITY_REMOVE_TAG)
			history.setRemoveTag(true);
		if(type == ACTIVITY_ADD_MEDIA)
			history.setAddMedia(true);
		if(type == ACTIVITY_REMOVE_MEDIA)
			history.setRemoveMedia(true);
		if(type == ACTIVITY_ADD_IMG)
			history.setAddImg(true);
		if(type == ACTIVITY_REMOVE_IMG)
			history.setRemoveImg(true);
	}

	/**
	 * Must run before requestEditHistory, which reads feedStatus and roleDto.
	 */
	private void readIntentExtras()
	{
		roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, getIntent());
		feedStatus = (HomeFeed) getIntent().getSerializableExtra(EXTRA_STATUS);
	}

	private void setupViews()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		backButton = (LinearLayout)toolbar.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		recyclerView = (RecyclerView)findViewById(R.id.edit_history_recycleView);
		layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new EditHistoryAdapter(this);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager)
		{
			@Override
			public void onLoadMore(int page)
			{
				// The page argument is ignored; paging depends only on lastPivotId and
				// needsReload.
				if(needsReload)
				{
					requestEditHistory(lastPivotId);
					needsReload = false;
				}

			}
		});
	}

	/**
	 * The reply does not come back here; it arrives later through onReceivedMessage.
	 */
	private void requestEditHistory(long pvtID)
    {
    	RequestSender.editHistoryList(feedStatus.getStatusId(), pvtID,roleDto.getRoleId(),10);
		ShareHelper.errorLog(TAG," DTO mStatusId  "+ feedStatus.getStatusId());
    }

    public static void startActivity(Context context, HomeFeed feedStatus, long roleId)
	{
		Intent intent = new Intent(context, EditHistoryActivity.class);
		intent.putExtra(EXTRA_STATUS, feedStatus);
		// The role id goes under the literal key "extRoleID", separate from EXTRA_STATUS.
		intent.putExtra("extRoleID",roleId);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_history_activity);
		// Registering before the first request means the reply can't arrive before a listener
		// exists.
		PacketQueueProcessor.getInstance().addActionReceiveListener(receiveActions, this);
		setupViews();
		readIntentExtras();
		// The first page is requested with pivot 0.
		requestEditHistory(lastPivotId);


	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After this the finished activity no longer receives action 1016 packets.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(receiveActions, this);
	}

	@Override
	public void onLocalDataReceived(int eventType, Object object) {

	}

	@Override
	public void onReceivedMessage(Packet packet)
	{
		try
		{
			int action = packet.getAction();
			JSONObject jsonObject = packet.getJsonObject();
			ShareHelper.errorLog(TAG," DTO jsonObject  "+ jsonObject + " action " + action);

			// Only successful 1016 replies are handled. A missing key throws, and the catch below
			// logs it and drops the whole reply.
			if (action == 1016 && jsonObject.getBoolean(ApiKeys.success))
			{
				String statusId = jsonObject.getString(ApiKeys.newsFeedId);
				final long pivotId = jsonObject.getLong("pvtid");

				// A new pivot means more history can be requested on scroll
				if(pivotId != lastPivotId)
				{
					lastPivotId = pivotId;
					needsReload = true;
				}

				// Entries are added only when the reply belongs to the post this screen shows.
				if(statusId.equals(feedStatus.getStatusId()))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject data = jsonArray.getJSONObject(i);
						final EditHistory history = new EditHistory();
						history.setStId(statusId);
						history.setPivotId(pivotId);
                        parseJSON(data, history);
						// Each entry is posted to the UI thread on its own, in list order, because
						// the adapter and its notify calls must be used there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.addHistory(history);
							}
						});

					}

				}


			}
		}
		catch (Exception e)
		{
			ShareHelper.errorLog(TAG,e.toString());
		}
	}
	/**
	 * Copies the fields present in one entry onto history; a missing key leaves that field at its
	 * default. If a read throws, the fields set before it stay, and the caller still adds the
	 * entry.
	 */
	public void parseJSON(JSONObject data,EditHistory  history)
	{
		try
		{
			history.setWallOwner(feedStatus.getWallOwner());

			// "acvtList" holds the integer change codes described by the ACTIVITY_ constants.
			if (data.has("acvtList")) {
				JSONArray subTypeArray = data.getJSONArray("acvtList");

				ShareHelper.errorLog(TAG, "activity Type arraysize " + subTypeArray.length());
				for (int t = 0; t < subTypeArray.length(); t++)
					applyActivityType(history, subTypeArray.getInt(t));
			}


			history.setStatusAndTaggedFriendsDto(FeedParser.getStatusAndTaggedFriendsDto(data));

			if (data.has("et")) {
				history.setEditedTime(data.getLong("et"));
			}
			if (data.has("fTgAddCnt")) {
				history.setTotalTaggedFriendCount(data.optInt("fTgAddCnt"));
			}
			if (data.has("fTgDelCnt")) {
				history.setTagDeleteCount(data.optInt("fTgDelCnt"));
			}
			// The image URLs are copied into a new list. The adapter uses its size for the count
			// in the added-images line and draws one thumbnail per URL.
			if (data.has("imgUrls")) {
				JSONArray imgArray = data.getJSONArray("imgUrls");
				ArrayList<String> _temp = new ArrayList<>();
				for (int k = 0; k < imgArray.length(); k++)
					_temp.add(imgArray.getString(k));
				history.setImgURLS(_temp);
			}
			if (data.has("mmUrls")) {
				JSONArray mediaArray = data.getJSONArray("mmUrls");
				ArrayList<String> _temp = new ArrayList<>();
				for (int k = 0; k < mediaArray.length(); k++)
					_temp.add(mediaArray.getString(k));
				history.setMediaURLS(_temp);
			}
			// Deleted images and media are reported only as counts; unlike the added ones, they
			// have no URLs.
			if (data.has("imgDelCnt")) {
				history.setImageDeleteCount(data.getInt("imgDelCnt"));
			}
			if (data.has("mmDelCnt")) {
				history.setMediaDeleteCount(data.getInt("mmDelCnt"));
			}
		}
		catch (Exception e)
		{
			ShareHelper.errorLog(TAG,e.toString());
		}

	}

}
