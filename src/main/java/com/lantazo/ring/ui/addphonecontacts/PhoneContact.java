/*
 * Holds one phone-book entry plus the data that links it to a ring account, with package-visible
 * fields so code in the same package can read or set them directly as well as through the
 * accessors. Fields start as empty strings, zero or PENDING rather than null.
 * resetRingIdRelatedData removes the account link but keeps the name and number.
 */
package com.lantazo.ring.ui.addphonecontacts;

public class PhoneContact {

    String contactId = "";
    String displayName = "";
    String phoneNumber = "";
    /**
     * Every new contact starts in PENDING, one of the three ContactState values.
     */
    ContactState state = ContactState.PENDING;
    boolean isSelected;
    long utId = 0;
    String uId = "";
    boolean isRingUser;
    String ringIdName = "";
    String profileImageLink = "";
    long updateTime = 0;
    int sortIndex;
    int syncCount;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getUtId() {
        return utId;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getRingIdName() {
        return ringIdName;
    }

    public void setRingIdName(String ringIdName) {
        this.ringIdName = ringIdName;
    }

    public String getProfileImageLink() {
        return profileImageLink;
    }

    public void setProfileImageLink(String profileImageLink) {
        this.profileImageLink = profileImageLink;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The local isRingUser shadows the field, so the result comes from utId before clearing and
     * not from the stored flag. For example, utId 42 gives true, while utId 0 gives false even if
     * the flag was true.
     */
    public boolean resetRingIdRelatedData() {
        boolean isRingUser = this.utId > 0L;
        this.uId = "";
        this.utId = 0L;
        this.ringIdName = "";
        this.profileImageLink = "";
        this.isRingUser = false;
        return isRingUser;
    }

    @Override
    public String toString() {
        // contactId is printed under the label id, and profileImageLink, updateTime, isSelected,
        // sortIndex and syncCount are left out.
        return "PhoneContact{" +
                "id='" + contactId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", state=" + state +
                ", isRingUser=" + isRingUser +
                ", utId='" + utId + '\'' +
                ", uId='" + uId + '\'' +
                ", ringIdName='" + ringIdName + '\'' +
                '}';
    }

    public enum ContactState {
        PENDING,
        REQUESTED,
        RECEIVED
    }
}
