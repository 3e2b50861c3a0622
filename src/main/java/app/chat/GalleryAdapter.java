/*
 * Shows a grid of gallery media items as square image cells and lets the user select them by
 * tapping. Selection lives in a MediaSelection object that the owner passes in through
 * setAdapterData. Each bind renumbers the paths that are still selected, shows a numbered check
 * over selected cells, and loads a thumbnail: Glide for images, ImageUtils for videos, which also
 * get a duration label. A tap validates the item, enforces at most 10 images and 3 videos, updates
 * the shared selection and calls the SelectionListener, then refreshes every cell so the numbers
 * are recomputed. setAdapterData must run before the first bind, because binding reads
 * selectionState without a null check.
 */
package app.chat;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.photolab.CustomViews.SquareImageView;
import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.messenger.multimedia.MediaItem;
import com.lantazo.messenger.multimedia.MediaSelection;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Replaced as a whole by setAdapterData, which stores the caller's list reference, so later
     * changes the owner makes to that list show up after a notify.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();

    /**
     * Shared with the owner and null until setAdapterData runs. It holds the selected paths, the
     * separate image and video counts, and the path-to-order map behind the badge numbers.
     */
    private MediaSelection selectionState;

    /**
     * Called after each selection change so the owner can react to the new selection size.
     */
    private SelectionListener selectionListener;

    public GalleryAdapter(SelectionListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    /**
     * Fills one cell from mediaItems at this position: the selection badge, the thumbnail, the
     * duration label, and a click listener that captures this item, its path and this holder.
     */
    private void bindItem(ImageViewHolder holder, final int position)
    {
        final MediaItem item = mediaItems.get(position);
        if (item == null)
        {
            return;
        }

        // Concatenating with an empty string turns a null path into the text "null" instead of
        // throwing. The selection list and the count map are both keyed by this same string.
        final String path = "" + item.getPath();
        holder.image.setId(position);

        // renumber the selection order of the paths that are still selected
        int count = 1;
        // Runs on every bind, in the map's own iteration order. For example, with A=1, B=2, C=3,
        // deselecting B removes it from the map and the path list, so the next bind gives A=1,
        // C=2. Only the values of existing keys are replaced, so the map is not structurally
        // changed while it is iterated.
        for (Map.Entry<String, Integer> entryMap : selectionState.getCountMap().entrySet())
        {
            String countedPath = entryMap.getKey();
            if (selectionState.getmSelectedImagePath().contains(countedPath))
            {
                selectionState.getCountMap().put(countedPath, count);
                count += 1;
            }
        }

        // The badge shows the order number stored for this path; the text reads "null" if the path
        // is selected but has no map entry.
        if (selectionState.getmSelectedImagePath().contains(path))
        {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkText.setVisibility(View.VISIBLE);
            holder.checkText.setText("" + selectionState.getCountMap().get(path));
        }
        else
        {
            holder.checkView.setVisibility(View.GONE);
            holder.checkText.setVisibility(View.GONE);
        }

        // Both the Glide load and the video thumbnail take a file URI built from the raw path.
        final String imgPath = "file://" + path;
        if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        {
            holder.durationText.setVisibility(View.GONE);
            try
            {
                // Glide loads asynchronously with a cross-fade, a grey placeholder, and the source
                // data cached on disk. Any error or out-of-memory raised while starting the
                // request is caught, so binding carries on.
                com.bumptech.glide.DrawableRequestBuilder request = com.bumptech.glide.Glide.with(App.getContext()).load(imgPath);
                request.crossFade();
                request.placeholder(R.color.rng_gray_lite);
                request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                request.into(holder.image);
            }
            catch (OutOfMemoryError | Exception e)
            {
            }
        }
        else if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        {
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(item.getDuration());
            ImageUtils.setVideoThumbImage(imgPath, holder.image);
        }

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                {
                    try
                    {
                        // Decodes the file only to prove it is readable and frees the bitmap at
                        // once. A null result shows the preview-failure toast and leaves the
                        // selection untouched.
                        Bitmap decodedBitmap = ImageUtils.decodeFileChat(path, 160, true);
                        if (decodedBitmap != null)
                        {
                            decodedBitmap.recycle();
                            // Tapping an image that is already selected deselects it: the badge is
                            // hidden, the path and its order entry are removed, and the image
                            // count drops. The renumbering in the next bind closes the gap.
                            if (selectionState.getmSelectedImagePath().contains(path))
                            {
                                holder.checkView.setVisibility(View.GONE);
                                holder.checkText.setVisibility(View.GONE);
                                selectionState.getmSelectedImagePath().remove(path);
                                selectionState.setmImageCount(selectionState.getmImageCount() - 1);
                                selectionState.getCountMap().remove(path);
                            }
                            else
                            {
                                // Adding is refused once 10 images are selected. At a count of 10,
                                // 10 + 1 > 10, so the limit toast shows and the method returns
                                // before notify, so no refresh happens.
                                if ((selectionState.getmImageCount() + 1) > 10)
                                {
                                    Toast.makeText(App.getContext(), String.format(App.getContext().getResources().getString(R.string.chat_image_pick_limit), 10), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                holder.checkView.setVisibility(View.VISIBLE);
                                holder.checkText.setVisibility(View.VISIBLE);
                                selectionState.getmSelectedImagePath().add(path);
                                selectionState.setmImageCount(selectionState.getmImageCount() + 1);
                                // The new path's order is the image count after the increment, so
                                // the fifth image selected gets badge 5 until a later renumber.
                                selectionState.getCountMap().put(path, selectionState.getmImageCount());
                            }
                            selectionListener.OnNotify();
                        }
                        else
                        {
                            Toast.makeText(App.getContext(), App.getContext().getString(R.string.image_preview_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    catch (OutOfMemoryError | Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(App.getContext(), App.getContext().getString(R.string.image_preview_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                else if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                {
                    // A video is accepted only with an .mp4 or .MP4 extension, a non-empty
                    // original size, and a size that GalleryUtility does not flag as over the
                    // limit. Each rejection shows a toast and returns without refreshing.
                    if (!path.endsWith(".mp4") && !path.endsWith(".MP4"))
                    {
                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.video_format_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (GalleryUtility.isEmpty(item.getOriginalSize()))
                    {
                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.chat_video_size_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (GalleryUtility.isExceedLimit(item.getOriginalSize()))
                    {
                        Toast.makeText(App.getContext(), String.format(App.getContext().getResources().getString(R.string.chat_video_size_limit), 100), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (selectionState.getmSelectedImagePath().contains(path))
                    {
                        holder.checkView.setVisibility(View.GONE);
                        holder.checkText.setVisibility(View.GONE);
                        selectionState.getmSelectedImagePath().remove(path);
                        selectionState.setmVideoCount(selectionState.getmVideoCount() - 1);
                        selectionState.getCountMap().remove(path);
                    }
                    else
                    {
                        // At most 3 videos: a tap on a fourth video while 3 are selected shows the
                        // limit toast.
                        if ((selectionState.getmVideoCount() + 1) > 3)
                        {
                            Toast.makeText(App.getContext(), String.format(App.getContext().getResources().getString(R.string.chat_video_pick_limit), 3), Toast.LENGTH_LONG).show();
                            return;
                        }
                        holder.checkView.setVisibility(View.VISIBLE);
                        holder.checkText.setVisibility(View.VISIBLE);
                        selectionState.getmSelectedImagePath().add(path);
                        selectionState.setmVideoCount(selectionState.getmVideoCount() + 1);
                        selectionState.getCountMap().put(path, selectionState.getmImageCount());
                    }
                    selectionListener.OnNotify();
                }
                // Reached after every toggle and after a caught image error. It rebinds every cell
                // so the renumbering loop in bindItem recomputes all badge numbers.
                notifyDataSetChanged();
            }
        };

        holder.image.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    /**
     * Always returns the default type, so onCreateViewHolder builds one kind of holder for every
     * item.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ImageViewHolder.
        bindItem((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_image_item, viewGroup, false));
    }

    /**
     * Must be called before the first bind. It does not refresh by itself, so callers that replace
     * data notify afterwards.
     */
    public void setAdapterData(ArrayList<MediaItem> list, MediaSelection selectionState) {

        this.mediaItems = list;
        this.selectionState = selectionState;

    }

    /**
     * Caches the cell's image, badge overlay, badge number and video duration label, looked up
     * once per inflated layout.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public final SquareImageView image;
        private final View checkView;
        private final TextView checkText;
        private final TextView durationText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (SquareImageView) itemView.findViewById(R.id.imageView1);
            checkView = itemView.findViewById(R.id.checkView);
            checkText = (TextView) itemView.findViewById(R.id.checkTv);
            durationText = (TextView) itemView.findViewById(R.id.duration_txt);
        }
    }

    /**
     * Raised after each selection toggle.
     */
    public interface SelectionListener {
        void OnNotify();
    }

}
