/*
 * Holds one photo album: its name, numeric id, cover image path, a stored size and its photos,
 * keyed by photo id in the order they were added. addPhotoToAlbum recomputes size from the map,
 * but setSize can overwrite it afterwards, so getSize returns whichever was set last.
 */
package com.lantazo.ring.profile.ui.albums;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Album {

    private String name;
    private long albumId;
    private int size;
    private String coverUri;

    private LinkedHashMap<Integer, AlbumPhoto> photos;

    public Album(String name) {
        this.name = name;
        photos = new LinkedHashMap<>();
    }

    public Album() {
        photos = new LinkedHashMap<>();
    }

    public void addPhotoToAlbum(AlbumPhoto photo) {
        // A photo whose id is already in the map is ignored, so the first photo added with that id
        // stays and size does not change.
        if (photo != null && photos != null && !photos.containsKey(photo.getId())) {
            photos.put(photo.getId(), photo);
            size = photos.size();
        }
    }

    public String getCoverUri() {
        return coverUri;
    }

    public long getId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AlbumPhoto> getPhotos() {
        // Returns a new list in insertion order, or null rather than an empty list when no photo
        // has been added.
        return (photos != null && photos.size() > 0) ? new ArrayList<>(photos.values())
                : null;
    }

    public int getSize() {
        return size;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void setId(long id) {
        this.albumId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
