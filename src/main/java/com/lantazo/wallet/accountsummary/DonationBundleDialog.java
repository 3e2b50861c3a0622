/*
 * Shows a list of exchange bundles in a bottom sheet and reports the one the user picks.
 * showDialog is the only place the bundles, the listener and the selectable flag are set. It sets
 * them on a fresh instance before showing it. onCreateView hands them to the adapter. The
 * adapter's callback passes the pick on to the caller's listener and then closes the sheet.
 */
package com.lantazo.wallet.accountsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.adapter.DonationBundleAdapter;
import com.lantazo.wallet.model.ExchangeBundle;

import java.util.ArrayList;

public class DonationBundleDialog extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DonationBundleAdapter adapter;
    private ArrayList<ExchangeBundle> bundles;
    private DonationBundleListener listener;

    /**
     * Passed to the adapter unchanged; the adapter decides what it changes in the rows.
     */
    private boolean selectable;

    /**
     * Sets the fields directly rather than through fragment arguments, so they live only as long
     * as this instance; onCreate relies on that to spot a recreated sheet.
     */
    public static void showDialog(FragmentManager fragmentManager, ArrayList<ExchangeBundle> bundles,
                                  DonationBundleListener listener, boolean selectable){
        DonationBundleDialog dbd = new DonationBundleDialog();
        dbd.bundles = bundles;
        dbd.listener = listener;
        dbd.selectable = selectable;
        // The fragment is added with an empty tag.
        dbd.show(fragmentManager, "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet recreated by the system has lost its bundles and listener, so it closes instead
        // of showing.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.donation_bundle_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.dblf_RV);
        layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Wraps the caller's listener so that every selection closes the sheet, even when no
        // listener is set.
        adapter = new DonationBundleAdapter(bundles, new DonationBundleListener() {
            @Override
            public void onDonationBundleSelected(ExchangeBundle exchangeBundle, int listPosition) {
                if (listener != null){
                    listener.onDonationBundleSelected(exchangeBundle, listPosition);
                }
                dismiss();
            }
        }, selectable);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public interface DonationBundleListener{
        void onDonationBundleSelected(ExchangeBundle exchangeBundle, int listPosition);
    }
}
