/*
 * Lists the sticker categories already downloaded to the local database and opens a detail screen
 * when one is chosen. The fragment registers for local event 5020 with the packet queue when its
 * view is created and unregisters when the view is destroyed. Each such event that carries an
 * Integer reloads the list from the database on the UI thread.
 */
package app.sticker.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.SingleStickerActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.callback.DetailsFragmentListener;
import app.messages.Packet;
import app.sticker.StickerCategory;
import app.sticker.database.StickerImageDatabase;
import app.sticker.ui.StickerListAdapter;

import java.util.ArrayList;

public class DownloadedStickerFragment extends Fragment implements DetailsFragmentListener, PacketListener {
    RecyclerView recyclerView;
    private StickerListAdapter adapter;

    /**
     * Event ids this fragment listens for. The same array is passed to register and unregister, so
     * both calls cover the same ids.
     */
    private int[] actionIds= {
            5020
    };

    /**
     * Reads every downloaded category; if the read throws, the error is logged and the empty list
     * is used. An empty result leaves any existing adapter and its old rows untouched. The first
     * non-empty result creates the adapter with this fragment as its DetailsFragmentListener, and
     * later results replace its data in place.
     */
    private void loadStickers(){
        ArrayList<StickerCategory> catSegories=new ArrayList<>();
        try {
            catSegories = StickerImageDatabase.getStickerImageDatabase().getAllDownloadedCategory();
        } catch (Exception e) {
            ShareHelper.printStackTrace("DownloadedStickerFragment",e);
        }
        if(catSegories.size()>0){
            if (adapter==null){
                adapter=new StickerListAdapter(this,catSegories);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.setAdapterData(catSegories);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
            }
        }
    }


    /**
     * Starts SingleStickerActivity with three extras: the chosen category, the full category list,
     * and FROM_COLLECTION as the source marker.
     */
    @Override
    public void bringDetailsFragment(StickerCategory category, ArrayList<StickerCategory> stickerCategories) {
        Intent intent=new Intent(getActivity(), SingleStickerActivity.class);
        intent.putExtra("Stickerfrom",SingleStickerActivity.FROM_COLLECTION);
        intent.putExtra("RingIdSticker",category);
        intent.putExtra(SingleStickerActivity.STICKER_LIST_EXTRA,stickerCategories);
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the removal in onDestroyView, so events are handled only
        // while the view exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        View view = inflater.inflate(R.layout.sticker_downloaded_list, container, false);
        recyclerView = view.findViewById(R.id.rv_sticker);
        LinearLayoutManager llm=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        loadStickers();
        return view;
    }


    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {

    }

    @Override
    public void onLocalDataReceived(int eventType, Object object) {
        switch (eventType){
            case 5020:
                if (Integer.class.isInstance(object)) {
                    Integer catId = (Integer) object;
                    // runOnUiThread makes the reload, which touches the RecyclerView, run on the
                    // main thread whatever thread delivers the event.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadStickers();
                        }
                    });
                }
                break;
        }
    }
}
