/*
 * Shows a vertical list of sticker collections read from the "langLst" key, with rows built as
 * CollectionAdapter.fallbackViewType, and loads more when the user pulls up at the bottom. The
 * host first passes the list and activity through setCategoriesList, then onCreateView builds the
 * adapter from it. A pull calls bringMoreCollectionSticker, which starts a StickerSequenceTask
 * with this fragment as callback. resultSucess appends the parsed page and calls notifyAdapter,
 * which builds or refreshes the adapter and scrolls to the first new row. The pull gesture is
 * enabled while the last row is completely visible, and also at first load while no row is laid
 * out.
 */
package app.sticker.ui2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.StickerMarketActivity;
import com.lantazo.stickermarket.bottomswiper.SwipeRefreshLayoutBottom;

import app.callback.DetailResultCallback;
import app.sticker.StickerCategory;
import app.sticker.StickerCollection;
import app.sticker.StickerJobRequest;
import app.sticker.StickerParser;
import app.sticker.StickerRequest;
import app.sticker.StickerUtils;
import app.sticker.download.StickerSequenceTask;
import app.sticker.ui.CollectionAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class LanguageStickerFragment extends Fragment implements DetailResultCallback {
    RecyclerView recyclerView;
    CollectionAdapter adapter;
    ViewGroup rootView;
    StickerMarketActivity activity;
    public SwipeRefreshLayoutBottom swipeRefreshLayout;
    /**
     * This is the caller's list object until a first successful fetch replaces a null or empty
     * one. Later pages are appended in place, so the caller sees them too.
     */
    ArrayList<StickerCollection> categories;

    /**
     * Does nothing for a null or empty list, which leaves adapter null so that notifyAdapter
     * builds it after the first fetch.
     */
    private void loadAdapter() {
        if(categories!=null&&categories.size()>0){
            adapter=new CollectionAdapter(activity,categories,CollectionAdapter.fallbackViewType);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutM= (LinearLayoutManager) recyclerView.getLayoutManager();
            int visibleItemPosition = layoutM.findLastCompletelyVisibleItemPosition();
            // -1 means no row is completely laid out yet, for instance before the first layout
            // pass. Pull is enabled then, unlike in onScrolled and notifyAdapter, which compare
            // only against the last index.
            if (visibleItemPosition < 0) {
                swipeRefreshLayout.setEnabled(true);
            } else if(visibleItemPosition == recyclerView.getAdapter().getItemCount()-1) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.stricker_list, container, false);
        recyclerView = rootView.findViewById(R.id.rv_sticker);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // pull-to-load-more is only allowed once the last item is fully visible
                LinearLayoutManager layoutM= (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemPosition = layoutM.findLastCompletelyVisibleItemPosition();
                if(visibleItemPosition == recyclerView.getAdapter().getItemCount()-1) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        // Every position check casts to LinearLayoutManager, so this manager must stay a
        // LinearLayoutManager.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL ,false);
        recyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout= rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bringMoreCollectionSticker();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.ringIDColor,
                R.color.ringIDColor,
                R.color.ringIDColor
        );

        // This runs after the layout manager and swipe layout are set, because loadAdapter uses
        // both.
        loadAdapter();
        return rootView;
    }

    /**
     * Requests the next page, passing the count already held (0 for a null list) with
     * StickerUtils.pageSize as the third argument, where the collection fragment passes
     * categoryLimit.
     */
    public void bringMoreCollectionSticker() {
        if(SettingsState.isOnline(App.getContext())){
            String url=StickerUtils.getMoreCollectionUrl(categories == null ? 0 : categories.size(), StickerUtils.bannerLimit,StickerUtils.pageSize,StickerUtils.collectionTypeCode);
            StickerRequest stRequest=new StickerRequest(null,url,0,-1);
            stRequest.setCallBackStickerWIthSeq(this);
            stRequest.setCalledPosition(0);
            stRequest.setMethodType(1);
            // The task runs on the shared thread pool, and its outcome comes back through
            // resultSucess or resultFailure.
            new StickerSequenceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,stRequest);
        }else{
            // When offline no request is made, so the spinner started by the pull is stopped here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void resultFailure(StickerJobRequest stickerJobRequest) {
        // Only the spinner is stopped. The list and adapter stay unchanged, so another pull
        // retries.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * currentItemCount is the size held before this page, or 0 on a first load.
     * scrollMyListViewToBottom decides whether it leads to a scroll.
     */
    public void notifyAdapter(int currentItemCount){
            if(categories!=null&&categories.size()>0){
                if(adapter==null){
                    adapter = new CollectionAdapter(activity, categories, CollectionAdapter.fallbackViewType);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager layoutM = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemPosition = layoutM.findLastCompletelyVisibleItemPosition();
                    if (visibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }else{
                    // The existing adapter is refreshed first, then the view scrolls to where the
                    // new rows begin.
                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom(currentItemCount);
                }
            }
    }


    @Override
    public void resultSucess(StickerJobRequest stickerJobRequest, int calledPosition, boolean fromDb) {
        JSONObject jOBJ = stickerJobRequest.getjObj();
        swipeRefreshLayout.setRefreshing(false);
        // The response is parsed twice: once into a map of all stickers, and then that map and the
        // raw JSON go to parseCollection, which reads the "langLst" key.
        Map<String, StickerCategory> allCol= StickerParser.parseAllSticker(jOBJ.toString());
        ArrayList<StickerCollection> fetchingCategory = StickerParser.parseCollection(allCol, jOBJ.toString(),"langLst");
        int currentItemCount = 0;
        if (categories != null && categories.size() > 0) {
            // This is set before the fetch is checked, so an empty page still passes the old size.
            // The scroll is then skipped because, for example, 10 + 1 <= 10 fails.
            currentItemCount = categories.size();
            if (fetchingCategory != null && fetchingCategory.size() > 0) {
                categories.addAll(fetchingCategory);
            }
        } else {
            if (fetchingCategory != null && fetchingCategory.size() > 0) {
                // The list is replaced rather than appended to, so a null or empty list from the
                // caller is no longer the one held.
                categories = fetchingCategory;
            }
        }
        notifyAdapter(currentItemCount);
    }

    public void scrollMyListViewToBottom(final int oldCount) {
        // The scroll runs only when rows existed before and at least one was added. With 10 old
        // and 14 total, 11 <= 14 holds and row 10 goes to the top.
        if(oldCount>0&&oldCount+1<=categories.size()) {
            try {
                // The scroll is deferred by 500 ms after notifyDataSetChanged, and offset 0 aligns
                // the first new row with the top edge.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && adapter != null) {
                            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            llm.scrollToPositionWithOffset(oldCount, 0);
                        }
                    }
                }, 500);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Call this before onCreateView so that loadAdapter can show the list. The activity is passed
     * to every CollectionAdapter built here.
     */
    public void setCategoriesList(ArrayList<StickerCollection> categories, StickerMarketActivity activity){
        this.categories=categories;
        this.activity=activity;
    }

}
