/*
 * Tab that requests and lists events for page type 3, driven by its own scroll and swipe callbacks
 * and by event list responses delivered through PacketQueueProcessor. Becoming visible with no
 * events shows the spinner and requests from loadedCount, and a swipe refresh requests again from
 * offset 0. A response is handled only if its client packet id equals pendingRequestId. Events
 * with ids not seen before are collected and shown on the UI thread via setupRecyclerView.
 */
package com.lantazo.newsfeed.event.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.newsfeed.event.dto.EventDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;

import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastEventFragment extends BaseEventFragment implements BaseEventFragment.EventPageListener
{
    private String logTag = "RingPastEventFragment";

    /**
     * Runs once per inflated root view, with the no-data text hidden until a response or the
     * timeout updates it.
     */
    public void init()
    {
        initBaseView(this, 3);

        noDataView.setVisibility(View.GONE);
        noDataView.setText("No past events!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (activity == null)
        {
            activity = getActivity();
        }

        // Reusing the existing root view means init and its listener wiring run only once.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.ring_event_fragment, null);
            init();
        }

        // Stays registered from the first onCreateView until onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);

        return rootView;

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public void onLoadMoreRequest(int pageType)
    {
        if (pageType == 3)
        {
            sendServerRequest(loadedCount, 3);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet)
    {
        if (activity == null)
        {
            return;
        }

        JSONObject object = packet.getJsonObject();
        if (packet.getAction() == 506)
        {
            // Responses to requests from the other tabs share action code 506 and are skipped
            // here.
            if (!pendingRequestId.equals(packet.getClientPacketID()))
            {
                return;
            }

            try
            {
                boolean success = object.getBoolean(ApiKeys.success);
                isLoading = false;
                if (success)
                {
                    JSONArray array = object.getJSONArray("eventList");
                    // Becomes 0 when the key is absent, and with a zero total the scroll listener
                    // sends no more load-more requests.
                    totalCount = object.optInt(ApiKeys.transactionRef);

                    // Replaced on each response with only the events whose ids are not yet in
                    // eventsById, so a refresh from offset 0 adds none that were already received.
                    events = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject objNotifi = array.getJSONObject(i);
                        EventDto event = EventDto.getEventDtoFromJson(3, objNotifi);
                        if (!eventsById.containsKey(event.getId()))
                        {
                            events.add(event);
                            eventsById.put(event.getId(), event);
                        }
                    }

                    // setupRecyclerView touches views, so it is posted to the main thread.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ShareHelper.errorLog(logTag, "eventList.size():" + events.size());
                            setupRecyclerView();
                        }
                    });
                }
                else
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showNoDataView();
                            stopTimer();
                        }
                    });
                }

            }
            catch (JSONException e)
            {

            }
        }
    }

    @Override
    public void onSwipeRefreshRequest(int pageType)
    {
        if (pageType == 3)
        {
            sendServerRequest(0, 3);
            // The spinner is turned on here, and startTimer restarts the last created timer if
            // there is one.
            swipeRefreshLayout.setRefreshing(true);

            startTimer();
        }
    }

    @Override
    protected void onVisible()
    {
        // Fetches only while the current batch is empty, such as on first display.
        if (events == null || events.size() == 0)
        {
            showSwipeProgress();
            sendServerRequest(loadedCount, 3);
        }
    }

    @Override
    protected void onInvisible()
    {

    }

    @Override
    public void onLocalDataReceived(int type, Object object)
    {

    }

}
