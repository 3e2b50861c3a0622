/*
 * Upload descriptor for one image, built from a resource id and thumbnail path or from an
 * ImageDto, adding caption and pixel size to UploadingMedia's fields.
 */
package com.lantazo.newsfeed;

import com.lantazo.newsfeed.helper.UploadingMedia;

public class UploadingImageDto extends UploadingMedia {

	public UploadingImageDto(String resourceId, String thumbImagePath, int imageDtoType) {
		super(3);
		this.url = thumbImagePath;
		this.sourceType = imageDtoType;
		// Source type 3 stores the resource id as mainUrl; any other type stores it as mediaId.
		if (sourceType == 3) {
			this.mainUrl = resourceId;
		} else {
			this.mediaId = resourceId;
		}
	}

	public static UploadingImageDto getUploadingImageDtoFromImageDto(ImageDto dto) {
		// Source type 2 is used, so the image id becomes the mediaId and the image URL the
		// thumbnail url.
		UploadingImageDto uploadingImage = new UploadingImageDto(dto.getImageId(), dto.getImageUrl(), 2);
		uploadingImage.caption = dto.getCaption();
		uploadingImage.imageWidth = dto.getImageWidth();
		uploadingImage.imageHeight = dto.getImageHeight();

		return uploadingImage;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageHeight(int height) {
		this.imageHeight = height;
	}

	public void setImageWidth(int width) {
		this.imageWidth = width;
	}

	private int imageHeight;
	private int imageWidth;

	public UploadingImageDto(String url) {
		super(3);
		this.url = url;
		caption = "";
	}
}
