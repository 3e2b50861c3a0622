/*
 * Shows one team's squad as a vertical player list, built from the player list and match status
 * that newInstance packs into the arguments. onCreateView reads those arguments and creates the
 * adapter, so addData takes effect only once the view exists. Before that, addData is ignored and
 * the page shows the list it was created with.
 */
package com.lantazo.ring.sports.matchsummary;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.sports.Player;
import com.lantazo.ring.sports.PlayerListAdapter;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;

import java.util.ArrayList;

public class TeamSquadFragment extends VisibleHintFragment {
    private static String listKey = "list";
    private static String statusKey = "match_Status";

    private RecyclerView squadRecycler;
    private LinearLayoutManager layoutManager;
    private PlayerListAdapter squadAdapter;
    private ArrayList<Player> squadList;
    private int matchStatus;
    private Activity activity;

    private void readArguments() {
        if (getArguments() != null) {
            // Missing arguments leave the list null and the status 0. The list comes back through
            // an unchecked cast from Serializable.
            squadList = (ArrayList<Player>) getArguments().getSerializable(listKey);
            matchStatus = getArguments().getInt(statusKey);
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    private void setupRecycler(View view) {
        squadRecycler = view.findViewById(R.id.squadRecycleView);
        // Vertical and not reversed, so the first player in the list is at the top.
        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        squadRecycler.setLayoutManager(layoutManager);
        // The adapter receives the match status once, at creation, and addData does not change it.
        squadAdapter = new PlayerListAdapter(activity, matchStatus);
        squadAdapter.addItems(squadList);
        squadRecycler.setAdapter(squadAdapter);
        squadAdapter.notifyDataSetChanged();
    }

    public static TeamSquadFragment newInstance(ArrayList<Player> squadList, int status) {
        TeamSquadFragment fragment = new TeamSquadFragment();
        Bundle args = new Bundle();
        args.putSerializable(listKey, squadList);
        args.putInt(statusKey, status);
        fragment.setArguments(args);
        return fragment;
    }

    public void addData(ArrayList<Player> squadList) {
        if(squadAdapter!=null){
            // Existing players are cleared first, so a refresh replaces the list instead of
            // appending to it.
            squadAdapter.clearItems();
            squadAdapter.addItems(squadList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.team_squad_layout, null);
        activity = getActivity();
        readArguments();
        setupRecycler(root);
        return root;
    }
}
