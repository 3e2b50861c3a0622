/*
 * Shows a RecyclerView list of ReferralMember agents, optionally preceded by a header row where
 * the user enters, scans or searches for an agent id and votes for it. The showHeader flag drives
 * getItemCount, getItemViewType and onBindViewHolder together: when it is set, adapter position 0
 * is the header and every agent sits one position later. The header passes a trimmed id to the
 * VoteListener. Its scan button and its input launch other screens with request codes taken from
 * AgentVoteActivity. setSelectedRingID stores an id that the next header bind writes into the
 * input.
 */
package com.lantazo.ring.agent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.agent.AgentVoteActivity;
import com.lantazo.ring.agent.callback.VoteListener;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.wallet.ReferrerSearchActivity;
import com.lantazo.wallet.model.ReferralMember;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.chat.ChatUtils;

import java.util.ArrayList;
import java.util.List;

public class AgentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<ReferralMember> agents;
    private VoteListener voteListener;
    /**
     * An empty string means no id has been chosen yet, so binding the header leaves whatever the
     * user typed in place.
     */
    private String selectedRingId="";

    public AgentListAdapter(Activity activity, VoteListener voteListener) {
        this.activity = activity;
        agents = new ArrayList<>();
        this.voteListener=voteListener;
    }
    /**
     * Read by every count, type and bind call, so each setter that changes it also calls
     * notifyDataSetChanged to keep positions in step.
     */
    private boolean showHeader;

    @Override
    public int getItemCount() {
        // With the header shown, three agents give a count of four.
        if(showHeader) {
            return agents.size() + 1;
        }else{
            return agents.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is an agent row; onCreateViewHolder inflates its layouts by
        // these same two values.
        if(position==0 && showHeader){
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        if (position == 0 && holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if(!TextUtils.isEmpty(selectedRingId)){
                headerViewHolder.referrerIdInput.setText(selectedRingId);

            }
        } else {
            if(holder instanceof AgentViewHolder) {
                try {
                    if(showHeader){
                        // Converts the adapter position to a list index, so with the header shown,
                        // position 1 binds agents.get(0).
                        position = position-1;
                    }
                    // Any exception from this lookup or the binding below is caught, leaving the
                    // row's views as they were last bound.
                    final ReferralMember member = agents.get(position);
                    AgentViewHolder agentViewHolder = (AgentViewHolder) holder;
                    // Only the first member in the list gets the your-agent label, and the else
                    // branch clears it again on recycled rows.
                    if(position==0){
                        agentViewHolder.yourAgentText.setVisibility(View.VISIBLE);
                    }else{
                        agentViewHolder.yourAgentText.setVisibility(View.GONE);
                    }

                    // Setting empty text for a missing name stops a recycled row from showing the
                    // previous member's name.
                    if(!TextUtils.isEmpty(member.getName())){
                        agentViewHolder.nameText.setText(member.getName());
                    }else{
                        agentViewHolder.nameText.setText("");
                    }
                    agentViewHolder.ringIdText.setText("" + member.getFormattedUId());
                    ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), agentViewHolder.profileImage, "" + member.getProfileImage(), member.getName(),
                            member.getProperProfileColor(member.getUtId(), member.getUserId()));
                    agentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.openFriendProfile(activity, member.getUtId(), 1);
                        }
                    });
                }catch (Exception e){

                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType other than 0 or 1 returns null, but getItemViewType produces only those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View v = inflater.inflate(R.layout.agent_vote_layout, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            case 1:
                View v1 = inflater.inflate(R.layout.my_agent_list, parent, false);
                viewHolder = new AgentViewHolder(v1);
                break;
        }
        return viewHolder;
    }

    /**
     * Keeps the given list itself, so later changes to it show on the next bind; a null list makes
     * getItemCount throw.
     */
    public void setData(List<ReferralMember> agentList,boolean showHeader) {
        agents=agentList;
        this.showHeader=showHeader;
        notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind so that the header, if shown, writes this id into its input.
     */
    public void setSelectedRingID(String referrerUtId) {
        selectedRingId=referrerUtId;
        notifyDataSetChanged();
    }

    public void setShouldShowHeader(boolean b) {
        showHeader=b;
        notifyDataSetChanged();
    }

    class AgentViewHolder extends RecyclerView.ViewHolder {
        final public View itemView;
        public TextView nameText, ringIdText,yourAgentText;
        public ProfileImageView profileImage;

        AgentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.txt_agent_name);
            ringIdText = (TextView) itemView.findViewById(R.id.txt_agent_ringid);
            profileImage = (ProfileImageView) itemView.findViewById(R.id.img_agent_pp);
            yourAgentText = (TextView) itemView.findViewById(R.id.txt_your_agent);

        }
    }
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        final public View headerView;
        private EditText referrerIdInput;
        private Button voteButton;
        private ImageView scanButton;

        HeaderViewHolder(View headerView) {
            super(headerView);
            this.headerView = headerView;
            referrerIdInput = (EditText) headerView.findViewById(R.id.edttxt_enter_refer_id);
            voteButton = (Button) headerView.findViewById(R.id.btn_refer_txt);
            scanButton= (ImageView) headerView.findViewById(R.id.scanner_id);
            // The listeners are attached once here because the holder is created once per inflated
            // header and then reused across binds.
            voteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String referrerId=referrerIdInput.getText().toString().trim();
                    // Trimming first means an input of only spaces counts as empty and shows the
                    // toast instead of voting.
                    if(!TextUtils.isEmpty(referrerId)){
                        voteListener.onVote(referrerId);
                    }else{
                        Toast.makeText(App.getContext(),App.getContext().getResources().getString(R.string.enter_agent_ring_id),Toast.LENGTH_SHORT).show();
                    }

                }
            });

            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BarcodeScanningActivity.startWithRequestCode(activity, ProductScreenType.READ_RINGID,false, AgentVoteActivity.barcodeRequestCode);
                }
            });

            referrerIdInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acting only on ACTION_UP opens the search screen once per tap rather than
                    // once for every move event.
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        Intent intent = new Intent(activity, ReferrerSearchActivity.class);
                        intent.putExtra("USER_SEARCH_ONLY", true);
                        // Passes the current input so the search screen starts from what the user
                        // typed; its result returns to the activity's onActivityResult under
                        // searchRequestCode.
                        intent.putExtra("MY_REFERRER_UTID_SEARCH", referrerIdInput.getText().toString().trim());
                        intent.putExtra("USER_SEARCH_ONLY_TITLE", App.getContext().getResources().getString(R.string.search_agent_txt));
                        activity.startActivityForResult(intent,AgentVoteActivity.searchRequestCode);
                    }
                    // Returning false lets the EditText go on handling the touch itself.
                    return false;
                }
            });
        }
    }
}
