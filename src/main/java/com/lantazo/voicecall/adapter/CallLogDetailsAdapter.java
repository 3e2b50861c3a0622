/*
 * Shows call records in a RecyclerView with sticky date headers and lets the user pick records to
 * delete. A long press turns on selection mode and toggles that record. While in selection mode, a
 * tap toggles a record. Each bind reads the ids in selectedCallIds to set the checkbox on every
 * row. The listener is told when the delete view should show or hide, receives a "selected/total"
 * count, and is asked to finish the activity when a delete leaves no records. deleteCallLog
 * deletes from the store on a worker thread, then changes the list and selection on the UI thread.
 */
package com.lantazo.voicecall.adapter;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatHelper;

import com.lantazo.baseclasses.CallRecord;
import com.lantazo.ring.ui.adapters.StickyHeaderAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.CallLogDetailsActivity;
import com.lantazo.voicecall.calllog.CallLogManager;

import java.util.ArrayList;
import java.util.List;

public class CallLogDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private List<CallRecord> callLogs;
    /**
     * Set when every record's id is selected; while set, onBindViewHolder gives every row the same
     * checkbox background, whatever the id list holds.
     */
    private boolean allSelected;
    /**
     * Call ids of the selected records; toggleSelection adds an id only if it is absent, so it
     * holds each id at most once.
     */
    private ArrayList<String> selectedCallIds;
    private CallLogManager logManager;
    private CallLogDeleteListener listener;
    private LayoutInflater inflater;
    /**
     * Taps toggle a row only while this is true; a long press or selectAllLog sets it, and an
     * empty selection or deseletAllLog clears it.
     */
    private boolean selectionMode;
    /**
     * Created by deleteCallLog; the final UI step only resets the selection if this dialog is
     * still showing.
     */
    private ProgressDialog mProgressDialog;
    private ImageView selectAllButton;
    private CallLogDetailsActivity activity;


    /**
     * The records list is kept as given rather than copied, so rows removed after a delete also
     * disappear from the caller's list.
     */
    public CallLogDetailsAdapter(CallLogDetailsActivity activity, List<CallRecord> records, CallLogDeleteListener listener, long userId, String username, ImageView selectAllButton) {
        this.callLogs = records;
        this.activity = activity;
        allSelected = false;
        selectionMode = false;
        mProgressDialog = null;
        this.selectAllButton=selectAllButton;
        selectedCallIds = new ArrayList<>();
        this.listener = listener;
        logManager = new CallLogManager(activity);
        inflater = LayoutInflater.from(activity);
    }

    private CallRecord getEntryAt(int position) {
        return callLogs.get(position);
    }

    /**
     * Adds the id if absent or removes it if present, and swaps the checkbox drawable to match. It
     * then rebinds all rows, sets the select-all icon, and reports the count. For example, with 5
     * records and 2 selected, selecting a third reports "3/5" and keeps the unchecked icon.
     */
    private void toggleSelection(CallRecord record, View view, ImageView checkbox) {

        if (!selectedCallIds.contains(record.getCallId())) {
            selectedCallIds.add(record.getCallId());
            setSelectedBackground(view, false, checkbox);
        } else {
            selectedCallIds.remove(record.getCallId());
            setSelectedBackground(view, true, checkbox);
        }

        // An empty selection leaves selection mode, so later taps do nothing until another long
        // press.
        if (selectedCallIds.size() == 0) {
            selectionMode = false;
            if (listener != null) {
                listener.enableLogDeleteView(false);
            }

        }
        // A full rebind is needed because the checkbox visibility of every row depends on whether
        // any id is selected.
        notifyDataSetChanged();
        // Only an exact match counts: 5 of 5 shows the checked icon, and 4 of 5 shows the
        // unchecked one.
        if (selectedCallIds.size() == callLogs.size()) {
            allSelected = true;
            selectAllButton.setImageResource(R.drawable.checked);
        } else {
            allSelected = false;
            selectAllButton.setImageResource(R.drawable.unchecked);
        }
        if (listener != null) {
            listener.updatecallLogDeleteToolbar(selectedCallIds.size() + "/" + callLogs.size());
        }
    }

    /**
     * true sets the iconsize6x drawable as the checkbox background, and false sets
     * checkbox_selection_state_white.
     */
    private void setSelectedBackground(View view, boolean backgroundStatus,ImageView checkbox) {
        if (backgroundStatus) {
            checkbox.setBackgroundResource(R.drawable.iconsize6x);
        } else {
            checkbox.setBackgroundResource(R.drawable.checkbox_selection_state_white);
        }
    }

    /**
     * Shows a progress dialog and deletes the selected records through CallLogManager on a
     * background thread. It then drops them from the list and finishes on the UI thread.
     */
    public void deleteCallLog() {

        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Deleting .....");
        mProgressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // With nothing selected, the thread skips straight to the dismissal step below.
                if (selectedCallIds != null && selectedCallIds.size() != 0) {
                    // indexes are collected from the end so removing them keeps the rest valid
                    final ArrayList<Integer> deletableLogIndexes = new ArrayList<Integer>();
                    for (int i = callLogs.size() - 1; i >= 0; i--) {
                        for (int j = selectedCallIds.size() - 1; j >= 0; j--) {
                            // Ids match case-insensitively here, unlike contains and remove above.
                            // The break stops after the first match, so each index is collected
                            // once. For example, selecting records 1 and 3 collects [3, 1].
                            if (callLogs.get(i).getCallId().equalsIgnoreCase(selectedCallIds.get(j))) {
                                deletableLogIndexes.add(i);
                                break;
                            }
                        }
                    }
                    for (Integer index : deletableLogIndexes) {
                        CallRecord data = callLogs.get(index);

                        // Only the store is changed on this thread; the list keeps its order until
                        // the UI runnable below, so the collected indexes still point at the right
                        // records.
                        logManager.deleteSingleLogFromDetails(callLogs.get(index));
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            for (Integer index : deletableLogIndexes) {
                                // intValue() selects remove(int); passing the Integer itself would
                                // call remove(Object) and look for an equal element instead.
                                callLogs.remove(index.intValue());
                            }
                            selectedCallIds.clear();
                            notifyDataSetChanged();
                        }
                    });
                }
                // This is posted after the removal runnable, so it runs after it on the UI thread
                // and sees the shortened list.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            if (listener != null) {
                                listener.enableLogDeleteView(false);
                            }
                            deseletAllLog();

                            // After the reset, an empty list asks the listener to close the
                            // screen.
                            if (callLogs.isEmpty()) {
                                listener.finishActivity();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Implemented by the screen that hosts the list; every call comes from the adapter on the UI
     * thread.
     */
    public interface CallLogDeleteListener {
        void enableLogDeleteView(boolean enabled);

        void updatecallLogDeleteToolbar(String updatedSelectionText);

        void finishActivity();

    }

    /**
     * Clears the selection state and rebinds all rows. It neither changes the select-all icon nor
     * notifies the listener; callers such as selectAllLog do that themselves.
     */
    public void deseletAllLog() {

        selectedCallIds.clear();
        this.allSelected = false;
        selectionMode = false;
        notifyDataSetChanged();

    }

    @Override
    public long getHeaderId(int position) {
        // Records that share a header id fall under one header, whose text comes from
        // getHeaderTag.
        return callLogs.get(position).getHeaderId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.call_logdetails_date_sectionheader, parent, false);
        return new CallLogDateHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        if (viewholder instanceof CallLogDateHeaderHolder) {
            CallLogDateHeaderHolder holder = (CallLogDateHeaderHolder) viewholder;
            String text = callLogs.get(position).getHeaderTag();
            holder.dateText.setText(text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.call_log_details_single_element_new, parent, false);
        return new CallLogEntryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        if (viewholder instanceof CallLogEntryHolder) {
            CallLogEntryHolder holder = (CallLogEntryHolder) viewholder;
            CallRecord record = getEntryAt(position);
            // Once any record is selected, every row shows its checkbox.
            if (selectedCallIds.size() > 0) {

                holder.checkBox.setVisibility(View.VISIBLE);

            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // allSelected is checked first, so after selectAllLog every row gets the same
            // background without looking up ids.
            if (allSelected) {
                setSelectedBackground(holder.rootLayout, true, holder.checkBox);
            } else if (selectedCallIds.contains(record.getCallId())) {
                setSelectedBackground(holder.rootLayout, true, holder.checkBox);
            } else {
                setSelectedBackground(holder.rootLayout, false, holder.checkBox);
            }
            // ChatHelper fills the call type icon and text, the time and the duration from the
            // record's message and calling time.
            ChatHelper.setCallDetailsMessage(holder.callTypeIcon, holder.callTypeText, holder.callingTimeText, holder.durationText, record.getMessage(), record.getCallingTime());
        }
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    public CallRecord getValueAt(int position) {
        return callLogs.get(position);
    }

    public class CallLogDateHeaderHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public CallLogDateHeaderHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.call_log_date_section);

        }
    }

    public class CallLogEntryHolder extends RecyclerView.ViewHolder {
        private TextView durationText;
        private TextView callingTimeText;
        private TextView callTypeText;
        private ImageView callTypeIcon;
        public ImageView checkBox;
        private RelativeLayout rootLayout;
        public final View itemView;

        public CallLogEntryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.call_log_details_single_root);
            durationText = (TextView) itemView.findViewById(R.id.log_details_duration);
            callingTimeText = (TextView) itemView.findViewById(R.id.log_details_calling_time);
            callTypeText = (TextView) itemView.findViewById(R.id.log_details_call_type);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.callType_ImageView);
            checkBox = (ImageView) itemView.findViewById(R.id.msg_checkbox);
            // A tap toggles the row only while selection mode is on; otherwise it does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (selectionMode) {
                        CallRecord item = getValueAt(getAdapterPosition());
                        toggleSelection(item, rootLayout, checkBox);
                    }
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire and
            // toggle the row a second time.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (!selectionMode) {
                        selectionMode = true;
                        if (listener != null) {
                            listener.enableLogDeleteView(true);
                        }
                    }
                    CallRecord callLog = getValueAt(getAdapterPosition());
                    toggleSelection(callLog, rootLayout, checkBox);
                    return true;
                }
            });
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * When everything is already selected, this hides the delete view and resets the icon, only
     * if a listener is set, and then clears the selection and selection mode. Otherwise
     * every id is selected, e.g. 5 records give "5/5".
     */
    public void selectAllLog() {

        if (allSelected) {

            if (listener != null) {
                listener.enableLogDeleteView(false);
                selectAllButton.setImageResource(R.drawable.unchecked);
            }
            deseletAllLog();

        } else {
            // A new list replaces the old one and receives the ids in list order.
            selectedCallIds = new ArrayList<>();
            for(int i=0;i<callLogs.size();i++){
                selectedCallIds.add(callLogs.get(i).getCallId());
            }

            selectAllButton.setImageResource(R.drawable.checked);
            allSelected = true;
            selectionMode = true;
            notifyDataSetChanged();
            if (listener != null) {
                listener.updatecallLogDeleteToolbar(selectedCallIds.size() + "/" + callLogs.size());
            }
        }

    }
    /**
     * Only swaps the list reference. It does not call notifyDataSetChanged or clear
     * selectedCallIds, so rows redraw on the next notify.
     */
    public void setAdapterData(List<CallRecord> logs) {
        this.callLogs = logs;
    }
}
