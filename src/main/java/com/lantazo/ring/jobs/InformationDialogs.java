/*
 * Shows a dialog that lists InformationItem entries in a vertical list. It comes in two variants
 * that share one layout and the same setup steps. The single-item variant gives the caller's
 * listener to SelectableExpertiseAdapter in its non-multiple mode and shows no OK button. The list
 * variant builds the adapter with no listener in its other mode, shows the OK button, and on OK
 * passes the adapter's selectedList() to the listener before dismissing. In both variants the
 * close icon dismisses without notifying anyone.
 */
package com.lantazo.ring.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.jobs.adapter.SelectableExpertiseAdapter;
import com.lantazo.ring.jobs.model.InformationItem;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

/**
 * Selection dialogs over a list of InformationItem items, for picking either one item or several.
 */
public class InformationDialogs {

    /**
     * Callback for the single-item dialog. The adapter receives it directly, so when it fires
     * depends on SelectableExpertiseAdapter, not on this class.
     */
    public interface InformationItemListener {
        void onInformationSelected(InformationItem informationItem);
    }

    /**
     * Callback for the multi-item dialog. It is called only from the OK button, with whatever
     * selectedList() returns at that moment.
     */
    public interface InformationListListener {
        void onInformationSelected(ArrayList<InformationItem> informationItems);
    }


    /**
     * The adapter gets both the listener and the dialog (through attachWith), so reporting a pick
     * and any closing after it happen there, not in this method.
     */
    public static void chooseInformation(Activity activity, String titleText, ArrayList<InformationItem> informationItems, final InformationItemListener listener) {
        final Dialog informationDialog = new Dialog(activity);
        // The title feature has to be removed before setContentView, because Android rejects
        // requestFeature once content has been added.
        informationDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        informationDialog.setContentView(R.layout.information_selection_layout);
        informationDialog.setCancelable(true);
        informationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        RecyclerView recyclerView = informationDialog.findViewById(R.id.informationRecycleView);
        TextView titleTV = informationDialog.findViewById(R.id.title_tv);
        ImageView closeImageView = informationDialog.findViewById(R.id.cross_iv);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        final SelectableExpertiseAdapter selectableExpertiseAdapter = new SelectableExpertiseAdapter(listener, false);
        recyclerView.setAdapter(selectableExpertiseAdapter);
        selectableExpertiseAdapter.attachWith(informationDialog);

        titleTV.setText(titleText);
        selectableExpertiseAdapter.addList(informationItems);
        // The close icon dismisses without calling the listener, which is the same outcome as
        // cancelling with back, since the dialog is cancelable.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (informationDialog != null) {
                    informationDialog.dismiss();
                }
            }
        });
        informationDialog.show();
    }

    /**
     * Multi-select variant: the adapter is built with a null listener and its selection flag on,
     * so nothing is reported until OK is pressed.
     */
    public static void chooseInformation(Activity activity, String titleText, ArrayList<InformationItem> informationItems, final InformationListListener
            listener) {
        final Dialog informationDialog = new Dialog(activity);
        informationDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        informationDialog.setContentView(R.layout.information_selection_layout);
        informationDialog.setCancelable(true);
        informationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        RecyclerView recyclerView = informationDialog.findViewById(R.id.informationRecycleView);
        TextView titleTV = informationDialog.findViewById(R.id.title_tv);
        ImageView closeImageView = informationDialog.findViewById(R.id.cross_iv);
        Button okButton = informationDialog.findViewById(R.id.ok_btn);
        // Only this variant makes the OK button visible; the single-item variant leaves it in
        // whatever state the shared layout gives it.
        okButton.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        final SelectableExpertiseAdapter selectableExpertiseAdapter = new SelectableExpertiseAdapter(null, true);
        recyclerView.setAdapter(selectableExpertiseAdapter);
        selectableExpertiseAdapter.attachWith(informationDialog);

        titleTV.setText(titleText);
        selectableExpertiseAdapter.addList(informationItems);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (informationDialog != null) {
                    informationDialog.dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The selection is read at the moment OK is clicked, and then the dialog is
                    // dismissed; with a null listener, OK only dismisses.
                    listener.onInformationSelected(selectableExpertiseAdapter.selectedList());
                }
                if (informationDialog != null) {
                    informationDialog.dismiss();
                }
            }
        });
        informationDialog.show();
    }
}
