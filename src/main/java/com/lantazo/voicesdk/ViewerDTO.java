/*
 * Carries one viewer entry (id, name, profile image, contribution, rank, star, level, weight and
 * viewer status), all set by the constructor and each replaceable through its own setter. Since
 * equals and hashCode are not overridden, two instances with identical fields are still unequal,
 * so collection lookups go by object identity.
 */
package com.lantazo.voicesdk;

public class ViewerDTO {

    private long viewerId;
    private String viewerFullName;
    private String profileImageURL;
    /**
     * A float holds whole numbers exactly only up to 16,777,216 (2^24); larger contribution values
     * are rounded.
     */
    private float contribution;
    private int rank;
    private int star;
    private int level;
    private int weight;
    private int viewerStatus;

    /**
     * Arguments follow the field order, with rank, star, level, weight and viewerStatus as five
     * adjacent ints, so swapping two of them compiles without error.
     */
    public ViewerDTO(long viewerId, String viewerFullName, String profileImageURL, float contribution, int rank,
        int star, int level, int weight, int viewerStatus) {
        this.viewerId = viewerId;
        this.viewerFullName = viewerFullName;
        this.profileImageURL = profileImageURL;
        this.contribution = contribution;
        this.rank = rank;
        this.star = star;
        this.level = level;
        this.weight = weight;
        this.viewerStatus = viewerStatus;
    }

    public float getContribution() {
        return contribution;
    }

    public int getLevel() {
        return level;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public int getRank() {
        return rank;
    }

    public int getStar() {
        return star;
    }

    public String getViewerFullName() {
        return viewerFullName;
    }

    public long getViewerId() {
        return viewerId;
    }

    public int getViewerStatus() {
        return viewerStatus;
    }

    public int getWeight() {
        return weight;
    }

    public void setContribution(float contribution) {
        this.contribution = contribution;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setViewerFullName(String viewerFullName) {
        this.viewerFullName = viewerFullName;
    }

    public void setViewerId(long viewerId) {
        this.viewerId = viewerId;
    }

    public void setViewerStatus(int viewerStatus) {
        this.viewerStatus = viewerStatus;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

}
