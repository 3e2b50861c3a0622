/*
 * Shows a vertical list of feature sections, each drawn as a nested RecyclerView backed by its own
 * HodgePodgeAdapter. getItemViewType reads each section's view type. onCreateViewHolder maps that
 * type to a header, list or grid holder, each with its own inner layout manager and item style,
 * and onBindViewHolder hands the section's items to that holder. Binding a header holder records
 * it and starts a RefreshTimer registered with TickScheduler; each tick posts a task to the UI
 * thread that refreshes that header's items. setActivitystatus sets the activityInactive flag that
 * the timer also reads, cancelling the timer when the screen goes inactive and restarting it on
 * return.
 */
package com.lantazo.ring.morefeature.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.newsfeed.adapters.HodgePodgeAdapter;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.morefeature.model.MoreFeatureSection;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class MoreFeatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Column count for the grid holder's inner grid; at 2 the nested adapter gets item style 3,
     * while a value above 2 would give style 7.
     */
    private int gridSpan = 2;
    /**
     * Column count for header inner grids; at 3 every header's nested adapter gets item style 2,
     * because the other styles are chosen only when this is above 3.
     */
    private int headerSpan = 3;
    private static String TAG = "MoreFeatureAdapter";
    private Activity activity;
    private ArrayList<MoreFeatureSection> items;
    /**
     * Most recently bound header holder; it is the only one RefreshTask refreshes, so with several
     * header sections only the last bound one updates.
     */
    private HeaderViewHolder headerHolder;
    private RefreshTimer refreshTimer;
    /**
     * Set by setActivitystatus and checked on each timer tick, so no UI work is posted while the
     * activity is inactive.
     */
    private boolean activityInactive = false;

    public MoreFeatureAdapter( Activity activity){
        this.activity = activity;
        items= new ArrayList<>();
        // 3000 ms interval for header refreshes; the timer is registered only when a header is
        // bound or setActivitystatus(false) is called.
        refreshTimer = new RefreshTimer(3000);
    }

    @Override
    public int getItemCount() {
        if(items==null) return 0;
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        int type = 1;
        try {
            // Out-of-range positions fall back to 1, and the catch also keeps 1 if reading the
            // section fails; 1 matches no explicit case in onCreateViewHolder, so such rows get a
            // GridViewHolder.
            if (items == null || position >= items.size())return type;
            type = items.get(position).getViewType();
        } catch (Exception e) {

        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The section's item list must be non-null, because the debug log and every holder call
        // size() on it.
        final MoreFeatureSection moreFeatureSection = items.get(position);
        ShareHelper.debugLog(TAG,"position "+position+" size is "+moreFeatureSection.getHodgePodgeItemArrayList().size());

        if(holder instanceof HeaderViewHolder){
            // Kept for RefreshTask; start() runs on every header bind, including rebinds after
            // scrolling.
            headerHolder = (HeaderViewHolder)holder;
            headerHolder.addHodgePodgeHeaderData(moreFeatureSection.getHodgePodgeItemArrayList());
            refreshTimer.start();

        }else if(holder instanceof ListViewHolder){

            ((ListViewHolder) holder).addHodgePodgeHeaderData(moreFeatureSection.getHodgePodgeItemArrayList());

        }else if(holder instanceof GridViewHolder){
            ((GridViewHolder) holder).addHodgePodgeHeaderData(moreFeatureSection.getHodgePodgeItemArrayList());
        }

    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 0, 3 and 4 build header holders with different layouts, and only type 4 passes its
        // type on for the inner style. Types 2 and 5 build list holders, and only type 5 passes
        // its type on. Any other value, including the default 1, builds a grid holder.
        if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookfragment_header,parent,false);
            return new HeaderViewHolder(v);
        }else if(viewType == 3){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookfragment_header_without_bg,parent,false);
            return new HeaderViewHolder(v);
        }else if(viewType == 4){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookfragment_header_with_bg,parent,false);
            return new HeaderViewHolder(v,viewType);
        }else if(viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_rectangle_list_container,parent,false);
            return new ListViewHolder(v);
        }else if(viewType == 5) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_rectangle_list_container,parent,false);
            return new ListViewHolder(v,viewType);

        }else  {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_rectangle_list_container,parent,false);
            return new GridViewHolder(v);
        }
    }

    /**
     * Copies the given sections into the adapter's own list, replacing the previous ones, then
     * rebinds every row; a null argument throws from addAll.
     */
    public void setAddItems(ArrayList<MoreFeatureSection> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    /**
     * A section whose inner list is a grid of headerSpan columns; its items are also refreshed on
     * the timer through updateHeaderWithInterval.
     */
    public class HeaderViewHolder  extends RecyclerView.ViewHolder {

        private RecyclerView channelList;
        private HodgePodgeAdapter channelAdapter;
        private View headerView;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView=itemView;

            channelList =  itemView.findViewById(R.id.newChannelRV);

            LinearLayoutManager mLayoutManager = new CustomGridLayoutManager(activity, headerSpan, RecyclerView.VERTICAL, false);
            mLayoutManager.setSmoothScrollbarEnabled(false);
            channelList.setLayoutManager(mLayoutManager);

            channelAdapter = new HodgePodgeAdapter(activity);
            // With headerSpan at 3 this test is false, so the nested adapter gets style 2.
            if(headerSpan>3){
                channelAdapter.setViewType(8);
            }else{
                channelAdapter.setViewType(2);
            }

            // Stops the inner list from handling nested scrolling itself, so the outer list
            // scrolls the page; the call is made only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                channelList.setNestedScrollingEnabled(false);
            }
            channelList.setAdapter(channelAdapter);

            // The cast requires the inner list's parent in the layout to be a RelativeLayout; any
            // other parent type throws ClassCastException here.
            RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            channelList.setLayoutParams(lp);

            // Hidden until data arrives
            View v =(View)  channelList.getParent().getParent();
            if(v!=null) v.setVisibility(View.GONE);

        }

        /**
         * An empty list sets the section back to GONE. A null list throws.
         */
        public void addHodgePodgeHeaderData(ArrayList<HodgePodgeItem> channelList){
            // The parameter shadows the field, so the view is reached through this.channelList
            // while channelList names the incoming data; the container two levels up is made
            // visible before the items are added.
            if (channelAdapter != null && channelList.size()>0){

                View v =(View) this.channelList.getParent().getParent();
                if(v!=null) v.setVisibility(View.VISIBLE);
                channelAdapter.addItems(channelList);
            } else {
                View v =(View) this.channelList.getParent().getParent();
                if(v!=null) v.setVisibility(View.GONE);
            }
        }

        /**
         * Called by RefreshTask on the UI thread at each timer tick, and passes the update on to
         * the nested adapter.
         */
        public void updateHeaderWithInterval(){
            if(channelAdapter!=null)
                channelAdapter.updateItemsWihInterval();
        }

        /**
         * Built only for view type 4. The setup matches the single-argument constructor except for
         * the style: type 4 would pick 6 only when headerSpan is above 3, so at 3 it still gets 2.
         */
        public HeaderViewHolder(View itemView, int viewType) {
            super(itemView);
            headerView=itemView;
            channelList =  itemView.findViewById(R.id.newChannelRV);
            LinearLayoutManager mLayoutManager = new CustomGridLayoutManager(activity, headerSpan, RecyclerView.VERTICAL, false);
            mLayoutManager.setSmoothScrollbarEnabled(false);
            channelList.setLayoutManager(mLayoutManager);
            channelAdapter = new HodgePodgeAdapter(activity);
            if(headerSpan>3)
            {

                if(viewType==4){
                    channelAdapter.setViewType(6);
                }
                else{
                    channelAdapter.setViewType(8);
                }

            }
            else
                channelAdapter.setViewType(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                channelList.setNestedScrollingEnabled(false);
            }
            channelList.setAdapter(channelAdapter);

            RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            channelList.setLayoutParams(lp);

            View v =(View)  channelList.getParent().getParent();

            if(v!=null) v.setVisibility(View.GONE);
        }
    }


    /**
     * A section shown as a vertical inner list; the timer does not refresh it.
     */
    public class ListViewHolder  extends RecyclerView.ViewHolder {

        private RecyclerView channelList;
        private HodgePodgeAdapter channelAdapter;
        private View headerView;


        public ListViewHolder(View itemView) {
            super(itemView);
            headerView=itemView;

            channelList =  itemView.findViewById(R.id.newChannelRV);

            LinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            mLayoutManager.setSmoothScrollbarEnabled(false);
            channelList.setLayoutManager(mLayoutManager);

            channelAdapter = new HodgePodgeAdapter(activity);
            // Style 4 is the list style; the two-argument constructor uses 9 instead when built
            // for view type 5.
            channelAdapter.setViewType(4);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                channelList.setNestedScrollingEnabled(false);
            }
            channelList.setAdapter(channelAdapter);



                // The section container stays hidden until addHodgePodgeHeaderData receives a
                // non-empty list.
                View v =(View)  channelList.getParent().getParent();
                if(v!=null) v.setVisibility(View.GONE);

        }

        /**
         * Unlike the header version, an empty list leaves visibility unchanged, so a recycled
         * holder that was already visible stays visible; a null list throws.
         */
        public void addHodgePodgeHeaderData(ArrayList<HodgePodgeItem> channelList){
            if (channelAdapter != null && channelList.size()>0){
                View v =(View) this.channelList.getParent().getParent();
                if(v!=null) v.setVisibility(View.VISIBLE);
                channelAdapter.addItems(channelList);
            }
        }

        public ListViewHolder(View itemView, int viewType) {
            super(itemView);
            headerView=itemView;
            channelList =  itemView.findViewById(R.id.newChannelRV);
            LinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            mLayoutManager.setSmoothScrollbarEnabled(false);
            channelList.setLayoutManager(mLayoutManager);
            channelAdapter = new HodgePodgeAdapter(activity);
            if(viewType==5)
            {
                channelAdapter.setViewType(9);
            }
            else
                channelAdapter.setViewType(4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                channelList.setNestedScrollingEnabled(false);
            }
            channelList.setAdapter(channelAdapter);

            View v =(View)  channelList.getParent().getParent();
            if(v!=null) v.setVisibility(View.GONE);
        }
    }

    /**
     * A section shown as an inner grid of gridSpan columns; the timer does not refresh it.
     */
    public class GridViewHolder  extends RecyclerView.ViewHolder {

        private RecyclerView channelList;
        private HodgePodgeAdapter channelAdapter;
        private View headerView;


        public GridViewHolder(View itemView) {
            super(itemView);
            headerView=itemView;

            channelList =  itemView.findViewById(R.id.newChannelRV);

            LinearLayoutManager mLayoutManager = new CustomGridLayoutManager(activity, gridSpan, RecyclerView.VERTICAL, false);
            mLayoutManager.setSmoothScrollbarEnabled(false);
            channelList.setLayoutManager(mLayoutManager);

            channelAdapter = new HodgePodgeAdapter(activity);
            // With gridSpan at 2 the else branch runs, giving style 3.
            if(gridSpan>2)
                channelAdapter.setViewType(7);
            else
                channelAdapter.setViewType(3);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                channelList.setNestedScrollingEnabled(false);
            }
            channelList.setAdapter(channelAdapter);

            View v =(View)  channelList.getParent().getParent();
            if(v!=null) v.setVisibility(View.GONE);

        }

        /**
         * An empty list does nothing; this method only ever sets VISIBLE, never GONE.
         */
        public void addHodgePodgeHeaderData(ArrayList<HodgePodgeItem> channelList){
            if (channelAdapter != null && channelList.size()>0){

                View v =(View) this.channelList.getParent().getParent();
                if(v!=null) v.setVisibility(View.VISIBLE);
                channelAdapter.addItems(channelList);
            }
        }
    }

    /**
     * true cancels the timer and also blocks tick posting. false restarts it even if no header has
     * been bound yet; RefreshTask then finds headerHolder null and does nothing.
     */
    public void setActivitystatus(boolean activityInactive) {
        this.activityInactive = activityInactive;
        if (activityInactive) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        } else {
            if (refreshTimer != null) {
                refreshTimer.start();
            }
        }
    }
    /**
     * Registered with TickScheduler through start(), reporting intervalMillis through getInterval.
     * Each onTick is forwarded to the UI thread as RefreshTask.
     */
    private class RefreshTimer implements TickObserver {
        private long elapsedMillis;
        private long intervalMillis;
        private Runnable uiTask;

        public RefreshTimer(long millisInFuture) {
            intervalMillis = millisInFuture;
        }

        /**
         * activityInactive is read on every tick, so ticks that arrive after the screen goes
         * inactive do no UI work.
         */
        private void postTickToUi() {
            if (!activityInactive)
                activity.runOnUiThread(uiTask);
        }

        /**
         * Unregisters from TickScheduler and resets the elapsed count to 0.
         */
        public void cancel() {
            TickScheduler.removeObserver(this);
            elapsedMillis = 0;
        }

        @Override
        public long getInterval() {
            return intervalMillis;
        }

        @Override
        public void onTick() {
            // Adds 1000 on each tick regardless of the 3000 ms interval; cancel is the only place
            // it is reset.
            elapsedMillis += 1000;
            postTickToUi();
        }

        /**
         * The UI task is created on the first start and reused by every later start.
         */
        public void start() {
            TickScheduler.start(this);

            if (uiTask == null) {
                uiTask = new RefreshTask();
            }
        }

        private class RefreshTask implements Runnable {
            @Override
            public void run() {
                       // Refreshes only the last bound header holder, and does nothing before any
                       // header has been bound.
                       if(headerHolder!=null) headerHolder.updateHeaderWithInterval();
            }
        }
    }
}
