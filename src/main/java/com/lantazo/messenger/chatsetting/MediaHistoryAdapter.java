/*
 * Shows a conversation's media as a grid with full-width date headers. The constructor flattens
 * the given list into header and message items and installs the span lookup, which reads that
 * list, so the items are built before the grid asks for spans. A tap opens MediaDetailsActivity
 * with the full media list unless selection mode is on. A long tap turns selection on and toggles
 * that item. The selection is a list of packet ids, and its size goes to the listener after each
 * change.
 */
package com.lantazo.messenger.chatsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MediaHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * All media of the conversation, handed on to the details screen.
	 */
	private ArrayList<MediaItem> mediaList = new ArrayList<>();
	/**
	 * Flattened display rows: HeaderItem entries (type 0) and MessageItem entries (type 1), in the
	 * order of the constructor's list.
	 */
	private List<ChatSettingItem> items = new ArrayList<ChatSettingItem>();
	private boolean selectionMode = false;
	private Activity activity;
	private ToolbarListener selectionListener;
	/**
	 * Packet ids of checked items; each bind shows the check mark from this list, so a selection
	 * stays correct when holders are recycled.
	 */
	private ArrayList<String> selectedPacketIds;
	public long senderId;

	/**
	 * items gives the rows to show, while medias is copied into mediaList for the details screen.
	 * On a grid of 3 columns, headers take all 3 and media take 1, so a header always starts its
	 * own row: header, 4 media, header lays out as [header], [m m m], [m], [header].
	 */
	public MediaHistoryAdapter(Activity activity, ToolbarListener selectionListener,
									   Vector<MediaItem> items, Vector<MediaItem> medias, GridLayoutManager gridLayoutManager, long senderId) {

		this.senderId=senderId;
		for(MediaItem mediaItem: medias){
			mediaList.add(mediaItem);
		}
		buildItems(items);

		this.activity = activity;
		this.selectionListener = selectionListener;

		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int spanSize = 3;
				switch (itemTypeAt(position)) {
					case 0:
						spanSize = 3;
						break;

					case 1:
						spanSize = 1;
						break;
				}
				return spanSize;
			}
		});

		selectedPacketIds = new ArrayList<>();
	}

	private int itemTypeAt(int position) {
		// Any type other than 0 counts as media, matching getItemViewType.
		return items.get(position).getItemType() == 0 ? 0 : 1;
	}

	/**
	 * Turns the given list into header items and media items; each media item
	 * carries the tag and position of the header before it.
	 *
	 * @param messageDtoList headers and media in display order
	 */
	private void buildItems(List<MediaItem> messageDtoList) {
		int startID = -1;
		String startTag = "";
		for (int ind = 0; ind < messageDtoList.size(); ind++) {
			// isContent decides the row kind: content becomes a grid cell, and anything else
			// becomes a header tagged with its creation date.
			if (messageDtoList.get(ind).isContent()) {
				MessageItem chatMessage = new MessageItem();
				chatMessage.setMessageDTO(messageDtoList.get(ind));
				chatMessage.setHeaderTag(startTag);
				chatMessage.setHeaderId(startID);
				addItem(chatMessage);
			} else {
				HeaderItem messageHeader = new HeaderItem();
				startTag = messageDtoList.get(ind).getCreationDate();
				messageHeader.setMessageDTO(messageDtoList.get(ind));
				messageHeader.setHeaderTag(startTag);
				messageHeader.setHeaderId(ind);
				startID = ind;
				addItem(messageHeader);
			}

		}
	}

	public void addItem(ChatSettingItem item) {
		items.add(item);
	}

	@Override
	public int getItemCount() {
		// Returns 0 for a null list as well as an empty one.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItemType() == 0 ? 0 : 1;
	}

	public ArrayList<String> getSelectedPacketId() {
		return selectedPacketIds;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (itemTypeAt(position)) {
			case 1:
				final MediaViewHolder viewHolder = (MediaViewHolder) holder;
				final MediaItem item = ((MessageItem) items.get(position)).getMessageDTO();

				final String localPath = item.getLocalPath();
				// The check mark comes from selectedPacketIds, not from the holder, because
				// holders are reused for other positions.
				if (selectedPacketIds.contains(item.getPacketId())) {
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkBox.setVisibility(View.GONE);
				}

				if (item.isVideo()) {
					viewHolder.playButton.setVisibility(View.VISIBLE);
					ChatUtils.setVideoThumbImage(localPath, viewHolder.thumbImage);
				} else {
					viewHolder.playButton.setVisibility(View.GONE);
					DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(localPath);
					request.placeholder(R.drawable.glide_default_placeholder);
					request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
					request.error(R.drawable.glide_default_placeholder);
					request.into(viewHolder.thumbImage);
				}

				// Listeners are set again on each bind and capture this position's item, so a
				// recycled holder acts on its current item.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!selectionMode) {
							Intent i = new Intent(activity, MediaDetailsActivity.class);
							i.putExtra("media_list", mediaList);
							i.putExtra("imageUrl", localPath);
							i.putExtra("current_sender", senderId);

							// On Lollipop and later, the thumbnail is shared with the details
							// screen under the transition name profile_chat. Older versions use a
							// slide animation and start the screen for a result with request code
							// 500.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								ActivityOptionsCompat options = ActivityOptionsCompat.
										makeSceneTransitionAnimation(activity,
												viewHolder.thumbImage,
												"profile_chat");
								activity.startActivity(i, options.toBundle());
							} else {
								activity.startActivityForResult(i, 500);
								activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
							}
						} else {
							if (!selectedPacketIds.contains(item.getPacketId())) {
								viewHolder.checkBox.setVisibility(View.VISIBLE);
								selectedPacketIds.add(item.getPacketId());
							} else {
								viewHolder.checkBox.setVisibility(View.GONE);
								selectedPacketIds.remove(item.getPacketId());
							}

							selectionListener.onUpdateCount(selectedPacketIds.size());
						}

					}
				});

				// A long press always turns selection mode on, and that empties the selection
				// before this item is toggled. The item is therefore always added, and the
				// listener is told a count of 1.
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						selectionListener.onToolbarVisible();
						setSelected(true);

						if (!selectedPacketIds.contains(item.getPacketId())) {
							viewHolder.checkBox.setVisibility(View.VISIBLE);
							selectedPacketIds.add(item.getPacketId());
						} else {
							viewHolder.checkBox.setVisibility(View.GONE);
							selectedPacketIds.remove(item.getPacketId());
						}

						selectionListener.onUpdateCount(selectedPacketIds.size());
						return true;
					}
				});
				break;

			case 0:
				HeaderViewHolder vh = (HeaderViewHolder) holder;
				String date = ((HeaderItem) items.get(position)).getHeaderTag();
				vh.titleView.setText(date);
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
			case 0:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_history_header_row,
						parent, false);
				v.setBackgroundResource(R.color.transparent);
				viewHolder = new HeaderViewHolder(v);
				break;

			case 1:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_effect, null);

				viewHolder = new MediaViewHolder(v);
				break;
		}

		return viewHolder;
	}

	/**
	 * Replaces the selection with a new empty list whether the mode is being turned on or off.
	 */
	public void setSelected(boolean selectionMode) {
		this.selectionMode = selectionMode;
		selectedPacketIds = new ArrayList<String>();
	}


	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;

		public HeaderViewHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.sticky_header_title_date);

		}
	}

	public class MediaViewHolder extends RecyclerView.ViewHolder{
		private View root;
		private ImageView thumbImage;
		private ImageView checkBox;
		private ImageView playButton;
		private RelativeLayout backgroundLayout;

		public MediaViewHolder(View itemView) {
			super(itemView);
			root = itemView;
			thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image_view);
			checkBox = (ImageView) itemView.findViewById(R.id.checkBox1);
			playButton = (ImageView) itemView.findViewById(R.id.player_btn);
			backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.backgroundLayout);
			// Color 0 is fully transparent, so the layout shows no background of its own.
			backgroundLayout.setBackgroundColor(0);
		}
	}
}
