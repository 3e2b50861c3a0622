/*
 * Lists account profiles in a bottom sheet, marks the one that is current, and reports taps and
 * dismissal through SwitchListener. The caller builds the sheet with the current profile, then
 * passes the profiles and the listener through setListener. onCreateView restores the current
 * profile from the arguments, inflates the layout and attaches an AccountAdapter to the
 * RecyclerView. The adapter reads the shared list and the current profile from the outer instance
 * on every bind. A tap on a row hands that row's profile to listener.message, and closing the
 * sheet calls listener.dismiss.
 */
package app.live.viewer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

/**
 * The instance is built through the constructor below, which takes the profile to highlight and
 * keeps it in the arguments; the system re-creates it through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class AccountSwitchSheet extends BottomSheetDialogFragment implements View.OnClickListener  {

    /**
     * Kept after the first inflation so later onCreateView calls return the same view without
     * inflating or binding again.
     */
    private View rootView = null;
    private ArrayList<Profile> profiles;

    private RecyclerView recyclerView;
    private AccountAdapter accountAdapter;
    public SwitchListener listener;
    /**
     * Set by the profile constructor and read back from the arguments in onCreateView; each row is
     * compared against it by user table id.
     */
    private Profile currentProfile;
    private ProgressBar progressBar;

    public AccountSwitchSheet(Profile profile){
        this.currentProfile = profile;
        Bundle bundle = new Bundle();
        bundle.putSerializable("profile", profile);
        setArguments(bundle);
    }

    /** For re-creation by the system; the profile comes back from the arguments. */
    public AccountSwitchSheet(){
    }

    private void initLayout(){
        progressBar = rootView.findViewById(R.id.live_data_loading);
        rootView.findViewById(R.id.report_cancel_holder).setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.coin_rv);
        accountAdapter = new AccountAdapter();
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(accountAdapter);
        rootView.findViewById(R.id.report_cancel_holder).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Reread here so that a sheet re-created through the no-argument constructor still
            // knows which profile to mark; this needs arguments set earlier by the other
            // constructor.
            currentProfile = (Profile) getArguments().getSerializable("profile");
            rootView = inflater.inflate(R.layout.coin_dialog, container, false);
            initLayout();

        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is told only after the dialog itself has been dismissed.
        if(listener!=null){
            listener.dismiss();
        }
    }

    /**
     * The list is kept by reference and read each time a row binds. Neither it nor the listener
     * outlives a re-creation of the sheet: a re-created sheet lists no accounts until they are set
     * again.
     */
    public void setListener(ArrayList<Profile> profiles, SwitchListener listener) {
        this.listener = listener;
        this.profiles = profiles;
    }

    class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {

        @Override
        public int getItemCount() {
            // A null list yields zero rows, so the sheet shows an empty list until setListener
            // supplies profiles.
            return profiles == null ? 0 : profiles.size();
        }

        @Override
        public void onBindViewHolder(AccountHolder holder, final int position) {
            if(profiles != null){
                final Profile profile = profiles.get(position);
                holder.nameView.setText(profile.getFullName());

                if (profile.getUserTableId() == currentProfile.getUserTableId()) {
                    // Both branches set a background because a recycled holder keeps the
                    // background of the row it showed before.
                    holder.itemView.setBackgroundResource(R.color.about_box_color);
                } else {
                    holder.itemView.setBackgroundResource(R.color.transparent);
                }
                ImageLoader.loadCircleThumpImage(profile.getImagePathWithOutPrefix(),holder.imageView,Priority.HIGH);
                // A new click listener is set on each bind and captures this row's profile, so a
                // recycled holder reports the profile it now shows rather than an earlier one.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.message(profile);
                        }
                    }
                });
            }
        }

        @Override
        public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.switch_acc_item, null);
            return new AccountHolder(view);
        }

        public class AccountHolder extends RecyclerView.ViewHolder {
            CircleImageView imageView;
            private TextView nameView;
            public AccountHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.page_img);
                nameView = itemView.findViewById(R.id.page_name_TV);
            }
        }
    }

    /**
     * Implemented by the caller: message receives the profile of the tapped row, and dismiss is
     * called whenever the sheet closes.
     */
    public interface SwitchListener {
        void message(Profile profile);
        void dismiss();
    }

}
