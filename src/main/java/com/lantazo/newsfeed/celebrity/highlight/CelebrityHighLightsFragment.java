/*
 * Shows a celebrity highlights feed, using FeedFragmentBase for the list, paging and sequence
 * trackers. The request parameters come from a serialized CelebrityItem in the fragment arguments,
 * and sendProperFeedRequest sends each page with them. While the view exists, the fragment listens
 * for actions 290 and 304. It parses each feed list, hands the parts to the refresh or footer
 * tracker according to scale, and updates the list on the UI thread. Any other action goes to the
 * superclass.
 */
package com.lantazo.newsfeed.celebrity.highlight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.celebrity.CelebrityItem;
import com.lantazo.newsfeed.celebrity.RingHighLightActivity;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelebrityHighLightsFragment extends FeedFragmentBase implements CelebrityItem
{

	private TextView noNewsText;
	/**
	 * The same array is used to register in onCreateView and to unregister in onDestroyView.
	 */
	private int[] actionIds = { 290, 304 };

	/**
	 * Only ever cleared and logged here; it has no effect on loading.
	 */
	private boolean needUpdate = false;
	
	/** The arguments. */
	private Bundle arguments;
	
	/** The highlight request parameters. */
	private com.lantazo.newsfeed.celebrity.model.CelebrityItem highLightParams;
	
	/**
	 * Load arguments.
	 */
	private void loadArguments()
	{
		// getArguments must be non-null here. highLightParams is set only when the highlight extra
		// is present, and sendProperFeedRequest reads it for every page.
		this.arguments = getArguments();
		if(this.arguments.containsKey(RingHighLightActivity.highlightDtoExtra))
		{
			this.highLightParams = (com.lantazo.newsfeed.celebrity.model.CelebrityItem) this.arguments.getSerializable(RingHighLightActivity.highlightDtoExtra);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Registration is tied to the view lifecycle, so no packets are handled after
		// onDestroyView.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		loadArguments();
		needUpdate = false;
		rootView = inflater.inflate(R.layout.celebrity_feed_fragment, null);
		noNewsText = (TextView) rootView.findViewById(R.id.no_news_found_TV);

		initBase("RingCelebrityHighLightsFragment", this, R.id.bookSwipeRefreshLayout, R.id.bookHomeList, new SimpleDownloadMediaEventListener(), false, false);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
		super.onDestroyView();
	}

	@Override
	public void onReceivedMessage(Packet packet)
	{
		ShareHelper.errorLog("RingCelebrityHighLightsFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
		// Filled on the receiving thread and handed to the UI runnable; it must be final for the
		// anonymous class to capture it.
		final ArrayList<HomeFeed> items = new ArrayList<HomeFeed>();
		// Stays false for any other action, so that packet is passed to the superclass at the end.
		boolean found = false;
		try
		{
			JSONObject jObj = packet.getJsonObject();
			switch (packet.getAction())
			{
				case 290:
				case 304:
					found = true;
					boolean success = jObj.getBoolean(ApiKeys.success);
					// svd is read only for the debug log.
					boolean isSaved = jObj.has("svd") ? jObj.getBoolean("svd") : false;
					ShareHelper.debugLog("RingCelebrityHighLightsFragment", "HomeFeed NewsPortal " + success +" visible "+isVisible()+" isSaved  "+isSaved);
					// A failure, or a response arriving while the fragment is hidden, is handled
					// as an error. The refresh tracker is marked failed only when the packet
					// belongs to its request.
					if (!success || !isVisible())
					{
						if (packet.getClientPacketID().equals(refreshSequence.getPacketId()))
							refreshSequence.setSuccessFalse();

						// rc 18 on this path means nothing more to load. The empty-state text
						// replaces the list only when no feed is held yet. The method returns
						// before the footer tracker is marked failed.
						if (jObj.has("rc") && jObj.optInt("rc") == 18)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										if (feedsByStatusId.size() == 0)
										{
											noNewsText.setVisibility(View.VISIBLE);
											recyclerView.setVisibility(View.GONE);
										}
										showNoMoreFeedFooter();
										callOnrefreshComplete();
									}
									catch (Exception e)
									{}

								}
							});
							return;
						}

						// Otherwise the footer tracker is marked failed when the packet is its
						// own, any mg message is toasted, and the footers are hidden.
						if (packet.getClientPacketID().equals(footerSequence.getPacketId()))
							footerSequence.setSuccessFalse();

						String msg = "";
						if (jObj.has("mg"))
							msg = jObj.getString("mg");

						if (msg.length() > 0)
							runOnUiToast(msg);

						activity.runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								try
								{
									hideAllFooter();
									callOnrefreshComplete();
								}
								catch (Exception e)
								{}
							}
						});
						return;
					}

					// scale defaults to 2. A value of 1 sends the parts to refreshSequence, and
					// any other value sends them to footerSequence.
					final int scale = jObj.optInt(ApiKeys.scale, 2);
					String packetSequence = jObj.optString(ApiKeys.sequence, "");

					// With no sequence string nothing is parsed, but the rc 18 check below still
					// runs.
					if (!TextUtils.isEmpty(packetSequence))
					{
						final JSONArray jArray = jObj.getJSONArray(ApiKeys.newsFeedList);
						for (int i = 0; i < jArray.length(); i++)
						{
							final JSONObject feed = jArray.getJSONObject(i);
							final HomeFeed hf = FeedParser.getFeedFromJson("RingCelebrityHighLightsFragment", feed);
							UUID statusUUID = null;
							ShareHelper.debugLog("RingCelebrityHighLightsFragment", "HomeFeed NewsPortal hf "+hf);
							if (hf != null) 
							{
								// The fallback pivot id is the feed's own UUID, or the first
								// sharer's UUID for a shared feed. An entry that fails to parse
								// still yields its id through getStatusIdOnlyFromJson.
								statusUUID = hf.getStUUID();
								if(hf.getWhoshared()!=null && hf.getWhoshared().size()>0){
									statusUUID = hf.getWhoshared().get(0).getStUUID();
								}
								items.add(hf);
							}
							else
							{
								statusUUID = FeedParser.getStatusIdOnlyFromJson("RingCelebrityHighLightsFragment", feed);
								ShareHelper.debugLog("RingCelebrityHighLightsFragment", "onRec hf = null | statusUUID "+statusUUID);
							}
							// setFallBackFeedPivot is called for each entry whose id was found, in
							// list order.
							if (statusUUID != null)
								setFallBackFeedPivot(statusUUID);
						}

						if (jObj.has("npuuid"))
						{
							UUID npuuid = UUID.fromString(jObj.getString("npuuid"));
							if (scale == 1)
								refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(ApiKeys.sequence), npuuid);
							else
								footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(ApiKeys.sequence), npuuid);
						}
						else
						{
							ShareHelper.errorLog("RingCelebrityHighLightsFragment", "missing npuuid at action " + packet.getAction());
							if (scale == 1)
								refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(ApiKeys.sequence), 0);
							else
								footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jObj.getString(ApiKeys.sequence), 0);
						}
						
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									callOnrefreshComplete();
									hideAllFooter();
									ShareHelper.debugLog("RingCelebrityHighLightsFragment", "HomeFeed " + items.size());
									noNewsText.setVisibility(View.GONE);
									recyclerView.setVisibility(View.VISIBLE);
									// The parsed items and scale are handed to the base class,
									// which decides where they are placed in the list.
									updateUI(items, scale);
								}
								catch (Exception e)
								{
									ShareHelper.printStackTrace("RingCelebrityHighLightsFragment", e);
								}

							}
						});
					}

					// rc 18 on a scale-2 (footer) response marks the end of paging; the early
					// return and the break both finish handling, since found is already true.
					if (jObj.has("rc") && jObj.optInt("rc") == 18 && scale == 2)
					{
						updateUIOnNoMoreData();
						return;
					}
					break;
				default:
					found = false;
					break;
			}
		}
		catch (Exception e)
		{
			// Any parse error is only logged. If it happens after found was set, the packet is not
			// passed to the superclass.
			ShareHelper.printStackTrace("RingCelebrityHighLightsFragment", e);
		}
		if (!found)
			super.onReceivedMessage(packet);
	}

	@Override
	public String sendProperFeedRequest(FeedPivot pivot, int c, int method)
	{
		// Requests pages of 10, using the action and wall owner type from the highlight
		// parameters.
		return RequestSender.sendCelebrityHighLightFeedRequest("RingCelebrityHighLightsFragment", 10, pivot, c, highLightParams.getAction(), highLightParams.getWallOwnerType());
	}

	@Override
	public int getFeedPivotType()
	{
		return 0;
	}
	@Override
	public void onVisible()
	{
		ShareHelper.debugLog("RingCelebrityHighLightsFragment","needUpdate "+needUpdate);
	}
}
