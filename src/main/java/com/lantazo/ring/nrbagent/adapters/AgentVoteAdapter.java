/*
 * Lists agents in a RecyclerView, optionally headed by a row where the user types, scans or
 * searches for an agent ring ID to vote for. View type 0 is the header and type 1 an agent row;
 * when the header is shown, every agent sits one adapter position lower. The header's vote button
 * calls VoteListener. Scan and search start activities for results, using request codes from
 * NrbAgentVoteActivity; a chosen ID can be pushed back in through setSelectedRingID.
 */
package com.lantazo.ring.nrbagent.adapters;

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
import com.lantazo.ring.nrbagent.NrbAgentVoteActivity;
import com.lantazo.ring.nrbagent.vote.VoteListener;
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

public class AgentVoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ReferralMember> agents;
    private Activity activity;
    private VoteListener voteListener;
    /**
     * An empty value leaves the header input as the user typed it.
     */
    private String selectedRingId = "";
    private boolean showHeader;

    public AgentVoteAdapter(Activity activity, VoteListener voteListener) {
        this.activity = activity;
        agents = new ArrayList<ReferralMember>();
        this.voteListener = voteListener;
    }

    /**
     * The header adds one row, so three agents with the header shown give four items.
     */
    @Override
    public int getItemCount() {
        if (showHeader) {
            return agents.size() + 1;
        }
        return agents.size();
    }

    /**
     * These values must match the cases in onCreateViewHolder: 0 inflates the header, 1 an agent
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showHeader) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder argHolder, int position) {
        if (position == 0 && argHolder instanceof ReferHeaderHolder) {
            ReferHeaderHolder headerHolder = (ReferHeaderHolder) argHolder;
            // Only a selected ID overwrites the input, so typed text survives rebinds while none
            // is set.
            if (!TextUtils.isEmpty(selectedRingId)) {
                headerHolder.referInput.setText(selectedRingId);
            }
        } else if (argHolder instanceof AgentViewHolder) {
            try {
                if (showHeader) {
                    // Maps the adapter position to the list index: with the header shown, position
                    // 1 binds agents[0].
                    position--;
                }
                final ReferralMember agent = agents.get(position);
                final AgentViewHolder holder = (AgentViewHolder) argHolder;
                // The label appears only on the list's first agent.
                if (position == 0) {
                    holder.yourAgentView.setVisibility(View.VISIBLE);
                } else {
                    holder.yourAgentView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(agent.getName())) {
                    holder.nameView.setText(agent.getName());
                } else {
                    holder.nameView.setText("");
                }
                holder.ringIdView.setText("" + agent.getFormattedUId());
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.avatarView, "" + agent.getProfileImage(), agent.getName(), agent.getProperProfileColor(agent.getUtId(), agent.getUserId()));
                // A row tap opens that agent's profile by utId.
                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatUtils.openFriendProfile(activity, agent.getUtId(), 1);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup argParent, int argViewType) {
        View itemView;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(argParent.getContext());
        switch (argViewType) {
            case 0: {
                itemView = inflater.inflate(R.layout.agent_vote_layout, argParent, false);
                holder = new ReferHeaderHolder(itemView);
                break;
            }
            case 1: {
                itemView = inflater.inflate(R.layout.my_agent_list, argParent, false);
                holder = new AgentViewHolder(itemView);
            }
        }
        return holder;
    }

    /**
     * Keeps the caller's list object rather than a copy, and sets header visibility at the same
     * time, then redraws everything.
     */
    public void setData(List<ReferralMember> argAgents, boolean argShowHeader) {
        agents = argAgents;
        showHeader = argShowHeader;
        notifyDataSetChanged();
    }

    public void setSelectedRingID(String ringId) {
        selectedRingId = ringId;
        notifyDataSetChanged();
    }

    public void setShouldShowHeader(boolean flag) {
        showHeader = flag;
        notifyDataSetChanged();
    }

    class AgentViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public TextView nameView;
        public TextView ringIdView;
        public ProfileImageView avatarView;
        public TextView yourAgentView;

        AgentViewHolder(View argView) {
            super(argView);
            rowView = argView;
            nameView = rowView.findViewById(R.id.txt_agent_name);
            ringIdView = rowView.findViewById(R.id.txt_agent_ringid);
            avatarView = rowView.findViewById(R.id.img_agent_pp);
            yourAgentView = rowView.findViewById(R.id.txt_your_agent);
        }
    }

    class ReferHeaderHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        private EditText referInput;
        private Button referButton;
        private ImageView scannerIcon;

        ReferHeaderHolder(View argView) {
            super(argView);
            rootView = argView;
            referInput = rootView.findViewById(R.id.edttxt_enter_refer_id);
            referButton = rootView.findViewById(R.id.btn_refer_txt);
            scannerIcon = rootView.findViewById(R.id.scanner_id);
            // The trimmed input goes to onVote; an empty input shows a toast instead.
            referButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String agentRingId = referInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(agentRingId)) {
                        voteListener.onVote(agentRingId);
                    } else {
                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.enter_agent_ring_id), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            scannerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ring-ID scan mode; the result returns to the activity under ringIdRequest.
                    BarcodeScanningActivity.startWithRequestCode(activity, ProductScreenType.READ_RINGID, false, NrbAgentVoteActivity.ringIdRequest);
                }
            });

            // Every finger lift on the input opens the referrer search, prefilled with the current
            // text and limited to users. Returning false lets the EditText still handle the touch
            // itself.
            referInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        Intent referrerSearchIntent = new Intent(activity, ReferrerSearchActivity.class);
                        referrerSearchIntent.putExtra("USER_SEARCH_ONLY", true);
                        referrerSearchIntent.putExtra("MY_REFERRER_UTID_SEARCH", referInput.getText().toString().trim());
                        referrerSearchIntent.putExtra("USER_SEARCH_ONLY_TITLE", App.getContext().getResources().getString(R.string.search_agent_txt));
                        activity.startActivityForResult(referrerSearchIntent, NrbAgentVoteActivity.searchProfileRequest);
                    }
                    return false;
                }
            });
        }
    }
}
