/*
 * Holds one group member's ids, first name, admin flag and image path. It offers a comparator that
 * puts admins first and a getter that turns the stored relative image path into a full server URL.
 */
package com.lantazo.ring.ui.group;

import com.lantazo.utils.ServerUrls;

import java.util.Comparator;

public class GroupMember {
    private long userTableId;
    private String userIdentity;
    private String firstName;
    private boolean admin;
    private long utId;
    private String urlImage;

    /**
     * Admins sort before non-admins, and two members of the same kind compare equal. Under a
     * stable sort such as Collections.sort, [B non-admin, A admin] becomes [A, B], and order
     * within each kind is kept.
     */
    public static class AdminFirstComparator implements Comparator<GroupMember> {
        @Override
        public int compare(GroupMember o1, GroupMember o2) {
            if (o1.getAdmin() && o2.getAdmin()) {
                return 0;
            } else if (o1.getAdmin() && !o2.getAdmin()) {
                return -1;
            } else if (!o1.getAdmin() && o2.getAdmin()) {
                return 1;
            }
            return 0;
        }
    }

    public long getUserTableId() {
        return userTableId;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public boolean getAdmin() {
        return admin;
    }

    public long getUtId() {
        return utId;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * The full name is just the stored first name.
     */
    public String getFullName() {
        return firstName;
    }

    public String getImagePath() {
        // A non-empty path such as "p/1.jpg" gets the image server base URL prepended; null or ""
        // is returned as it is.
        if (urlImage != null && urlImage.length() > 0) {

            return ServerUrls.getImageServerBaseUrl() + urlImage;
        }
        return urlImage;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setGroupId(long groupId) {
    }

    public void setUserTableId(long userTableId) {
        this.userTableId = userTableId;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
    }

    public void setMobilePhone(String mobilePhone) {
    }


    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public void setStatus(int status) {
    }

    public void setUpdateTime(long updateTime) {
    }
}
