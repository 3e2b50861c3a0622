/*
 * Holds one entry of a contact list, which is either a contact row or a section header row,
 * depending on the content flag. It carries the contact's id, name, number and image URI, plus an
 * optional Profile for app users and an optional RingInfo. It also keeps per-item UI state:
 * invite, forward and plain selection flags, header tag and id, view type and a server-update
 * marker. It can carry a linked page item and celebrity profile. NameComparator sorts entries by
 * name, and RingInfo keeps a mobile number.
 */
package com.lantazo.ringme;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.celebrity.CelebrityProfile;
import com.lantazo.ring.pages.NewsPortalItem;

import java.util.Comparator;

public class ContactItem
implements ListItem {
    /**
     * True marks a contact row. False turns the item into a section header, and ContactListAdapter
     * then shows getName() as the header text instead of contact details.
     */
    private boolean content = true;
    /**
     * Public, so it can be read and written directly as well as through isRecent and setIsRecent.
     */
    public boolean recent = false;
    private String contactId;
    private String name;
    private String mobileNo;
    private String imageUri;
    private boolean verified;
    private boolean selected;
    /**
     * Forward and invite selection are kept apart, so one item can be marked for one action
     * without the other.
     */
    private boolean selectedForForward = false;
    private boolean selectedForInvite = false;
    private Profile profile;
    private String headerTag = "";
    private int headerId;
    /**
     * Starts at 1 for every constructor; only setViewType changes it.
     */
    private int viewType = 1;
    private int serverUpdated;
    private RingInfo ringInfo;
    private String friendId;
    private NewsPortalItem pagesDTO;
    private CelebrityProfile celebrityProfileDTO;

    /**
     * Copies only id, name, number, image, verified, profile, content, friendId and ringInfo;
     * selection flags, header data, view type and the page and celebrity links get their defaults.
     * Profile and ringInfo are assigned, so the copy shares those objects with the source.
     */
    public ContactItem(ContactItem contactItem) {
        this.contactId = contactItem.contactId;
        this.name = contactItem.name;
        this.mobileNo = contactItem.mobileNo;
        this.imageUri = contactItem.imageUri;
        this.verified = contactItem.verified;
        this.profile = contactItem.profile;
        this.content = contactItem.content;
        this.friendId = contactItem.friendId;
        this.ringInfo = contactItem.ringInfo;
    }

    /**
     * Leaves ringInfo null, so ContactListAdapter treats a profile-less item made here as an
     * invite candidate until setRingInfo is called.
     */
    public ContactItem(String contactId, String name, String mobileNo, String imageUri, boolean verified, Profile profile, boolean content) {
        this.contactId = contactId;
        this.name = name;
        this.mobileNo = mobileNo;
        this.imageUri = imageUri;
        this.verified = verified;
        this.profile = profile;
        this.content = content;
        this.ringInfo = null;
    }

    public ContactItem(String contactId, String name, String mobileNo, String imageUri, boolean verified, Profile profile, boolean content, boolean ignored) {
        this.contactId = contactId;
        this.name = name;
        this.mobileNo = mobileNo;
        this.imageUri = imageUri;
        this.verified = verified;
        this.profile = profile;
        this.content = content;
        this.ringInfo = null;
    }

    /**
     * Every field keeps its declared default, so content is true and the name stays null until
     * setName is called.
     */
    public ContactItem() {
    }

    public CelebrityProfile getCelebrityProfileDTO() {
        return this.celebrityProfileDTO;
    }

    public String getFriendId() {
        return this.friendId;
    }

    public int getHeaderId() {
        return this.headerId;
    }

    public String getHeaderTag() {
        return this.headerTag;
    }

    public String getImage_uri() {
        return this.imageUri;
    }

    public boolean getIsContent() {
        return this.content;
    }

    public int getIsServerUpdated() {
        return this.serverUpdated;
    }

    public String getMobileNo() {
        return this.mobileNo;
    }

    public String getName() {
        return this.name;
    }

    public NewsPortalItem getPagesDTO() {
        return this.pagesDTO;
    }

    public Profile getProfile() {
        return this.profile;
    }

    public RingInfo getRingInfo() {
        return this.ringInfo;
    }

    /**
     * Returns CONTACT_ITEM for every instance, whether it is a contact or a header row.
     */
    @Override
    public ItemType getType() {
        return ItemType.CONTACT_ITEM;
    }

    public int getViewType() {
        return this.viewType;
    }

    public boolean isRecent() {
        return this.recent;
    }

    /**
     * Reads the forward flag; the overload that takes a boolean is the one that stores it.
     */
    public boolean setIsSelectedForForward() {
        return this.selectedForForward;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isSelectedForInvite() {
        return this.selectedForInvite;
    }

    public void setCelebrityProfileDTO(CelebrityProfile celebrityProfile) {
        this.celebrityProfileDTO = celebrityProfile;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public void setHeaderTag(String headerTag) {
        this.headerTag = headerTag;
    }

    public void setIsRecent(boolean recent) {
        this.recent = recent;
    }

    public void setIsSelectedForForward(boolean selectedForForward) {
        this.selectedForForward = selectedForForward;
    }

    public void setIsSelectedForInvite(boolean selectedForInvite) {
        this.selectedForInvite = selectedForInvite;
    }

    public void setIsServerUpdated(int serverUpdated) {
        this.serverUpdated = serverUpdated;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPagesDTO(NewsPortalItem newsPortalItem) {
        this.pagesDTO = newsPortalItem;
    }

    public void setRingInfo(RingInfo ringInfo) {
        this.ringInfo = ringInfo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setIsOfficial(boolean official) {
    }

    /**
     * Compares names ignoring case. An item with a null name sorts after every named item, and
     * items with null names are reported equal to each other.
     */
    public static class NameComparator
    implements Comparator<ContactItem> {
        @Override
        public int compare(ContactItem contactItem, ContactItem contactItem2) {
            if (contactItem.getName() != null && contactItem2.getName() != null) {
                // Both names are present here, so case is ignored: "alice" against "Bob" gives a
                // negative result, and alice sorts first.
                return contactItem.getName().compareToIgnoreCase(contactItem2.getName());
            }
            if (contactItem.getName() == null && contactItem2.getName() == null) {
                return 0;
            }
            return contactItem.getName() == null ? 1 : -1;
        }
    }

    /**
     * Of the values offered to it, only the mobile number is stored. It starts as an empty string,
     * so getMobile returns null only after setMobile(null).
     */
    public static class RingInfo {
        private String mobile = "";

        public String getMobile() {
            return this.mobile;
        }

        public void setFirstName(String firstName) {
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setUserId(String userId) {
        }
    }

}
