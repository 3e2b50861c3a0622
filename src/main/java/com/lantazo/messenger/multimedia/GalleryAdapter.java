/*
 * Drives a RecyclerView that shows either a list of photo albums or a grid of selectable images,
 * depending on whether setAdapterData receives an album list. Album rows report taps to an
 * OnDirectoryClickListener, which GalleryFragment uses to swap in that album's image paths. Image
 * cells read and write a MediaSelection shared with the caller: the set of selected paths, a
 * running count, and a path-to-number map that gives each selected image its displayed order.
 * setAdapterData must run before the RecyclerView binds, because the mode, lists, selection and
 * limit all come from it.
 */
package com.lantazo.messenger.multimedia;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import app.chat.listener.ActivityListenerRegistry;
import com.lantazo.photolab.CustomViews.SquareImageView;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Map;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int ALBUM_ITEM = 1;
  private static final int IMAGE_ITEM = 2;

  /**
   * Holds ALBUM_ITEM or IMAGE_ITEM; only setAdapterData sets it, and it decides both the item
   * count and the view type for every position.
   */
  private int viewMode;

  private ArrayList<String> imagePaths = new ArrayList<>();
  private ArrayList<PhotoAlbum> albums = new ArrayList<>();
  private OnDirectoryClickListener listener;
  private MediaSelection selectionData;
  /**
   * Highest number of images that may be selected at once; a tap that would push the count above
   * it is refused.
   */
  private int imageLimit;

  public GalleryAdapter(OnDirectoryClickListener listener) {
    this.listener = listener;
  }

  /**
   * Binds one grid cell: it shows the check badge with the image's order number when the image is
   * selected, loads the thumbnail, and installs a tap handler that toggles selection.
   */
  private void bindImageItem(ImageViewHolder holder, final int position) {
    String imagePath = imagePaths.get(position);
    holder.imageView.setId(position);

    // Renumber the selected images in their map order
    int number = 1;
    // Example: A, B and C are selected and numbered 1, 2 and 3; once B is deselected and removed
    // from the map, the next bind renumbers C to 2, so the numbers stay consecutive. Only the
    // values of keys already present are replaced, so putting while iterating adds no entries.
    for (Map.Entry<String, Integer> entry : selectionData.getCountMap().entrySet()) {
      String path = entry.getKey();
      if (selectionData.getmSelectedImagePath().contains(path)) {
        selectionData.getCountMap().put(path, number);
        number++;
      }
    }

    // Visibility is set in both branches because holders are recycled and may still show a badge
    // from the image they held before.
    if (selectionData.getmSelectedImagePath().contains(imagePath)) {
      holder.checkView.setVisibility(View.VISIBLE);
      holder.checkText.setVisibility(View.VISIBLE);
      holder.checkText.setText(selectionData.getCountMap().get(imagePath) + "");
    } else {
      holder.checkView.setVisibility(View.GONE);
      holder.checkText.setVisibility(View.GONE);
    }

	  // Glide is given a file URI built from the raw path; any failure while starting the load,
	  // including OutOfMemoryError, is swallowed so that one bad thumbnail does not stop the bind.
	  String formattedPath = "file://" + imagePath;
	  try {
		  DrawableRequestBuilder requestBuilder = Glide.with(App.getContext())
				  .load(formattedPath);
		  requestBuilder.crossFade();
		  requestBuilder.placeholder(R.color.rng_gray_lite);
		  requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
		  requestBuilder.into(holder.imageView);
	  } catch (OutOfMemoryError | Exception e) {
	  }

	  holder.imageView.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View view) {
			  try {
				  // Decoding a small sample first checks that the file can be read as an image;
				  // the bitmap is recycled right away. An unreadable file shows a toast and leaves
				  // the selection unchanged.
				  Bitmap imageBitmap = ChatUtils.decodeFileChat(imagePath, 160, true);
				  if (imageBitmap == null) {
					  Toast.makeText(App.getContext(), App.getContext().getString(R.string.image_preview_fail), Toast.LENGTH_SHORT).show();
					  return;
				  } else {
					  imageBitmap.recycle();
				  }

				  // Deselecting also removes the path from the count map, so the next bind
				  // renumbers the images that remain.
				  if (selectionData.getmSelectedImagePath().contains(imagePath)) {
					  holder.checkView.setVisibility(View.GONE);
					  holder.checkText.setVisibility(View.GONE);
					  selectionData.getmSelectedImagePath().remove(imagePath);
					  selectionData.setmImageCount(selectionData.getmImageCount() - 1);
					  selectionData.getCountMap().remove(imagePath);
				  } else {
					  // With a limit of 10 and 10 already selected, 10 + 1 > 10, so an eleventh
					  // pick shows the limit toast and changes nothing.
					  if ((selectionData.getmImageCount() + 1) > imageLimit) {
						  Toast.makeText(App.getContext(), String.format(App.getContext().getResources().getString(R.string.chat_image_pick_limit), imageLimit), Toast.LENGTH_LONG).show();
						  return;
					  }
					  holder.checkView.setVisibility(View.VISIBLE);
					  holder.checkText.setVisibility(View.VISIBLE);
					  selectionData.getmSelectedImagePath().add(imagePath);
					  selectionData.setmImageCount(selectionData.getmImageCount() + 1);
					  // The new image's number is the count after incrementing, which places it
					  // last in the order.
					  selectionData.getCountMap().put(imagePath, selectionData.getmImageCount());
				  }
				  // Sent after every accepted toggle; refused or failed taps return before
				  // reaching it.
				  ActivityListenerRegistry.getInstence().notifyActivity(1026, null);
			  } catch (OutOfMemoryError | Exception e) {
				  Toast.makeText(App.getContext(), App.getContext().getString(R.string.image_preview_fail), Toast.LENGTH_SHORT).show();
			  }
		  }
	  });

  }

  @Override
  public int getItemCount() {
    // The size comes from the list that matches the current mode; the other list may be null in
    // image mode.
    return (viewMode == ALBUM_ITEM) ? albums.size() : imagePaths.size();
  }

  @Override
  public int getItemViewType(int position) {
    return (viewMode != ALBUM_ITEM) ? IMAGE_ITEM : ALBUM_ITEM;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

    int itemViewType = viewHolder.getItemViewType();

    switch (itemViewType) {
      case ALBUM_ITEM: {
        AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        // Album rows use the album's data path as the cover image and its bucket name as the
        // title.
        final PhotoAlbum directoryItem = albums.get(position);

        String formattedPath = "file://" + directoryItem.getData();

        String bName = directoryItem.getBucketName();
        // Titles longer than 15 characters are cut to their first 15; for example, a 20-character
        // name shows only characters 1 to 15.
        if (bName.length() > 15) {
          bName = bName.substring(0, 15);
        }

        holder.albumName.setText(bName);
        holder.countText.setText(" (" + directoryItem.getTotalCount() + ")");

	      try {
		      DrawableRequestBuilder requestBuilder = Glide.with(App.getContext())
				      .load(formattedPath);
		      requestBuilder.crossFade();
		      requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
		      requestBuilder.into(holder.albumImage);
	      } catch (OutOfMemoryError | Exception e) {
	      }

	      holder.itemView.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View view) {
			      // Reports the bound position, which the listener uses as an index into its album
			      // list.
			      listener.OnDirectoryClick(position);
		      }
	      });

        break;
      }
      case IMAGE_ITEM: {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        bindImageItem(holder, position);
        break;
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    RecyclerView.ViewHolder viewHolder = null;

    // getItemViewType only returns ALBUM_ITEM or IMAGE_ITEM, so one of these branches always
    // assigns the holder.
    switch (viewType) {
      case ALBUM_ITEM: {
        View itemView = layoutInflater.inflate(R.layout.photo_album_list_adapter, parent, false);
        viewHolder = new AlbumViewHolder(itemView);
        break;
      }
      case IMAGE_ITEM: {
        View itemView = layoutInflater.inflate(R.layout.gallery_image_item, parent, false);
        viewHolder = new ImageViewHolder(itemView);
        break;
      }
    }
    return viewHolder;
  }

  /**
   * Replaces all data references without notifying the RecyclerView, so callers must call
   * notifyDataSetChanged afterwards. Null albums select the image grid; any non-null list, even an
   * empty one, selects album mode.
   */
  public void setAdapterData(ArrayList<PhotoAlbum> albums,
                             ArrayList<String> imagePaths,
                             MediaSelection selectionData,
                             int limit) {
    this.albums = albums;
    this.imagePaths = imagePaths;
    this.imageLimit = limit;
    this.selectionData = selectionData;

    if (albums == null) {
      viewMode = IMAGE_ITEM;
    } else {
      viewMode = ALBUM_ITEM;
    }
  }

  /**
   * Grid cell holding the square thumbnail, the check overlay and the text that shows the
   * selection number.
   */
  public static class ImageViewHolder extends RecyclerView.ViewHolder {

    public final SquareImageView imageView;
    private final View checkView;
    private final TextView checkText;

    public ImageViewHolder(View itemView) {
      super(itemView);
      imageView = (SquareImageView) itemView.findViewById(R.id.imageView1);
      checkView = itemView.findViewById(R.id.checkView);
      checkText = (TextView) itemView.findViewById(R.id.checkTv);
    }
  }

  public static class AlbumViewHolder extends RecyclerView.ViewHolder {

    public final TextView albumName;
    public final TextView countText;
    public final SquareImageView albumImage;

    public AlbumViewHolder(View itemView) {
      super(itemView);
      albumName = (TextView) itemView.findViewById(R.id.album_name);
      countText = (TextView) itemView.findViewById(R.id.count);
      albumImage = (SquareImageView) itemView.findViewById(R.id.album_image_view);
    }
  }

}
