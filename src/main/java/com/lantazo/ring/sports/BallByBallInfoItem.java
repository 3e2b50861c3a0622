/*
 * A FrameLayout that hosts a horizontal RecyclerView of ball chips driven by BallByBallAdapter.
 * The constructor builds nothing. setActivity stores the activity and then inflates the list, so
 * it must run before addData, which uses the adapter and the recycler view. addData flattens a
 * list of overs into ball items, puts a separator between overs, and then schedules a scroll back
 * to the first ball.
 */
package com.lantazo.ring.sports;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class BallByBallInfoItem extends FrameLayout {
    private Activity activity;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    BallByBallAdapter adapter;
    /**
     * Created on the thread that builds the view and used only to delay the scroll in addData.
     */
    private Handler handler = new Handler();

    public BallByBallInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    private void initView(ViewGroup parentLayout) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the layout root's layout_* attributes are not applied; the
        // view is added to this frame further down.
        final View itemBodyView = inflater.inflate(R.layout.ball_info_recycleview, null);
        recyclerView = (RecyclerView) itemBodyView.findViewById(R.id.ball_info_recycleView);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BallByBallAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Keeps the parent from intercepting horizontal scrolling while the list is touched
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        rv.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves every gesture to the RecyclerView; this listener only
                // toggles parent interception.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                ShareHelper.errorLog("", " LL touch ");
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        addView(itemBodyView);
        // setActivity passes null, so this item is not added to any other layout here.
        if (parentLayout != null) {
            parentLayout.addView(this);
        }
    }

    public void addData(ArrayList<Over> overs){
        if (adapter != null) {
            // Each call replaces the previous contents rather than appending to them.
            adapter.clearData();
        }
        for (int i = 0; i < overs.size(); i++) {
            Over over = overs.get(i);
            if (over != null) {
                for (int j = 0; j < over.getBallList().size(); j++) {
                    if (adapter != null) {
                        adapter.addItem(over.getBallList().get(j));
                    }
                }
            }

            // Empty entry marks the end of an over
            if (over != null && adapter != null && i < overs.size() - 1) {
                adapter.addItem(new BallScore(null));
            }
        }

        if (adapter.getItemCount() > 0) {
            if (handler != null) {
                // Drops any scroll still pending from an earlier call, so rapid updates produce
                // one scroll, 300 ms after the latest call.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, 300);
            }

        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Each call inflates a fresh list with a new adapter and adds it to this frame.
        initView(null);
    }
}
