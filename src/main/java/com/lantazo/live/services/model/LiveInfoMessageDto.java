/*
 * Carries one informational message shown during a live stream: the sender's details, gift data,
 * product data and counters, all as plain fields. The only accessor with a side effect is
 * setGiftAmountDouble. It switches giftType from its default 1 to 2, and nothing here switches it
 * back.
 */
package com.lantazo.live.services.model;

public class LiveInfoMessageDto {
    /**
     * These three strings start empty. The other String fields start null until their setters run.
     */
    private String im_message = "";
    /**
     * Package-private, unlike the other fields, so code in the same package can read or write
     * these without the accessors.
     */
    int block_value, vote;
    private long utid;
    private String fullName = "";
    private String profileImage = "";
    private int infoType;
    private long totalCount;
    private String shareOn;
    private String giftName;
    private long giftId;
    private int giftAmount;
    private double giftAmountDouble;
    private String interruptMessage;

    private boolean isDonation;
    private int star;
    private int level;
    private int viewerType;
    private int eType;
    private String productImageUrl;
    private String productSku;
    private String productPrice;

    /**
     * Has no setter. Only setGiftAmountDouble changes it, and only to 2.
     */
    private int giftType = 1;

    public int getGiftType() {
        return giftType;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public int geteType() {
        return eType;
    }

    public int getViewerType() {
        return viewerType;
    }

    public void seteType(int eType) {
        this.eType = eType;
    }

    public void setViewerType(int viewerType) {
        this.viewerType = viewerType;
    }

    public int getLevel() {
        return level;
    }

    public int getStar() {
        return star;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public boolean isDonation() {
        return isDonation;
    }

    public void setDonation(boolean donation) {
        isDonation = donation;
    }

    public String getInterruptMessage() {
        return interruptMessage;
    }

    public void setInterruptMessage(String interruptMessage) {
        this.interruptMessage = interruptMessage;
    }

    public double getGiftAmountDouble() {
        return giftAmountDouble;
    }

    /**
     * Marks the message as type 2 on any call, including setGiftAmountDouble(0.0), before storing
     * the value.
     */
    public void setGiftAmountDouble(double giftAmountDouble) {
        this.giftType = 2;
        this.giftAmountDouble = giftAmountDouble;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    /**
     * Leaves giftType as it is. A message that received setGiftAmountDouble earlier stays type 2
     * after this call.
     */
    public void setGiftAmount(int giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public String getShareOn() {
        return shareOn;
    }

    public void setShareOn(String shareOn) {
        this.shareOn = shareOn;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getUtid() {
        return utid;
    }

    public void setUtid(long utid) {
        this.utid = utid;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getBlock_value() {
        return block_value;
    }

    public void setBlock_value(int block_value) {
        this.block_value = block_value;
    }

    public String getIm_message() {
        return im_message;
    }

    public void setIm_message(String im_message) {
        this.im_message = im_message;
    }

    @Override
    public String toString() {
        // Lists every field, giftType included, and quotes the String values.
        return "LiveInfoMessageDto{" +
                "im_message='" + im_message + '\'' +
                ", block_value=" + block_value +
                ", vote=" + vote +
                ", utid=" + utid +
                ", fullName='" + fullName + '\'' +
                ", profileImage='" + profileImage + '\'' +
                ", infoType=" + infoType +
                ", totalCount=" + totalCount +
                ", shareOn='" + shareOn + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftId=" + giftId +
                ", giftAmount=" + giftAmount +
                ", giftAmountDouble=" + giftAmountDouble +
                ", interruptMessage='" + interruptMessage + '\'' +
                ", isDonation=" + isDonation +
                ", star=" + star +
                ", level=" + level +
                ", viewerType=" + viewerType +
                ", eType=" + eType +
                ", productSku='" + productSku + '\'' +
                ", productImageUrl='" + productImageUrl + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", giftType=" + giftType +
                '}';
    }
}
