/*
 * Renders a cricket scorecard as one RecyclerView list of mixed rows. Each ScoreItem's getItemType
 * code picks both the row layout in onCreateViewHolder and the binding in onBindViewHolder. Header
 * rows are static layouts with no binding. Batsman, bowler and yet-to-bat rows are cast to Batsman
 * or Bowler and filled by their holder's updateUI. New data arrives through notifyAdapter, which
 * swaps the list and redraws every row.
 */
package com.lantazo.ring.sports.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.sports.model.ScoreItem;
import com.lantazo.ring.sports.scorecard.Batsman;
import com.lantazo.ring.sports.scorecard.Bowler;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ScorecardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Activity activity;
  /**
   * Held by reference. notifyAdapter may clear the previous list in place, so a caller still
   * holding that list will find it empty.
   */
  private ArrayList<ScoreItem> items;
  private LayoutInflater inflater;

  public ScorecardAdapter(Activity context, ArrayList<ScoreItem> items) {
    this.activity = context;
    this.items = items;
    // The inflater is fetched once from the activity and reused for every row created.
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getItemCount() {
    // A null list yields zero rows, so the adapter can be built before any score data arrives.
    if (items != null && items.size() > 0) {
      return items.size();
    }
    return 0;
  }

  @Override
  public int getItemViewType(int position) {
    // Relies on items being non-null. RecyclerView only asks for positions below getItemCount,
    // which is 0 when the list is null.
    return items.get(position).getItemType();
  }

  /**
   * Null or empty input is ignored, so the current rows stay on screen. Passing the same list
   * instance skips the clear, which lets a caller mutate the list and then refresh. A different
   * list causes the old one to be emptied before it is replaced.
   */
  public void notifyAdapter(ArrayList<ScoreItem> items) {
    if (items != null && items.size() > 0) {
      if (this.items != null && this.items != items) {
        this.items.clear();
      }
      this.items = items;
      notifyDataSetChanged();
    }
  }

  // Item types: 1 batsman header, 2 batsman, 3 bowler header, 4 bowler, 5 yet to bat
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Header types 1 and 3 need no binding. The casts depend on the item type matching the
    // subclass: types 2 and 5 must be Batsman and type 4 must be Bowler.
    switch (items.get(position).getItemType()) {
      case 2: {
        ((BatsmanViewHolder) holder).updateUI((Batsman) items.get(position));
        break;
      }
      case 5: {
        Batsman batsman = (Batsman) items.get(position);
        ((ToBatsmanHolder) holder).updateUI(batsman);
        break;
      }
      case 4: {
        ((BowlerViewHolder) holder).updateUI((Bowler) items.get(position));
        break;
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // A view type outside 1 to 5 leaves this null, and null is returned as the holder.
    RecyclerView.ViewHolder holder = null;
    switch (viewType) {
      case 1: {
        View view = inflater.inflate(
            R.layout.sports_summery_scorebord_batsman_header, parent,
            false);
        holder = new BatsmanHeaderHolder(view);
        break;
      }
      case 2: {
        View view = inflater.inflate(R.layout.sports_scoreboard_batsman_single_item, parent, false);
        holder = new BatsmanViewHolder(view);
        break;
      }
      case 5: {
        View toBatsmanView = inflater.inflate(R.layout.sport_to_bats_list, parent, false);
        holder = new ToBatsmanHolder(toBatsmanView);
        break;
      }
      case 3: {
        View view = inflater.inflate(
            R.layout.sports_summery_scoreboard_bowler_header, parent, false);
        holder = new BowlerHeaderHolder(view);
        break;
      }
      case 4: {
        View view = inflater.inflate(R.layout.sports_scoreboard_bowler_single_item, parent, false);
        holder = new BowlerViewHolder(view);
        break;
      }
    }
    return holder;
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so it changes whenever rows shift.
    return position;
  }

  private static class BatsmanHeaderHolder extends RecyclerView.ViewHolder {

    public BatsmanHeaderHolder(View itemView) {
      super(itemView);
    }
  }

  private static class BatsmanViewHolder extends RecyclerView.ViewHolder {
    private TextView batsmanName, runsAndBalls, fours, sixes, strikeRate,outStandText;
    private RelativeLayout outStandHolder;

    public BatsmanViewHolder(View itemView) {
      super(itemView);
      batsmanName = itemView.findViewById(R.id.firstBatsManName);
      runsAndBalls = itemView.findViewById(R.id.totalRunCount);
      fours = itemView.findViewById(R.id.fourCount);
      sixes = itemView.findViewById(R.id.sixCount);
      strikeRate = itemView.findViewById(R.id.sRate);
      outStandHolder = itemView.findViewById(R.id.outStandHolder);
      // The dismissal row is forced visible in every batsman row, so each batsman shows either a
      // dismissal text or "not out".
      outStandHolder.setVisibility(View.VISIBLE);
      outStandText = itemView.findViewById(R.id.outStandText);
    }

    public void updateUI(Batsman batsman) {
      // The current striker gets an asterisk, e.g. "Rahim" on strike shows as "Rahim*".
      batsmanName.setText(batsman.getName() + (batsman.isStriker() ? "*" : ""));
      // Runs with balls faced in brackets, e.g. 45 runs off 30 balls shows "45(30)".
      runsAndBalls.setText(batsman.getRun() + "(" + batsman.getBallPlayed() + ")");
      fours.setText(batsman.getFourCount() + "");
      sixes.setText(batsman.getSixCount() + "");
      strikeRate.setText(batsman.getStrikeRate() + "");
      // A null or empty dismissal string is shown as "not out".
      outStandText.setText((batsman.getOutStr() != null && batsman.getOutStr().length() != 0)?batsman.getOutStr() : "not out");
    }
  }

  private static class ToBatsmanHolder extends RecyclerView.ViewHolder {
    private TextView toBatList;

    public ToBatsmanHolder(View itemView) {
      super(itemView);
      toBatList = itemView.findViewById(R.id.toBatList);
    }

    public void updateUI(Batsman batsman) {
      // The whole yet-to-bat line comes from this single Batsman item's getToBatsmanListAsString.
      toBatList.setText(batsman.getToBatsmanListAsString());
    }
  }

  private static class BowlerHeaderHolder extends RecyclerView.ViewHolder {

    public BowlerHeaderHolder(View itemView) {
      super(itemView);
    }
  }

  private static class BowlerViewHolder extends RecyclerView.ViewHolder {
    private TextView firstBowlerName, overs, maidens, runs, economy, wickets;

    public BowlerViewHolder(View itemView) {
      super(itemView);
      firstBowlerName = itemView.findViewById(R.id.firstBowlerName);
      overs = itemView.findViewById(R.id.over);
      maidens = itemView.findViewById(R.id.maidenOver);
      runs = itemView.findViewById(R.id.runs);
      wickets = itemView.findViewById(R.id.wicket);
      economy = itemView.findViewById(R.id.econRate);
    }


    public void updateUI(Bowler bowler) {
      // The bowler currently bowling is marked with an asterisk, in the same way as the striker.
      firstBowlerName.setText(bowler.getName() + (bowler.isBowling() ? "*" : ""));
      overs.setText(bowler.getOverCount());
      maidens.setText(bowler.getMaiden() + "");
      runs.setText(bowler.getRuns() + "");
      wickets.setText(bowler.getWickets() + "");
      economy.setText(bowler.getEconomy() + "");
    }
  }

}
