/*
 * Supplies the rows of an album picker list. Each row shows an album's cover, name and photo
 * count, and tapping a row reports its position and Album to the given OnAlbumApplyListener. For
 * video albums the cover is drawn by ChatUtils.setVideoThumbImage and the play button is shown.
 * Otherwise Glide loads the cover path with a placeholder and a fallback image, and the play
 * button is hidden. The album list is copied when the adapter is built, so later changes to the
 * caller's list do not show here.
 */
package com.lantazo.ring.profile.ui.albums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.albums.AlbumChoiceDialog.OnAlbumApplyListener;
import com.lantazo.ringagent.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.chat.ChatUtils;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	private ArrayList<Album> albums;
	private final LayoutInflater inflater;
	private boolean videoAlbum = false;
	private OnAlbumApplyListener listener;
	private final Context context;

	public AlbumAdapter(Context context, ArrayList<Album> albums,
			boolean videoAlbum, OnAlbumApplyListener onAlbumApplyListener) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.albums = new ArrayList<>(albums);
		this.videoAlbum = videoAlbum;
		this.listener = onAlbumApplyListener;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Album, and getItemId does the same. The album
		// reaches the caller only through the listener.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ImageView playbtn;

		if (convertView == null) {
			// The row is inflated with a null parent, so no layout parameters come from the list.
			// A recycled row skips inflation and only looks up the play button again.
			v = inflater.inflate(R.layout.album_item_dialog_view, null);
			playbtn = v.findViewById(R.id.player_btn);
		} else {
			playbtn = v.findViewById(R.id.player_btn);
		}
		final Album album = albums.get(position);

		String uri = album.getCoverUri();
		if (videoAlbum) {
			playbtn.setVisibility(View.VISIBLE);

			ShareHelper.debugLog("VIDEO_ALBUM", "albumCover.get(position):" + albums.get(position).getCoverUri());
			ChatUtils.setVideoThumbImage(uri, v.findViewById(R.id.albImg));
		} else {
			playbtn.setVisibility(View.GONE);

			DrawableRequestBuilder request_Builder_URL = Glide.with(context)
					.load(uri);
			request_Builder_URL.crossFade();
			request_Builder_URL.centerCrop();
			request_Builder_URL.placeholder(R.color.rng_gray_lite);
			request_Builder_URL.error(R.drawable.ring_default_cover_image);
			// With DiskCacheStrategy.NONE, Glide keeps no disk cache of the cover, so each bind
			// that misses the memory cache reads the cover from its source again.
			request_Builder_URL.diskCacheStrategy(DiskCacheStrategy.NONE);
			request_Builder_URL.into((ImageView) v
					.findViewById(R.id.albImg));
		}

		ShareHelper.errorLog("",
				" albumName " + album.getName() + " albumSize " + album.getSize());
		((TextView) v.findViewById(R.id.album_name_txt)).setText(album
				.getName());
		((TextView) v.findViewById(R.id.content_count_txt)).setText(""
				+ album.getSize());

		// Each bind sets a new listener that holds this position and album, replacing the one left
		// from the row's earlier album, so a recycled row reports its current album.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onApply(position, album);
			}
		});

		return v;
	}
}
