/*
 * Lists songs with their title and an mm:ss duration, and highlights one selected row. The
 * selected index comes from the constructor and changes when a row is tapped. Both the old and new
 * rows are then redrawn and the listener receives the new index, so only one row shows the pause
 * and tick icons at a time.
 */
package app.studio.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import app.studio.listener.OnSongSelectedListener;
import app.studio.model.SongDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    Activity activity;
    /**
     * Position of the highlighted row. It is not checked against the list size, so an index
     * outside it highlights no row.
     */
    int selectedIndex = 0;
    private ArrayList<SongDTO> songs;
    private OnSongSelectedListener listener;

    public SongAdapter(ArrayList<SongDTO> songs, int selectedIndex, Activity activity, OnSongSelectedListener listener) {
        this.songs = songs;
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    /**
     * Formats d as a duration in milliseconds, showing minutes and seconds; for example, 65000
     * gives "01:05". Hours are not shown, so 3725000 (one hour, two minutes and five seconds)
     * prints "02:05".
     */
    public static String getDateFromMillis(long d) {
        String timestamp = null;

        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // Format the value as a duration, independent of the device's time zone offset
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestamp = sdf.format(new Date(d));

        return timestamp;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.song_play_single_item, viewGroup, false);

        return new SongViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        SongDTO songDTO = songs.get(position);

        holder.title.setText(songDTO.getSongTitle());
        // The value is multiplied by 1000 into the milliseconds that getDateFromMillis formats.
        holder.duration.setText(getDateFromMillis(songDTO.getSongDuration() * 1000) + "");

        // Both branches set the background and both icons, because a reused holder may still show
        // another row's selected state.
        if (selectedIndex == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.listSelectedColor));

            holder.playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pause_black_no_bg));
            holder.selectButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_circle_tick_selected));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            holder.playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_arrow_black));
            holder.selectButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_circle_black));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previously selected row is redrawn first so it loses its highlight.
                // selectedIndex is then set to this row, which is redrawn as selected, and only
                // after both updates is the listener told the new index.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(selectedIndex = position);
                listener.onSelectedItem(selectedIndex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Looks up the title, duration and both icon views once, when the row is inflated, so binding
     * only sets their content.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView title;
        ImageView playPauseButton;
        ImageView selectButton;
        TextView duration;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.title = itemView.findViewById(R.id.songTitle);
            this.playPauseButton = itemView.findViewById(R.id.playPauseBtn);
            this.selectButton = itemView.findViewById(R.id.selectBtn);
            this.duration = itemView.findViewById(R.id.songDuration);
        }
    }
}
