/*
 * Holds one album's metadata and carries it between Android components as a Parcel. Setters fill
 * the fields, and two of them derive extra state: setAlbId parses the id as a UUID and setPrivacy
 * builds a PrivacyDTO. The cover image getters either return the stored name or build a full URL
 * by prefixing the image server base URL. writeToParcel and the private Parcel constructor share
 * one fixed field order, which CREATOR relies on, and compareTo orders albums by id in reverse
 * string order.
 */
package com.lantazo.ringme;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;

import java.util.UUID;

public class AlbumDTO implements Parcelable, Comparable<AlbumDTO> {
	/**
	 * Android uses this to rebuild instances from a Parcel through the private constructor.
	 * newArray only allocates the array, so every slot starts out null.
	 */
	public static final Parcelable.Creator<AlbumDTO> CREATOR = new Parcelable.Creator<AlbumDTO>() {
		@Override
		public AlbumDTO createFromParcel(Parcel source) {
			return new AlbumDTO(source);
		}

		@Override
		public AlbumDTO[] newArray(int size) {
			return new AlbumDTO[size];
		}

	};
	private String albId;
	private long albumOwnerId;
	private String albumName;
	private String coverImage;
	private int imgHeight;
	private int imgWidth;
	private long updateTime;
	private int totalImageCount;
	private int imgType;
	private int mediaType;
	private int albumType;
	private int mediaCount;
	private int privacy;
	private int lastSerialNumber;
	private PrivacyDTO privacyInfo;

	/**
	 * Inserts p300 right after the last slash. With cover image a/b/c.jpg the slash index is 3, so
	 * the result is the base URL plus a/b/p300c.jpg. With no slash the index is -1 and p300 goes
	 * at the front. Returns null for a null or empty cover image, and logs the URL before
	 * returning it.
	 */
	public String get300CVImageUrl() {
		String cvImageUrl = null;
		if (coverImage != null && coverImage.length() > 0) {
			int lastSlashIDX = coverImage.lastIndexOf("/");
			StringBuffer stringBuffer = new StringBuffer(coverImage);
			stringBuffer.insert(lastSlashIDX + 1, "p300");
			ShareHelper.errorLog("AlbumDTO", ServerUrls.getImageServerBaseUrl() + stringBuffer.toString());
			cvImageUrl = ServerUrls.getImageServerBaseUrl() + stringBuffer.toString();

		}
		return cvImageUrl;
	}

	public String getAlbId() {
		return albId;
	}

	public String getAlbn() {
		return albumName;
	}

	/**
	 * Returns the same value as getMediaType, since both read mediaType.
	 */
	public int getAlbumContentType() {
		return mediaType;
	}

	public long getAlbumOwnerId() {
		return albumOwnerId;
	}

	public int getAlbumType() {
		return albumType;
	}

	/**
	 * Returns the cover image prefixed with the image server base url.
	 */
	public String getCvImg() {
		String cvImage = coverImage;
		if (coverImage != null && coverImage.length() > 0)
			cvImage = ServerUrls.getImageServerBaseUrl() + coverImage;
		return cvImage;
	}

	/**
	 * To get only cover image name.
	 */
	public String getCvImgWithoutPrefix() {
		if (!TextUtils.isEmpty(coverImage))
			return coverImage;
		else
			return "";
	}

	public int getImgHight() {
		return imgHeight;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public int getLastSerialNumber() {
		return lastSerialNumber;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getPrivacy() {
		return privacy;
	}

	public int getTotalImageCount() {
		return totalImageCount;
	}

	public PrivacyDTO getmPrivacyInfo() {
		return privacyInfo;
	}

	public void setAlbId(String albId) {
		this.albId = albId;
		// albId is assigned before parsing, so a string not in UUID form still stays stored while
		// UUID.fromString throws IllegalArgumentException.
		if (!TextUtils.isEmpty(albId)) {
			setAlbUUID(UUID.fromString(albId));
		}
	}

	public void setAlbn(String albn) {
		this.albumName = albn;
	}

	public void setAlbumOwnerId(long albumOwnerId) {
		this.albumOwnerId = albumOwnerId;
	}

	public void setAlbumType(int albumType) {
		this.albumType = albumType;
	}

	public void setCvImg(String cvImg) {
		this.coverImage = cvImg;
	}

	public void setImgHight(int imgHight) {
		this.imgHeight = imgHight;
	}

	public void setImgType(int imgType) {
		this.imgType = imgType;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public void setLastSerialNumber(int lastSerialNumber) {
		this.lastSerialNumber = lastSerialNumber;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	public void setMediaType(int contentType) {
		this.mediaType = contentType;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
		// privacyInfo is rebuilt from the int on every call, so whichever of setPrivacy and
		// setmPrivacyInfo runs last decides its value.
		setmPrivacyInfo(new PrivacyDTO(privacy));
	}

	public void setTotalImageCount(int totalImageCount) {
		this.totalImageCount = totalImageCount;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setmPrivacyInfo(PrivacyDTO PrivacyInfo) {
		this.privacyInfo = PrivacyInfo;
	}

	@Override
	public String toString() {
		return "AlbumDTO [albId=" + albId + ", albn=" + albumName + ", cvImg=" + coverImage + "]";
	}

	public AlbumDTO() {
	}

	public AlbumDTO(int albumContentType) {
		this.mediaType = albumContentType;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, including lastSerialNumber
	 * a second time after albumType. Changing one side without the other shifts every later value.
	 */
	private AlbumDTO(Parcel in) {
		albId = in.readString();
		albumOwnerId = in.readLong();
		albumName = in.readString();
		coverImage = in.readString();
		imgHeight = in.readInt();
		imgWidth = in.readInt();
		updateTime = in.readLong();
		totalImageCount = in.readInt();
		mediaType = in.readInt();
		mediaCount = in.readInt();
		privacy = in.readInt();
		imgType = in.readInt();
		lastSerialNumber = in.readInt();
		albumType = in.readInt();
		lastSerialNumber = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(albId);
		dest.writeLong(albumOwnerId);
		dest.writeString(albumName);
		dest.writeString(coverImage);
		dest.writeInt(imgHeight);
		dest.writeInt(imgWidth);
		dest.writeLong(updateTime);
		dest.writeInt(totalImageCount);
		dest.writeInt(mediaType);
		dest.writeInt(mediaCount);
		dest.writeInt(privacy);
		dest.writeInt(imgType);
		dest.writeInt(lastSerialNumber);
		dest.writeInt(albumType);
		dest.writeInt(lastSerialNumber);
	}

	public void setAlbUUID(UUID albUUID) {
	}

	@Override
	public int compareTo(AlbumDTO o) {
		// Compares the other id to this one, which gives descending order of album ids. Both ids
		// must be non-null, or String.compareTo throws NullPointerException.
		return o.getAlbId().compareTo(this.albId);
	}
}
