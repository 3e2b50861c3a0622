/*
 * Shows a list of account-deactivation reasons, one tappable title per row. Tapping a title opens
 * a two-button confirmation dialog. Confirming reports the reason's id to the listener, then opens
 * the OTP screen for result, passing the verified mobile number split into dialing code and
 * number. The activity given to the constructor hosts the dialog and also starts the OTP screen.
 */
package com.lantazo.ring.settings.deactivate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.settings.reason.DeactivateReason;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.RingOTPActivity;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.WalletUtils;

import java.util.ArrayList;

public class DeactivateReportAdapter extends RecyclerView.Adapter<DeactivateReportAdapter.DeactivateViewHolder> {

    private String TAG = DeactivateReportAdapter.class.getSimpleName();
    /**
     * Called with the chosen reason's id once the user confirms, just before the OTP screen is
     * started.
     */
    public interface OnReasonSelectedListener{
        void onReasonSelected(int id);
    }

    private ArrayList<DeactivateReason> reasons;
    private OnReasonSelectedListener listener;
    private Activity activity;

    public DeactivateReportAdapter(Activity activity, ArrayList<DeactivateReason> reasons,OnReasonSelectedListener listener){
        this.activity = activity;
        this.reasons = reasons;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read it.
        return reasons==null? 0: reasons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type for every position, so all rows share the one layout inflated
        // in onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(DeactivateViewHolder holder, int position) {
        // Captured as final so both click handlers act on the reason bound at this position, even
        // after the dialog is open.
        final DeactivateReason reason = reasons.get(position);
        holder.titleView.setText(reason.getDeactivateTitle());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog title is the reason's own title, and the cancel button's handler does
                // nothing, so cancelling only closes the dialog.
                DialogUtils.showDialogWithDoubleBtn(activity, reason.getDeactivateTitle(),
                        activity.getString(R.string.deactivate_dialog_msg),
                        activity.getString(R.string.deactivate),
                        activity.getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is told first, so the reason id is recorded before
                                // the OTP screen takes over.
                                listener.onReasonSelected(reason.getDeactivateId());

                                // Index 0 of the returned array is used as the dialing code and
                                // index 1 as the number.
                                String mobileCodeWithMobile[] = CountryPicker.getMobileDialingCodeAndMobile(TAG, App.getContext(), WalletUtils.getVerifiedMobile());
                                String mobileDialingCode = mobileCodeWithMobile[0];
                                String mobile = mobileCodeWithMobile[1];

                                ShareHelper.debugLog(TAG, "mobile " + mobile + "| mobileDialingCode " + mobileDialingCode);
                                // Request code 1002 identifies this launch when the OTP screen's
                                // result comes back to the activity.
                                RingOTPActivity.startActivityForResult(activity, mobileDialingCode, mobile, 1, 1002);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        },
                        true
                );
            }
        });
    }

    @Override
    public DeactivateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deactivate_single_item, parent, false);

        return new DeactivateViewHolder(row);

    }

    public class DeactivateViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;

        public DeactivateViewHolder(View itemView) {
            super(itemView);
            // Only this title view gets the click handler, not the whole row.
            titleView = itemView.findViewById(R.id.deact_title_TV);
        }
    }
}
