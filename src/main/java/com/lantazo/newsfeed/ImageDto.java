/*
 * Holds one image's metadata and its like and comment counters in a serializable object. Setting
 * the relative URL with setIurl also derives the p600 thumbnail and p300 small paths. Setting the
 * time with setTm refreshes timeText. The URL getters put the image server base URL in front of
 * these paths. updateDto copies fresh values from another instance with the same id. The counters
 * change through the increment, decrement and update methods.
 */
package com.lantazo.newsfeed;

import android.text.TextUtils;

import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class ImageDto implements Serializable {
    private boolean localImage;
    private String imageId;
    private String imageUrlWithoutPrefix;
    private String imageThumbUrl;
    private String albumId;
    private String albumName;
    private String caption;
    private int imageHeight;
    private int imageWidth;
    private int privacy;
    private long time;
    private int iLike;
    private int numberOfLikes;
    private int iComment;
    private int numberOfComments;
    private String timeText;
    private UUID imageUUID;
    private int imageType;
    private String thumbUrl;
    private long ownerUtId;
    private String smallUrl = null;
    private int serialNum;
    private boolean comesFromChat;

    /**
     * Defaults to a local 300x300 image with empty strings and zero counters. Thumbnail paths stay
     * null until setIurl runs.
     */
    public ImageDto() {
        localImage = true;
        imageUrlWithoutPrefix = "";
        imageWidth = 300;
        imageHeight = 300;
        albumId = null;
        albumName = null;
        caption = "";
        time = 0;
        iLike = 0;
        numberOfLikes = 0;
        iComment = 0;
        numberOfComments = 0;
        timeText = "";
        imageId = "";
        localImage = true;
        imageUUID = null;
        imageType = 0;
        thumbUrl = null;
        smallUrl = null;
    }

    public void setAlbId(String albId) {
        this.albumId = albId;
    }

    public void setAlbn(String albn) {
        this.albumName = albn;
    }

    public void setCptn(String cptn) {
        this.caption = cptn;
    }

    public void setIh(int ih) {
        this.imageHeight = ih;
    }

    /**
     * Keeps thumbUrl and smallUrl in step with the new path.
     */
    public void setIurl(String iurl) {
        this.imageUrlWithoutPrefix = iurl;
        updateThumbUrls();
    }

    public void setIw(int iw) {
        this.imageWidth = iw;
    }

    public void setNc(int nc) {
        this.numberOfComments = nc;
    }

    public void setNl(int nl) {
        this.numberOfLikes = nl;
    }

    public void setTm(long tm) {
        this.time = tm;
        updateTimeText();
    }

    public void setiComment(int iComment) {
        this.iComment = iComment;
    }

    /**
     * true sets the flag to 1 and adds one like. false sets it to 0 and removes one, with no zero
     * check here, unlike decrementLike.
     */
    public void setiLike(boolean undoLike) {
        iLike = undoLike ? 1 : 0;
        if (!undoLike) {
            numberOfLikes--;
        } else {
            numberOfLikes++;
        }
    }

    public void setiLike(int iLike) {
        this.iLike = iLike;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getCaption() {
        return caption;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * Relies on setIurl having been called, since thumbUrl is only filled there.
     */
    public String getImageThumbUrl() {
        return ServerUrls.getImageServerBaseUrl() + thumbUrl;
    }

    public int getImageType() {
        return imageType;
    }

    public UUID getImageUUID() {
        return imageUUID;
    }

    /**
     * Inserts 'p' after the last slash. For example, "u1/abc.jpg" becomes "u1/pabc.jpg". With no
     * slash, lastIndexOf returns -1 and the 'p' goes at the start.
     */
    public String getImageUrl() {

        int lastIndex = imageUrlWithoutPrefix.lastIndexOf("/");
        StringBuffer sb = new StringBuffer(imageUrlWithoutPrefix);
        sb.insert(lastIndex + 1, 'p');
        String pUrl = sb.toString();

        return ServerUrls.getImageServerBaseUrl() + pUrl;
    }

    public String getImageUrlWithoutPrefix() {
        return imageUrlWithoutPrefix;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public long getOwnerUtID() {
        return ownerUtId;
    }

    public int getPrivacy() {
        return privacy;
    }

    /**
     * Any non-zero stored value counts as true.
     */
    public boolean getiComment() {
        return iComment == 0 ? false : true;
    }

    public boolean getiLike() {
        return iLike == 0 ? false : true;
    }

    public boolean isLocalImage() {
        return localImage;
    }

    /**
     * Also parses the id as a UUID. An unparsable id resets both the id and the UUID to empty. A
     * null or empty id skips parsing, so the previous UUID is kept.
     */
    public void setImageId(String id) {
        imageId = id;
        try {
            if (!TextUtils.isEmpty(id)) {
                setImageUUID(UUID.fromString(imageId));
            }
        } catch (Exception e) {
            imageId = "";
            imageUUID = null;
        }
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setImageUUID(UUID imageUUID) {
        this.imageUUID = imageUUID;
    }

    public void setIsLocalImage(boolean isLocalImage) {
        this.localImage = isLocalImage;
    }

    public void setOwnerUtID(long ownerUtId) {
        this.ownerUtId = ownerUtId;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    /**
     * Lists the fixed p600 and p300 prefixes followed by the field values.
     */
    @Override
    public String toString() {
        return "ImageDTO [\\tiThumbUrlConst=p600,\\niSmallUrlConst="
                + "p300,\\nimageId=" + imageId + ",\\niurl=" + imageUrlWithoutPrefix
                + ",\\niw=" + imageWidth + ",\\nih=" + imageHeight + ","
                + "\\nalbId=" + albumId + ",\\nalbn=" + albumName
                + ",\\ncptn=" + caption + ",\\ntm=" + time + ",\\niLike=" + iLike
                + ",\\nnl=" + numberOfLikes + ",\\niComment=" + iComment + ",\\nnc=" + numberOfComments
                + ",\\ntime=" + timeText + ",\\nimageType=" + imageType + ",\\niThumbUrl="
                + thumbUrl + ",\\niSmallUrl=" + smallUrl + "]";
    }

    public void decrementComment() {
        if (numberOfComments > 0)
            numberOfComments--;
    }

    public void incrementComment() {
        numberOfComments++;
    }

    public void decrementLike() {
        if (numberOfLikes > 0)
            numberOfLikes--;
    }

    public void incrementLike() {
        numberOfLikes++;
    }

    /**
     * Keeps timeText in step with time, using Date's GMT string form.
     */
    private void updateTimeText() {
        timeText = new Date(time).toGMTString();
    }

    /**
     * Both prefixes go right after the last slash. For example, "u1/abc.jpg" gives thumbUrl
     * "u1/p600abc.jpg" and smallUrl "u1/p300abc.jpg".
     */
    private void updateThumbUrls() {
        StringBuilder sb = new StringBuilder(imageUrlWithoutPrefix);

        StringBuilder sbForSmallUrl = new StringBuilder(imageUrlWithoutPrefix);

        int lastIndex = sb.lastIndexOf("/") + 1;
        sb.insert(lastIndex, "p600");
        sbForSmallUrl.insert(lastIndex, "p300");

        thumbUrl = sb.toString();
        smallUrl = sbForSmallUrl.toString();
    }


    /**
     * An iComment of -1 keeps the current flag, but the count is always replaced.
     */
    public void updateCommentVars(int iComment,
                                  int numberOfComments) {
        this.iComment = iComment == -1 ? this.iComment : iComment;
        this.numberOfComments = numberOfComments;
    }

    /**
     * Copies only when the ids match. privacy, serialNum, localImage, imageUUID and comesFromChat
     * are left as they are.
     */
    public void updateDto(ImageDto dto) {
        if (imageId.equals(dto.imageId)) {
            imageUrlWithoutPrefix = dto.imageUrlWithoutPrefix;
            imageWidth = dto.imageWidth;
            imageHeight = dto.imageHeight;
            albumId = dto.albumId;
            albumName = dto.albumName;
            caption = dto.caption;
            time = dto.time;
            iLike = dto.iLike;
            numberOfLikes = dto.numberOfLikes;
            iComment = dto.iComment;
            numberOfComments = dto.numberOfComments;
            timeText = dto.timeText;
            imageType = dto.imageType;
            thumbUrl = dto.thumbUrl;
            smallUrl = dto.smallUrl;
            ownerUtId = dto.ownerUtId;
        }
    }

    public void updateLikeCount(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    /**
     * An iLike of -1 keeps the current flag. For example, (-1, 7) leaves the flag unchanged and
     * sets the count to 7.
     */
    public void updateLikeVars(int iLike, int numberOfLikes) {
        this.iLike = iLike == -1 ? this.iLike : iLike;
        this.numberOfLikes = numberOfLikes;
    }

    public boolean isComesFromChat() {
        return comesFromChat;
    }

    /**
     * Orders images by ascending serial number. For example, comparing 2 with 5 gives -1.
     */
    public static class SerialNumComparator implements Comparator<ImageDto> {
        @Override
        public int compare(ImageDto lhs, ImageDto rhs) {
            int result = 0;
            if (lhs.getSerialNum() == rhs.getSerialNum()) {
                result = 0;
            } else if (lhs.getSerialNum() > rhs.getSerialNum()) {
                result = 1;
            } else {
                result = -1;
            }
            return result;
        }
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }
}
