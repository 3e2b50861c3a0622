/*
 * Holds one image's integer id and file path, plus a boolean checked flag and an int checked value
 * that are set independently. Any album name passed in is dropped, so grouping lives only in
 * Album.
 */
package com.lantazo.ring.profile.ui.albums;

public class AlbumPhoto {
    private int photoId;
    private String photoUri;
    private boolean checked;
    private int checkedInt;

    public AlbumPhoto() {
    }

    public int getCheckedInt() {
        return checkedInt;
    }

    /**
     * Album uses this id as its map key to reject a photo it already holds.
     */
    public int getId() {
        return photoId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckedInt(int checkedInt) {
        this.checkedInt = checkedInt;
    }

    public void setId(int id) {
        this.photoId = id;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    // the album name is not stored
    public void setAlbumName(String albumName) {
    }
}
