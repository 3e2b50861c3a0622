/*
 * Shows a vertical list of sticker collections handed in by the host activity, with the bottom
 * pull gesture turned off. setCategoriesList must run before the view is created, because
 * onCreateView builds the adapter from whatever list is stored at that moment.
 * notifyDataSetChanged later redraws that same list after outside changes.
 */
package app.sticker.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.StickerMarketActivity;
import com.lantazo.stickermarket.bottomswiper.SwipeRefreshLayoutBottom;

import app.sticker.StickerCollection;
import app.sticker.ui.HomeCategoryAdapter;

import java.util.ArrayList;

public class CategoryStickerFragment extends Fragment {
    RecyclerView recyclerView;
    HomeCategoryAdapter adapter;
    ViewGroup rootView;
    StickerMarketActivity activity;
    public SwipeRefreshLayoutBottom swipeRefreshLayout;
    ArrayList<StickerCollection> categories=new ArrayList<>();

     /**
      * Creates the adapter only when the list holds at least one collection. With the default
      * empty list no adapter is set, and later notifyDataSetChanged calls do nothing.
      */
     private void loadAdapter() {
        if(categories!=null&&categories.size()>0){
            adapter=new HomeCategoryAdapter(activity,categories,true);
            recyclerView.setAdapter(adapter);
        }
    }


    public void notifyDataSetChanged(){
       if(adapter!=null)adapter.notifyDataSetChanged();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.stricker_list, container, false);
        recyclerView = rootView.findViewById(R.id.rv_sticker);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // This list has no paging, so the bottom refresh layout stays disabled.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL ,false));
        loadAdapter();
        return rootView;
    }


    public void setCategoriesList(ArrayList<StickerCollection> categories, StickerMarketActivity activity){
        this.categories=categories;
        this.activity=activity;
    }

}
