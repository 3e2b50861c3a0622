/*
 * Shows a dialog that lists agent areas, with a search box that filters the list by name, and
 * reports the tapped area to a LocationChoiceListener. chooseLocation builds the dialog and a
 * CountryAdapter. The adapter keeps its own list and gives each view holder the dialog, so a tap
 * can both notify the listener and close it. The caller's list stays the source for every filter
 * pass.
 */
package com.lantazo.ring.agent;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;

public class CountryPicker {

    /**
     * The header shows textCategoryName, and nullMsg is shown when a search matches nothing.
     */
    public static void chooseLocation(String title, Activity activity, final List<AgentArea> dataList, final String nullMsg, final LocationChoiceListener listener, String textCategoryName) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_list);
        dialog.setCancelable(true);
        final RecyclerView countryRecycleView = dialog.findViewById(R.id.countryRecycleView);
        final TextView no_countryTV = dialog.findViewById(R.id.no_countryTV);
        TextView tvTitle = dialog.findViewById(R.id.title_category);
        tvTitle.setText(textCategoryName);
        countryRecycleView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        final CountryAdapter countryAdapter = new CountryAdapter(activity, listener);
        countryRecycleView.setAdapter(countryAdapter);
        // Must run before any rows are created, because onCreateViewHolder hands the dialog to a
        // holder only if it is already set.
        countryAdapter.attachWith(dialog);
        countryAdapter.addItems(dataList);
        final EditText searchEditText = dialog.findViewById(R.id.rngCountrySearchEditText);
        searchEditText.setHint(activity.getString(R.string.type_here));
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = searchEditText.getText().toString().toLowerCase();
                no_countryTV.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(text)) {
                    // Rebuilds from the full dataList each time instead of narrowing the current
                    // rows, so deleting characters widens the results again.
                    countryAdapter.clearData();
                    for (int i = 0; i < dataList.size(); i++) {
                        AgentArea agentArea = dataList.get(i);
                        if (agentArea.getName().toLowerCase().contains(text)) {
                            countryAdapter.addItem(agentArea);
                        }
                    }
                    if (countryAdapter.getItemCount() == 0) {
                        no_countryTV.setText(nullMsg);
                        no_countryTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    countryAdapter.addItems(dataList);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    public static class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {
        private Activity activity;
        private Dialog dialog;
        private ArrayList<AgentArea> items;
        private LocationChoiceListener listener;

        public CountryAdapter(Activity activity, LocationChoiceListener listener) {
            this.activity = activity;
            this.listener = listener;
            this.items = new ArrayList<>();
        }

        public void addItem(AgentArea agentArea) {
            // Notifies only the inserted position; used while filtering adds matches one at a
            // time.
            items.add(agentArea);
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Replaces the contents rather than appending. The elements are copied into items, so
         * clearData and addItem later change only this list, never the caller's.
         */
        public void addItems(List<AgentArea> list) {
            if (items.size() > 0) {
                items.clear();
            }

            items.addAll(list);
            notifyDataSetChanged();
        }

        public void attachWith(Dialog dialog) {
            this.dialog = dialog;
        }

        public void clearData() {
            this.items.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final CountryViewHolder viewHolder, final int position) {
            viewHolder.updateUI(items.get(position), listener);
        }

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(activity).inflate(R.layout.country_single_item, viewGroup, false);
            CountryViewHolder viewHolder = new CountryViewHolder(view);
            if (dialog != null) viewHolder.setDialog(dialog);
            return viewHolder;
        }
    }

    public interface LocationChoiceListener {
        void onLocationChoice(AgentArea agentArea);
    }

    private static final class CountryViewHolder extends RecyclerView.ViewHolder {
        Dialog dialog;
        TextView nameTv;
        TextView codeTv;
        ImageView flagIv;
        View itemLayout;

        public CountryViewHolder(View view) {

            super(view);
            nameTv = view.findViewById(R.id.rngCounrtrytxtViewCountryName);
            codeTv = view.findViewById(R.id.rngCounrtrytxtViewCountryCode);
            flagIv = view.findViewById(R.id.rngCounrtryimgViewFlag);
            itemLayout = view.findViewById(R.id.country_single_item);
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public void updateUI(final AgentArea agentArea, final LocationChoiceListener listener1) {
            // Sets only the name; the code and flag views keep their inflated content. The click
            // listener is replaced on every bind, so it always refers to the area now at this
            // position. A tap notifies the listener first and then dismisses the dialog, so
            // listener1 must be non-null.
            nameTv.setText(agentArea.getName());
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener1.onLocationChoice(agentArea);
                    if (dialog != null) dialog.dismiss();
                }
            });
        }
    }
}
