/*
 * Dialog-sized screen that lists the mutual friends of one user. onCreate sizes the window,
 * registers for action 118 and sends the mutual-friend request. onReceivedMessage turns a matching
 * reply into user ids and merges them on the UI thread into userIds, which the adapter displays.
 * Dragging the top bar moves the dialog, and letting go in the lower half of the screen closes it.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.contactrequests.FriendListAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MutualFriendViewerActivity extends LocalizedActivity implements PacketListener, View.OnTouchListener
{
	private String TAG = "MutualFriendViewerActivity";
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * The user whose mutual friends are shown; replies for any other user are ignored.
	 */
	private long userUid = 0;
	private long futureId = 0;
	/**
	 * Mirrors userIds so duplicates can be found quickly, while the list keeps the order in which
	 * ids arrived.
	 */
	private Set<Long> userIdSet;
	private ArrayList<Long> userIds;
	private FriendListAdapter adapter;

	private TextView moreText;
	private RelativeLayout topLayout;
	private ImageButton closeButton;

	private int[] actions = new int[] { 118 };

	private int screenWidth;
	private int screenHeight;

	/**
	 * Margins and touch Y captured on ACTION_DOWN, so a move can be measured from the start of the
	 * drag and undone.
	 */
	private int savedTopMargin;
	private int savedBottomMargin;
	private int touchStartY;

	public static void startActivity(Activity activity, long userUid)
	{
		Intent intent = new Intent(activity, MutualFriendViewerActivity.class);
		intent.putExtra("extUid", userUid);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mutual_friend_list_layout);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

		// 90% of the width and 80% of the height; on a 1080×2000 screen that is 972×1600.
		getWindow().setLayout((int) (screenWidth * 0.9), (int) (screenHeight / 1.25));

		userUid = getIntent().getLongExtra("extUid", 0);
		progressBar = findViewById(R.id.mutual_progressbar);
		listView = findViewById(R.id.mutual_listView);
		moreText = findViewById(R.id.mutual_more_textView);
		topLayout = findViewById(R.id.mutual_top_RLayout);
		closeButton = findViewById(R.id.mutual_btnCross);
		topLayout.setOnTouchListener(this);

		userIdSet = new HashSet<>();
		userIds = new ArrayList<>();

		adapter = new FriendListAdapter(this, userIds);
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		moreText.setVisibility(View.GONE);
		RequestSender.sendMutualFriendRequest(TAG, userUid);
	}

	@Override
	protected void onDestroy()
	{
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int requestType, Object object)
	{

	}

	@Override
	public void onReceivedMessage(Packet packet)
	{
		try
		{
			if (packet.getCheckByte() < 2)
			{
				ShareHelper.debugLog(TAG, packet.getJsonObject().toString());
				final JSONObject json = packet.getJsonObject();
				switch (packet.getAction())
				{
					case 118:
						boolean isSuccess = json.getBoolean(ApiKeys.WS_STATUS);
						// Read before the status check, so replies of any status update futureId.
						futureId = json.getLong("futId");

						// Only successful replies for this screen's user are shown; otherwise a
						// message, if present, is toasted.
						if (isSuccess && futureId == userUid)
						{
							json.getInt(ApiKeys.TRANSACTION_ID_REF);

							JSONArray array = json.getJSONArray("mfIDs");
							// Ids from one packet go through a HashSet, so their order within a
							// packet is not kept.
							final HashSet<Long> ids = new HashSet<Long>();
							for (int index = 0; index < array.length(); index++)
							{
								ids.add(array.getLong(index));
							}

							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Rebuilds the lists and adapter if either is null before
									// merging.
									if (userIds == null || userIdSet == null)
									{
										userIdSet = new HashSet<>();
										userIds = new ArrayList<>();
										adapter = new FriendListAdapter(MutualFriendViewerActivity.this, userIds);
										listView.setAdapter(adapter);
									}

									for (Long id : ids)
									{
										if (!userIdSet.contains(id))
										{
											userIdSet.add(id);
											userIds.add(id);
										}
									}
									// The spinner stays visible while nothing has arrived,
									// including after an empty reply.
									if (userIds.size() > 0)
									{
										progressBar.setVisibility(View.GONE);
									}
									adapter.notifyDataSetChanged();
								}
							});
						}
						else if (json.has("mg"))
						{
							final String message = json.getString("mg");
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									ShareHelper.toastShort(getApplicationContext(), message);
								}
							});
						}
						break;
				}
			}
		}
		catch (Exception e)
		{
			ShareHelper.printStackTrace(TAG, e);
		}

	}

	// Dragging the top bar moves the dialog; releasing it past half the screen closes it.
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int currentY = (int) event.getRawY();
		View wrapper = (View) topLayout.getParent();
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_UP:
				try
				{
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
					// Closes when the top margin reaches half the screen height; with a 2000 px
					// screen, a drag of 1000 px or more closes it.
					if (layoutParams.topMargin >= (screenHeight / 2))
					{
						this.finish();
					}
					else
					{
						layoutParams.topMargin = savedTopMargin;
						layoutParams.bottomMargin = savedBottomMargin;
						wrapper.setLayoutParams(layoutParams);
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("ERROR", e.toString());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				try
				{
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
					// The margin is the distance moved since ACTION_DOWN, so a 300 px downward
					// drag gives 300.
					layoutParams.topMargin = (int) (currentY - touchStartY);
					ShareHelper.errorLog("ERROR", " layoutParams.topMargin " + layoutParams.topMargin);
					if(layoutParams.topMargin > 0)
					{
						// A negative bottom margin of the same size shifts the view down whole
						// instead of shrinking it.
						layoutParams.bottomMargin =	(-1 * layoutParams.topMargin);
						ShareHelper.errorLog("ERROR", " layoutParams.bottomMargin " + layoutParams.bottomMargin);
						wrapper.setLayoutParams(layoutParams);
					}
					else
					{
						// A drag above the starting point puts the saved margins back.
						layoutParams.topMargin = savedTopMargin;
						layoutParams.bottomMargin = savedBottomMargin;
						wrapper.setLayoutParams(layoutParams);
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("ERROR", e.toString());
				}
				break;
			case MotionEvent.ACTION_DOWN:

				try
				{
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
					savedTopMargin = layoutParams.topMargin;
					savedBottomMargin = layoutParams.bottomMargin;
					touchStartY = (int) event.getRawY();
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("ERROR", e.toString());
				}
				break;
		}
		// Every event is consumed so the top bar keeps receiving the rest of the gesture.
		return true;
	}
}
