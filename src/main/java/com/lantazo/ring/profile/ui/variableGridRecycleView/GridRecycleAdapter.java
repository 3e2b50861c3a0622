/*
 * Lays out a profile's images as a RecyclerView grid whose rows mix six fixed shapes, picked at
 * random but limited by each image's width-to-height ratio. addItems first takes back a trailing
 * one- or two-image remainder row. It then keeps asking a randomly chosen grouping helper to cut
 * the next one, three or four images off the front of the batch into an ImageGridRow. A helper
 * that cannot use those images returns false, and the loop draws again. Every helper appends its
 * images to imageList in row order and advances itemIndex, so imageList is the flat display order
 * and each row records where its images start in it. Each adapter position is one row: binding
 * loads thumbnails with Glide, opens the full-image viewer on click, and calls the
 * LoadMoreListener when the last row binds.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * addItems and the two counter updates synchronize on the adapter, so a batch being grouped and a
 * counter change never interleave with each other.
 */
public class GridRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are what getItemViewType returns, and the switches in onCreateViewHolder and
     * onBindViewHolder map each one to its holder. ONE holds up to three images and also serves
     * the one- or two-image remainder row. TWO holds one image. THREE and FOUR hold four images
     * with the tall one first or last. FIVE and SIX hold three images with the tall one first or
     * last.
     */
    private static final int VIEW_TYPE_ONE  = 1,
                             VIEW_TYPE_TWO  = 2,
                             VIEW_TYPE_THREE = 3,
                             VIEW_TYPE_FOUR = 4,
                             VIEW_TYPE_FIVE = 5,
                             VIEW_TYPE_SIX = 6;

    private Activity activity;
    private long userTableId;
    /**
     * One entry per adapter position, so getItemCount counts rows, not images.
     */
    private List<ImageGridRow> groups;
    /**
     * Every image shown, flattened in the order the rows hold them; the full-image viewer and the
     * id lookups use this list.
     */
    private ArrayList<ImageDto> imageList;
    /**
     * Number of images in imageList, which is the position in imageList where the next row's first
     * image will land; each new row is built with this value.
     */
    private int itemIndex = 0;
    /**
     * True only while the last row in groups is a partial remainder from addRemainingGroup, which
     * the next addItems call takes back and regroups.
     */
    private boolean remainderAdded = false;
    private LoadMoreListener loadMoreListener;
    /**
     * Creation timestamp of the oldest image seen so far, kept together with pvtUUID, that image's
     * id.
     */
    private long pvtTimestamp = 0;
    private String pvtUUID = null;
    private UserRoleDto userRoleDto;

    /**
     * Starts with no rows; images reach the grid only through addItems.
     */
    public GridRecycleAdapter(Activity activity, long userTableId, ConcurrentHashMap<String, ImageDto> imageDTOList,UserRoleDto userRoleDto) {
        this.activity = activity;
        this.userTableId = userTableId;
        imageList = new ArrayList<>();
        groups = new ArrayList<>();
        this.userRoleDto = userRoleDto;
    }

    /**
     * Both bounds are inclusive: randInt(1, 4) is nextInt(4) + 1, so 1 to 4, and randInt(5, 6)
     * yields 5 or 6. A new Random is made on every call.
     */
    public static int randInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Cuts the first three images into a FIVE or SIX row. Needs at least three images, which
     * addItems ensures by calling it only when more than two remain.
     */
    private boolean addTallImageGroup(List<ImageDto> imageDTOsToGroup, List<ImageGridRow> groups) {
        int shortestImageIndex = -1;
        // Starting at 0.6 means only an image with width/height below 0.6 counts as tall; among
        // those, the one with the smallest ratio wins. Example: ratios 1.0, 0.5, 0.4 pick index 2.
        float shortestReference = 0.6f;
        boolean isShortImageAvailable = false;

        for (int i = 0; i < 3; i++) {
            // The float cast keeps the ratio fractional. A zero height gives Infinity or NaN, and
            // neither is below 0.6, so such an image counts as wide.
            float imageReference = (float) imageDTOsToGroup.get(i).getImageWidth() / imageDTOsToGroup.get(i).getImageHeight();
            if (imageReference < shortestReference) {
                shortestReference = (float) imageDTOsToGroup.get(i).getImageWidth() / imageDTOsToGroup.get(i).getImageHeight();
                shortestImageIndex = i;
                isShortImageAvailable = true;
            }

        }

        if (isShortImageAvailable) {
            ImageDto shortestImage = imageDTOsToGroup.get(shortestImageIndex);
            // Removing the tall image shifts the list, so subList(0, 2) takes exactly the other
            // two of the first three. In the example above, those are the images with ratios 1.0
            // and 0.5.
            imageDTOsToGroup.remove(shortestImageIndex);

            List<ImageDto> tempGroup = new ArrayList<>(imageDTOsToGroup.subList(0, 2));

            imageDTOsToGroup.subList(0, 2).clear();


            // A coin flip decides whether the tall image goes first (FIVE) or last (SIX).
            // imageList receives the same reordered list, so row order and imageList order stay
            // aligned.
            if (randInt(0, 1) == 0) {
                tempGroup.add(0, shortestImage);
                imageList.addAll(tempGroup);
                groups.add(new ImageGridRow(tempGroup, VIEW_TYPE_FIVE, itemIndex));
            } else {
                tempGroup.add(shortestImage);
                imageList.addAll(tempGroup);
                groups.add(new ImageGridRow(tempGroup, VIEW_TYPE_SIX, itemIndex));
            }

            itemIndex += 3;


        } else {
            // With no tall image, the three keep their order and the shape is still random, so the
            // tall slot holds whichever image is first or last.
            List<ImageDto> tempGroup = new ArrayList<>(imageDTOsToGroup.subList(0, 3));
            imageList.addAll(tempGroup);
            groups.add(new ImageGridRow(tempGroup, randInt(VIEW_TYPE_FIVE, VIEW_TYPE_SIX), itemIndex));
            itemIndex += 3;
            imageDTOsToGroup.subList(0, 3).clear();
        }

        // Always returns true and always consumes three images. This is why the size-three branch
        // of addItems always finishes.
        return true;
    }

    /**
     * Makes a ONE row from the first three images only if none of them is tall. Otherwise it
     * returns false and consumes nothing, so addItems draws again.
     */
    private boolean addWideTripleGroup(List<ImageDto> imageDTOsToGroup, List<ImageGridRow> groups) {
        for (int i = 0; i < 3; i++) {
            float imageReference = (float) imageDTOsToGroup.get(i).getImageWidth() / imageDTOsToGroup.get(i).getImageHeight();
            if (imageReference < 0.6) {
                return false;
            }
        }

        List<ImageDto> tempGroup = new ArrayList<>(imageDTOsToGroup.subList(0, 3));
        imageList.addAll(tempGroup);
        groups.add(new ImageGridRow(tempGroup, VIEW_TYPE_ONE, itemIndex));
        itemIndex += 3;
        imageDTOsToGroup.subList(0, 3).clear();

        return true;
    }

    /**
     * Like addTallImageGroup, but over the first four images. It succeeds only if one of them is
     * tall, giving a THREE (tall first) or FOUR (tall last) row. Without a tall image it leaves
     * the list untouched and returns false.
     */
    private boolean addTallImageQuadGroup(List<ImageDto> imageDTOsToGroup, List<ImageGridRow> groups) {
        int shortestImageIndex = -1;
        float shortestReference = 0.6f;
        boolean isShortImageAvailable = false;

        for (int i = 0; i < 4; i++) {
            float imageReference = (float) imageDTOsToGroup.get(i).getImageWidth() / imageDTOsToGroup.get(i).getImageHeight();
            if (imageReference < shortestReference) {
                shortestReference = (float) imageDTOsToGroup.get(i).getImageWidth() / imageDTOsToGroup.get(i).getImageHeight();
                shortestImageIndex = i;
                isShortImageAvailable = true;
            }

        }

        if (isShortImageAvailable) {
            ImageDto shortestImage = imageDTOsToGroup.get(shortestImageIndex);
            imageDTOsToGroup.remove(shortestImageIndex);

            // After the tall image is removed, the first three remaining are the other three of
            // the original four.
            List<ImageDto> tempGroup = new ArrayList<>(imageDTOsToGroup.subList(0, 3));

            imageDTOsToGroup.subList(0, 3).clear();

            if (randInt(0, 1) == 0) {
                tempGroup.add(0, shortestImage);
                imageList.addAll(tempGroup);
                groups.add(new ImageGridRow(tempGroup, VIEW_TYPE_THREE, itemIndex));
            } else {
                tempGroup.add(shortestImage);
                imageList.addAll(tempGroup);
                groups.add(new ImageGridRow(tempGroup, VIEW_TYPE_FOUR, itemIndex));
            }
            itemIndex += 4;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes a TWO row from the first image alone if it is not tall. Otherwise it returns false and
     * consumes nothing.
     */
    private boolean addWideSingleGroup(List<ImageDto> imageDTOsToGroup, List<ImageGridRow> groups) {
        float imageReference = (float) imageDTOsToGroup.get(0).getImageWidth() / imageDTOsToGroup.get(0).getImageHeight();
        if (imageReference < 0.6) {
            return false;
        }
        List<ImageDto> tempGroup = new ArrayList<>(imageDTOsToGroup.subList(0, 1));
        imageList.addAll(tempGroup);
        groups.add(new ImageGridRow(tempGroup, VIEW_TYPE_TWO, itemIndex));
        itemIndex += 1;
        imageDTOsToGroup.subList(0, 1).clear();
        return true;
    }

    /**
     * Wraps the last one or two images into a ONE row and marks it as a remainder. addItems
     * reaches this only when one or two images are left, so the throw branch is not taken from
     * there.
     */
    private boolean addRemainingGroup(List<ImageDto> imageDTOsToGroup, List<ImageGridRow> groups) throws Exception {
        if (imageDTOsToGroup.size() <= 2) {
            List<ImageDto> tempGroup = new ArrayList<>(imageDTOsToGroup);
            imageList.addAll(tempGroup);
            // The row may hold fewer than three images; Type1ViewHolder blanks the unused cells.
            groups.add(new ImageGridRow(tempGroup, VIEW_TYPE_ONE, itemIndex));
            itemIndex += imageDTOsToGroup.size();
            imageDTOsToGroup.clear();
            remainderAdded = true;
            return true;
        } else {
            throw new Exception("imageDTOsToGroup size is " + imageDTOsToGroup.size() + " a stable view should be generated");
        }
    }

    /**
     * Linear scan by id, returning the position in imageList, or -1 when no image matches.
     */
    private int indexOfImage(String imageId) {
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).getImageId().equals(imageId)) {
                return i;
            }
        }
        return -1;
    }

    // takes back the images of a trailing remainder row so they can be regrouped with new ones
    private List<ImageDto> removeLastGroup(List<ImageDto> imageDTOsToGroup) {
        // The order matters. The remainder's images leave imageList and itemIndex drops by their
        // count, then they are placed in front of the new batch, so regrouping restarts at the
        // same position. Example: 10 images with a 2-image remainder at 8; itemIndex goes 10 to 8,
        // and the new rows start at 8.
        if (groups.size() > 0) {
            if (remainderAdded) {
                remainderAdded = false;
                imageList.removeAll(groups.get(groups.size() - 1).getImageDTOs());
                itemIndex -= groups.get(groups.size() - 1).getImageDTOs().size();
                imageDTOsToGroup.addAll(0, new ArrayList<>(groups.get(groups.size() - 1).getImageDTOs()));
                groups.remove(groups.size() - 1);
            }
        }
        return imageDTOsToGroup;
    }

    /**
     * Opens FullImageActivity with the whole imageList and the clicked image's position, so the
     * viewer covers every image in the grid, not only the clicked row.
     */
    private void openFullImage(View view, ImageDto imageDto, int index) {
        HomeFeed homeFeed = new HomeFeed();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int orientation = activity.getResources().getConfiguration().orientation;
        int x = location[0];
        int y = location[1];
        view.getWidth();
        view.getHeight();
        homeFeed.setImageList(imageList);
        BasicProfile basicProfile = new BasicProfile();
        basicProfile.setUserTableId(userTableId);
        basicProfile.setProfileType(1);
        homeFeed.setWallOwner(basicProfile);
        FullImageActivity.startActivity(activity, imageList, index, userRoleDto, userTableId);
    }

    /**
     * Appends a batch as new rows. The passed list is modified: the remainder is prepended to it
     * and every image is removed from it during grouping, so it must be mutable and ends up empty.
     */
    public synchronized void addItems(List<ImageDto> imageDTOs) {

        // remember the id of the oldest image
        for (ImageDto imageDto : imageDTOs) {
            long imageTimestamp = imageDto.getImageUUID().timestamp();
            // With >=, an image tying the current oldest timestamp replaces it, so on ties the
            // later one in the list wins. This scan runs even for an empty batch, which leaves
            // both fields unchanged.
            if (pvtUUID == null || (pvtUUID != null && pvtTimestamp >= imageTimestamp)) {
                pvtTimestamp = imageTimestamp;
                pvtUUID = imageDto.getImageId();
            }
        }

        // An empty batch only refreshes the view; a pending remainder row stays in place.
        if (imageDTOs.size() < 1) {
            notifyDataSetChanged();
            return;
        }

        removeLastGroup(imageDTOs);

        // New rows collect here and join groups only after the whole batch is grouped. imageList
        // and itemIndex, however, advance inside each helper.
        List<ImageGridRow> rows = new ArrayList<>();

        // Each pass either consumes images or gets false from a helper and draws again. Only
        // addTallImageGroup and addRemainingGroup succeed on any input.
        while (imageDTOs.size() > 0) {
            // With four or more images all four shapes are possible. Example: if the first four
            // ratios are all at least 0.6, draws of 3 fail and the loop redraws until 1, 2 or 4
            // succeeds.
            if (imageDTOs.size() > 3) {
                int randomInt = randInt(1, 4);
                switch (randomInt) {
                    case 1:
                        addWideTripleGroup(imageDTOs, rows);
                        break;
                    case 2:
                        addWideSingleGroup(imageDTOs, rows);
                        break;
                    case 3:
                        addTallImageQuadGroup(imageDTOs, rows);
                        break;
                    case 4:
                        addTallImageGroup(imageDTOs, rows);
                        break;
                }
            } else if (imageDTOs.size() > 2) {
                int randomInt = randInt(1, 3);
                switch (randomInt) {
                    case 1:
                        addWideTripleGroup(imageDTOs, rows);
                        break;
                    case 2:
                        addWideSingleGroup(imageDTOs, rows);
                        break;
                    case 3:
                        addTallImageGroup(imageDTOs, rows);
                        break;
                }
            } else {
                // One or two images left: they become a remainder row that the next batch will
                // absorb.
                try {
                    addRemainingGroup(imageDTOs, rows);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (rows.size() > 0) {
            groups.addAll(rows);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every image with this id, then rebuilds the whole grid from the images that remain.
     * Shapes are drawn again, so rows can look different after a deletion.
     */
    public void deletePhoto(String imageId) {
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).getImageId().equals(imageId)) {
                imageList.remove(i);
            }
        }

        // A copy is needed because imageList is about to be cleared and addItems empties the list
        // it is given.
        List<ImageDto> tempList = new ArrayList<>(imageList);
        imageList.clear();
        groups.clear();
        // The reset puts imageList and itemIndex back at zero, so the rebuilt rows get indices
        // from zero again. pvtTimestamp and pvtUUID are not reset here.
        itemIndex = 0;
        remainderAdded = false;
        addItems(tempList);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        return groups.get(position).getViewType();
    }

    /**
     * Id of the oldest image seen across all batches; null until a non-empty batch arrives.
     */
    public String getPvtUUID() {
        return pvtUUID;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding errors, such as a holder that does not match the row type, are caught and
        // logged, so the RecyclerView keeps running.
        try {
            switch (groups.get(position).getViewType()) {
                case VIEW_TYPE_ONE:
                    ((Type1ViewHolder) holder).onBind(groups.get(position));
                    break;
                case VIEW_TYPE_TWO:
                    ((Type2ViewHolder) holder).onBind(groups.get(position));
                    break;
                case VIEW_TYPE_THREE:
                    ((Type3ViewHolder) holder).onBind(groups.get(position));
                    break;
                case VIEW_TYPE_FOUR:
                    ((Type4ViewHolder) holder).onBind(groups.get(position));
                    break;
                case VIEW_TYPE_FIVE:
                    ((Type5ViewHolder) holder).onBind(groups.get(position));
                    break;
                case VIEW_TYPE_SIX:
                    ((Type6ViewHolder) holder).onBind(groups.get(position));
                    break;
            }
            // Binding the last row asks for more images. This happens each time that row is bound,
            // for example when it scrolls back into view, until more rows arrive.
            if (position == groups.size() - 1 && loadMoreListener != null) {
                loadMoreListener.loadMore();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("GridRecycleAdapter", e);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the six values the grouping helpers assign reach this switch.
        switch (viewType) {
            case VIEW_TYPE_ONE:
                return new Type1ViewHolder(parent);
            case VIEW_TYPE_TWO:
                return new Type2ViewHolder(parent);
            case VIEW_TYPE_THREE:
                return new Type3ViewHolder(parent);
            case VIEW_TYPE_FOUR:
                return new Type4ViewHolder(parent);
            case VIEW_TYPE_FIVE:
                return new Type5ViewHolder(parent);
            case VIEW_TYPE_SIX:
                return new Type6ViewHolder(parent);
            default:
                return null;
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Changes the counter on the ImageDto held in imageList. The rows hold the same objects, since
     * the helpers copy references into both lists. No notify is issued here, and an unknown id is
     * ignored.
     */
    public synchronized void updateUIImageCommentCounter(String imageId, boolean isIncrement) {
        int index = indexOfImage(imageId);
        if (index != -1) {
            ImageDto imageDto = imageList.get(index);
            if (isIncrement) {
                imageDto.incrementComment();
            } else {
                imageDto.decrementComment();
            }
        }
    }

    /**
     * Looks the image up by id like the comment counter; an unknown id is ignored, and no notify
     * is issued.
     */
    public synchronized void updateUIImageLikeUnLike(String imageId, int likeType, boolean isIncrement) {
        int index = indexOfImage(imageId);
        if (index != -1) {
            ImageDto imageDto = imageList.get(index);

            // isIncrement true is the reply to the user's own like (184): setiLike sets the own-like
            // flag, true for likeType 1 and false otherwise, and moves the like count with it. With
            // false (another user's like, 1384) only the like count moves, up for likeType 1 and
            // down otherwise.
            if (isIncrement) {
                if (likeType == 1) {
                    imageDto.setiLike(true);
                } else {
                    imageDto.setiLike(false);
                }
            } else {
                if (likeType == 1) {
                    imageDto.incrementLike();
                } else {
                    imageDto.decrementLike();
                }
            }
        }
    }

    /**
     * Holder for ONE rows: up to three images, where the cells past the row's size stay white and
     * do not respond to clicks.
     */
    private class Type1ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView0, imageView1, imageView2;
        private final View clickView0, clickView1, clickView2;

        public Type1ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.type_1_grid, parent, false));

            imageView0 = itemView.findViewById(R.id.ImageViewIndex0);
            imageView1 = itemView.findViewById(R.id.ImageViewIndex1);
            imageView2 = itemView.findViewById(R.id.ImageViewIndex2);

            clickView0 = itemView.findViewById(R.id.onClick0);
            clickView1 = itemView.findViewById(R.id.onClick1);
            clickView2 = itemView.findViewById(R.id.onClick2);
        }

        /**
         * Besides returning the view, this makes click areas 1 and 2 clickable again. onBind turns
         * them off first, so only cells that actually receive an image become clickable.
         */
        private ImageView imageViewAt(int index) {
            switch (index) {
                case 0:
                    return imageView0;
                case 1:
                    clickView1.setClickable(true);
                    return imageView1;
                case 2:
                    clickView2.setClickable(true);
                    return imageView2;
                default:
                    return null;
            }
        }

        private View clickViewAt(int index) {
            switch (index) {
                case 0:
                    return clickView0;
                case 1:
                    return clickView1;
                case 2:
                    return clickView2;
                default:
                    return null;
            }
        }

        /**
         * Cells 1 and 2 are reset first because holders are reused: without this, a one- or
         * two-image row would show the images and clicks of a previously bound row.
         */
        public void onBind(ImageGridRow imageDTOs) {
            List<ImageDto> imageList = imageDTOs.getImageDTOs();
            imageView1.setImageResource(R.color.white);
            imageView2.setImageResource(R.color.white);

            clickView1.setClickable(false);
            clickView2.setClickable(false);

            for (int i = 0; i < imageList.size(); i++) {
                DrawableRequestBuilder request = Glide.with(activity).load(imageList.get(i).getImageThumbUrl());
                request.thumbnail(0.1f);
                request.crossFade();
                request.centerCrop();
                request.placeholder(R.color.rng_gray_lite);
                request.error(2131232625);
                // RESULT caches the transformed, center-cropped image on disk. The other holders
                // use SOURCE, which caches the original download.
                request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
                request.into(imageViewAt(i));

                // The listener needs an effectively final copy of i to know which cell was
                // clicked.
                int finalI = i;
                clickViewAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside onBind the local imageList holds only this row's images and
                        // shadows the adapter field. openFullImage still reads the adapter's full
                        // list, and getIndex gives the position within it.
                        openFullImage(v, imageList.get(finalI), imageDTOs.getIndex(finalI));
                    }
                });
            }
        }
    }

    /**
     * Holder for TWO rows: a single image with one click area.
     */
    private class Type2ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView0;
        private final View clickView0;

        public Type2ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.type_2_grid, parent, false));

            imageView0 = itemView.findViewById(R.id.ImageViewIndex0);
            clickView0 = itemView.findViewById(R.id.onClick0);
        }

        public void onBind(ImageGridRow imageDTOs) {
            List<ImageDto> imageList = imageDTOs.getImageDTOs();
            // thumbnail(0.1f) first shows a load at a tenth of the size while the full thumbnail
            // arrives; the gray placeholder fills the cell until then.
            DrawableRequestBuilder request0 = Glide.with(activity).load(imageList.get(0).getImageThumbUrl());
            request0.thumbnail(0.1f);
            request0.crossFade();
            request0.centerCrop();
            request0.placeholder(R.color.rng_gray_lite);
            request0.error(2131232625);
            request0.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request0.into(imageView0);

            clickView0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(0), imageDTOs.getIndex(0));
                }
            });

        }

    }

    /**
     * Holder for THREE rows: four images, with the tall one at index 0. It reads indices 0 to 3
     * without a size check, which addTallImageQuadGroup guarantees by always building four-image
     * rows.
     */
    private class Type3ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView0, imageView1, imageView2, imageView3;
        private final View clickView0, clickView1, clickView2, clickView3;

        public Type3ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.type_3_grid, parent, false));

            imageView0 = itemView.findViewById(R.id.ImageViewIndex0);
            imageView1 = itemView.findViewById(R.id.ImageViewIndex1);
            imageView2 = itemView.findViewById(R.id.ImageViewIndex2);
            imageView3 = itemView.findViewById(R.id.ImageViewIndex3);

            clickView0 = itemView.findViewById(R.id.onClick0);
            clickView1 = itemView.findViewById(R.id.onClick1);
            clickView2 = itemView.findViewById(R.id.onClick2);
            clickView3 = itemView.findViewById(R.id.onClick3);
        }

        public void onBind(ImageGridRow imageDTOs) {
            List<ImageDto> imageList = imageDTOs.getImageDTOs();
            DrawableRequestBuilder request0 = Glide.with(activity).load(imageList.get(0).getImageThumbUrl());
            request0.thumbnail(0.1f);
            request0.crossFade();
            request0.centerCrop();
            request0.placeholder(R.color.rng_gray_lite);
            request0.error(2131232625);
            request0.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request0.into(imageView0);

            clickView0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(0), imageDTOs.getIndex(0));
                }
            });

            DrawableRequestBuilder request1 = Glide.with(activity).load(imageList.get(1).getImageThumbUrl());
            request1.thumbnail(0.1f);
            request1.crossFade();
            request1.centerCrop();
            request1.placeholder(R.color.rng_gray_lite);
            request1.error(2131232625);
            request1.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request1.into(imageView1);

            clickView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(1), imageDTOs.getIndex(1));
                }
            });

            DrawableRequestBuilder request2 = Glide.with(activity).load(imageList.get(2).getImageThumbUrl());
            request2.thumbnail(0.1f);
            request2.crossFade();
            request2.centerCrop();
            request2.placeholder(R.color.rng_gray_lite);
            request2.error(2131232625);
            request2.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request2.into(imageView2);

            clickView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(2), imageDTOs.getIndex(2));
                }
            });

            DrawableRequestBuilder request3 = Glide.with(activity).load(imageList.get(3).getImageThumbUrl());
            request3.thumbnail(0.1f);
            request3.crossFade();
            request3.centerCrop();
            request3.placeholder(R.color.rng_gray_lite);
            request3.error(2131232625);
            request3.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request3.into(imageView3);

            clickView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(3), imageDTOs.getIndex(3));
                }
            });
        }
    }

    /**
     * Holder for FOUR rows: four images, with the tall one at index 3. The binding is the same as
     * Type3ViewHolder's except for the layout.
     */
    private class Type4ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView0, imageView1, imageView2, imageView3;
        private final View clickView0, clickView1, clickView2, clickView3;

        public Type4ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.type_4_grid, parent, false));

            imageView0 = itemView.findViewById(R.id.ImageViewIndex0);
            imageView1 = itemView.findViewById(R.id.ImageViewIndex1);
            imageView2 = itemView.findViewById(R.id.ImageViewIndex2);
            imageView3 = itemView.findViewById(R.id.ImageViewIndex3);

            clickView0 = itemView.findViewById(R.id.onClick0);
            clickView1 = itemView.findViewById(R.id.onClick1);
            clickView2 = itemView.findViewById(R.id.onClick2);
            clickView3 = itemView.findViewById(R.id.onClick3);
        }

        public void onBind(ImageGridRow imageDTOs) {
            List<ImageDto> imageList = imageDTOs.getImageDTOs();
            DrawableRequestBuilder request0 = Glide.with(activity).load(imageList.get(0).getImageThumbUrl());
            request0.thumbnail(0.1f);
            request0.crossFade();
            request0.centerCrop();
            request0.placeholder(R.color.rng_gray_lite);
            request0.error(2131232625);
            request0.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request0.into(imageView0);

            clickView0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(0), imageDTOs.getIndex(0));
                }
            });

            DrawableRequestBuilder request1 = Glide.with(activity).load(imageList.get(1).getImageThumbUrl());
            request1.thumbnail(0.1f);
            request1.crossFade();
            request1.centerCrop();
            request1.placeholder(R.color.rng_gray_lite);
            request1.error(2131232625);
            request1.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request1.into(imageView1);

            clickView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(1), imageDTOs.getIndex(1));
                }
            });

            DrawableRequestBuilder request2 = Glide.with(activity).load(imageList.get(2).getImageThumbUrl());
            request2.thumbnail(0.1f);
            request2.crossFade();
            request2.centerCrop();
            request2.placeholder(R.color.rng_gray_lite);
            request2.error(2131232625);
            request2.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request2.into(imageView2);

            clickView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(2), imageDTOs.getIndex(2));
                }
            });

            DrawableRequestBuilder request3 = Glide.with(activity).load(imageList.get(3).getImageThumbUrl());
            request3.thumbnail(0.1f);
            request3.crossFade();
            request3.centerCrop();
            request3.placeholder(R.color.rng_gray_lite);
            request3.error(2131232625);
            request3.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request3.into(imageView3);

            clickView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(3), imageDTOs.getIndex(3));
                }
            });
        }
    }

    /**
     * Holder for FIVE rows: three images, with the tall one at index 0, or any order when the
     * group had no tall image.
     */
    private class Type5ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView0, imageView1, imageView2;
        private final View clickView0, clickView1, clickView2;

        public Type5ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.type_5_grid, parent, false));

            imageView0 = itemView.findViewById(R.id.ImageViewIndex0);
            imageView1 = itemView.findViewById(R.id.ImageViewIndex1);
            imageView2 = itemView.findViewById(R.id.ImageViewIndex2);

            clickView0 = itemView.findViewById(R.id.onClick0);
            clickView1 = itemView.findViewById(R.id.onClick1);
            clickView2 = itemView.findViewById(R.id.onClick2);

        }

        public void onBind(ImageGridRow imageDTOs) {
            List<ImageDto> imageList = imageDTOs.getImageDTOs();
            DrawableRequestBuilder request0 = Glide.with(activity).load(imageList.get(0).getImageThumbUrl());
            request0.thumbnail(0.1f);
            request0.crossFade();
            request0.centerCrop();
            request0.placeholder(R.color.rng_gray_lite);
            request0.error(2131232625);
            request0.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request0.into(imageView0);

            clickView0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(0), imageDTOs.getIndex(0));
                }
            });

            DrawableRequestBuilder request1 = Glide.with(activity).load(imageList.get(1).getImageThumbUrl());
            request1.thumbnail(0.1f);
            request1.crossFade();
            request1.centerCrop();
            request1.placeholder(R.color.rng_gray_lite);
            request1.error(2131232625);
            request1.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request1.into(imageView1);

            clickView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(1), imageDTOs.getIndex(1));
                }
            });

            DrawableRequestBuilder request2 = Glide.with(activity).load(imageList.get(2).getImageThumbUrl());
            request2.thumbnail(0.1f);
            request2.crossFade();
            request2.centerCrop();
            request2.placeholder(R.color.rng_gray_lite);
            request2.error(2131232625);
            request2.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request2.into(imageView2);

            clickView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(2), imageDTOs.getIndex(2));
                }
            });
        }
    }

    /**
     * Holder for SIX rows: three images, with the tall one at index 2, or any order when the group
     * had no tall image.
     */
    private class Type6ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView0, imageView1, imageView2;
        private final View clickView0, clickView1, clickView2;

        public Type6ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.type_6_grid, parent, false));

            imageView0 = itemView.findViewById(R.id.ImageViewIndex0);
            imageView1 = itemView.findViewById(R.id.ImageViewIndex1);
            imageView2 = itemView.findViewById(R.id.ImageViewIndex2);

            clickView0 = itemView.findViewById(R.id.onClick0);
            clickView1 = itemView.findViewById(R.id.onClick1);
            clickView2 = itemView.findViewById(R.id.onClick2);
        }

        public void onBind(ImageGridRow imageDTOs) {
            List<ImageDto> imageList = imageDTOs.getImageDTOs();
            DrawableRequestBuilder request0 = Glide.with(activity).load(imageList.get(0).getImageThumbUrl());
            request0.thumbnail(0.1f);
            request0.crossFade();
            request0.centerCrop();
            request0.placeholder(R.color.rng_gray_lite);
            request0.error(2131232625);
            request0.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request0.into(imageView0);

            clickView0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(0), imageDTOs.getIndex(0));
                }
            });

            DrawableRequestBuilder request1 = Glide.with(activity).load(imageList.get(1).getImageThumbUrl());
            request1.thumbnail(0.1f);
            request1.crossFade();
            request1.centerCrop();
            request1.placeholder(R.color.rng_gray_lite);
            request1.error(2131232625);
            request1.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request1.into(imageView1);

            clickView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(1), imageDTOs.getIndex(1));
                }
            });

            DrawableRequestBuilder request2 = Glide.with(activity).load(imageList.get(2).getImageThumbUrl());
            request2.thumbnail(0.1f);
            request2.crossFade();
            request2.centerCrop();
            request2.placeholder(R.color.rng_gray_lite);
            request2.error(2131232625);
            request2.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request2.into(imageView2);

            clickView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFullImage(v, imageList.get(2), imageDTOs.getIndex(2));
                }
            });
        }
    }

    /**
     * Called from onBindViewHolder when the last row binds, so the caller can fetch the next batch
     * and pass it to addItems.
     */
    public interface LoadMoreListener {
        void loadMore();
    }
}
