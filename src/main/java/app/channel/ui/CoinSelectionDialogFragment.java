/*
 * Bottom sheet that lists subscription options and reports the user's choice or dismissal to a
 * CoinSelectionListener. setListener has to be called before the view is created, because
 * initLayout hands both the list and the listener to the adapter only once. While the list is null
 * or empty, a spinner is shown in place of the items. Tapping cancel or closing the sheet calls
 * the listener's dismiss.
 */
package app.channel.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.channel.services.model.ChannelSubsDto;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import channel.ui.adapter.ChannelSubsAdapter;

import java.util.ArrayList;

public class CoinSelectionDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private ArrayList<ChannelSubsDto> subscriptions;
    RecyclerView coinRecyclerView;
    ChannelSubsAdapter coinAdapter;
    public CoinSelectionListener listener;


    /**
     * Callback for the host: coin receives the chosen item, and dismiss is called when the sheet
     * closes.
     */
    public interface CoinSelectionListener {
        void coin(ChannelSubsDto channelSubsDto);

        void dismiss();
    }


    private ProgressBar loadingProgress;


    /**
     * Stores the caller's list and listener as given, with no copy made here.
     */
    public void setListener(ArrayList<ChannelSubsDto> subscriptions, CoinSelectionListener listener) {
        this.listener = listener;
        this.subscriptions = subscriptions;

    }

    View rootView = null;


    public CoinSelectionDialogFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once; later calls return the cached view, so the adapter keeps the list and
        // listener it was first given.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.coin_dialog, container, false);
            initLayout();
        }
        return rootView;


    }

    private void initLayout() {
        loadingProgress = rootView.findViewById(R.id.live_data_loading);

        if (subscriptions != null && subscriptions.size() > 0) {
            loadingProgress.setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        coinRecyclerView = rootView.findViewById(R.id.coin_rv);
        // The adapter gets the listener directly, so a selection is reported by the adapter and
        // not by this class.
        coinAdapter = new ChannelSubsAdapter(subscriptions, getActivity(), listener);
        coinRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        coinRecyclerView.setAdapter(coinAdapter);
        rootView.findViewById(R.id.report_cancel_holder).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Cancel tells the listener first and then closes the sheet.
        switch (view.getId()) {
            case R.id.report_cancel_holder:
                if (listener != null) {
                    listener.dismiss();
                }
                dismiss();
                break;
        }
    }


    /**
     * Runs for every kind of close, including swipe or back, so the listener hears about closes
     * that bypass the cancel button.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.dismiss();
        }
    }
}
