/*
 * Binds a list of AudioAlbum values to card views in a RecyclerView, one card per album showing
 * art, title and song count. The list must be supplied through setDatatoNotify before the adapter
 * is asked for items, because getItemCount and onBindViewHolder read it directly. Taps on a card
 * go to the registered AlbumClickListener with the holder's layout position.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import java.util.Collections;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {
	private List<AudioAlbum> albums;

	public void initDeviceScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
	}

	public void setDatatoNotify(List<AudioAlbum> data) {
		// Collections.synchronizedList returns a view backed by the caller's list, so later
		// changes to that list show through here.
		this.albums = Collections.synchronizedList(data);
	}

	private AlbumClickListener itemClickListener;

	public AlbumListAdapter(Context c) {
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException.
		initDeviceScreenSize((Activity) c);
	}

	public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView albumArtView;
		TextView albumTitleView;
		CardView albumCard;
		TextView songsCountView;

		public AlbumViewHolder(View itemView) {
			super(itemView);
			albumArtView = (ImageView) itemView.findViewById(R.id.songAlbumIV);
			albumTitleView = (TextView) itemView.findViewById(R.id.songAlbumNameTV);
			albumCard = (CardView) itemView.findViewById(R.id.audio_album_card_view);
			songsCountView = (TextView) itemView.findViewById(R.id.songsCountTV);
			albumCard.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Clicks before a listener is set are dropped, and the position is read at
					// click time rather than bind time.
					if (itemClickListener != null)
						itemClickListener.onItemClick(itemView, getLayoutPosition());
				}
			});
		}


		@Override public void onClick(View view) {
		}
	}

	@Override public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.songs_album_list, viewGroup, false);
		return new AlbumViewHolder(itemView);
	}

	@Override public void onBindViewHolder(AlbumViewHolder albumViewHolder, int i) {
		AudioAlbum album = albums.get(i);
		String albumArtUrl = album.getAlbumArtPath();

		// Paths containing the default album-icon drawable get the bundled placeholder fitted to
		// center; any other path is parsed as a URI and center-cropped. The scale type is set in
		// both branches because recycled holders would otherwise keep the previous row's setting.
		if (albumArtUrl.contains("/drawable/media_album_icon")) {
			albumViewHolder.albumArtView.setImageResource(R.drawable.ic_media_pick_album_icon);
			albumViewHolder.albumArtView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			albumViewHolder.albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			albumViewHolder.albumArtView.setImageURI(Uri.parse(albumArtUrl));
		}
		albumViewHolder.albumTitleView.setText(album.getAlbumTitle());
		// The count is followed by " songs", so 1 shows as "1 songs".
		albumViewHolder.songsCountView.setText(album.getTotalSongs() + " songs");
	}

	@Override public int getItemCount() {
		return albums.size();
	}

	public interface AlbumClickListener {
		void onItemClick(View v, int position);
	}

	public void setOnItemClickListener(AlbumClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
