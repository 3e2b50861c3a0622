/*
 * Holds one album's data: its owner, id, name, type codes, and lists of images and media items. It
 * is a plain Serializable bean. The only logic is an optional sort of the image list when the list
 * is set.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.newsfeed.ImageDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumDTO2 implements Serializable{
	
	private long albumOwnerUtid;
	private String albumId;
	private String albumName;
	/**
	 * The getter returns this same list reference, so any change a caller makes shows up in the
	 * album.
	 */
	private ArrayList<ImageDto> imageList;
	private ArrayList<MediaDTO> mediaDTOs;
	private int albumType;
	private int imageType;
	private int mediaType;
	
	public String getAlbumId() {
		return albumId;
	}
	
	public String getAlbumName() {
		return albumName;
	}
	
	public long getAlbumOwnerUtid() {
		return albumOwnerUtid;
	}
	
	public int getAlbumType() {
		return albumType;
	}

	public ArrayList<ImageDto> getImageList() {
		return imageList;
	}
	public int getImageType() {
		return imageType;
	}
	
	public ArrayList<MediaDTO> getMediaDTOs() {
		return mediaDTOs;
	}
	
	public int getMediaType() {
		return mediaType;
	}
	
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	
	public void setAlbumOwnerUtid(long albumOwerUtid) {
		this.albumOwnerUtid = albumOwerUtid;
	}

	public void setAlbumType(int albumType) {
		this.albumType = albumType;
	}
	

	public void setImageList(ArrayList<ImageDto> imageList) {
		this.imageList = imageList;
	}
	
	
	/**
	 * The list is stored by reference and then sorted in place with ImageDto.SerialNumComparator,
	 * so the caller's own list is reordered too. A null list is stored as null and the sort is
	 * skipped.
	 */
	public void setImageListWithSerialSort(ArrayList<ImageDto> imageList) {
		this.imageList = imageList;
		if(imageList != null){
			Collections.sort(this.imageList,new ImageDto.SerialNumComparator());
		}
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	
	public void setMediaDTOs(ArrayList<MediaDTO> mediaDTOs) {
		this.mediaDTOs = mediaDTOs;
	}
	
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
}
