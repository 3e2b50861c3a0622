/*
 * A serializable record of one suggested app as parsed from the server: id, name, image path,
 * link, reward amount and currency, and a weight. compareTo orders by weight, highest first, so
 * Collections.sort puts heavier apps at the top. equals looks only at the id.
 */
package app.suggested;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class SuggestedApp implements Serializable, Comparable<SuggestedApp> {
    private int id;
    private String appName;
    private String appImage = "";
    private String appLink;
    private double rewardAmount;
    private String rewardCurrency;
    private int weight;

    public String getAppImage() {
        return appImage;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getAppName() {
        return appName;
    }

    public int getId() {
        return id;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardCurrency() {
        return rewardCurrency;
    }

    public int getWeight() {
        return weight;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRewardAmount(double rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setRewardCurrency(String rewardCurrency) {
        this.rewardCurrency = rewardCurrency;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(@NonNull SuggestedApp o) {
        if (o.getWeight() < this.getWeight()) {
            return -1;
        } else if (o.getWeight() > this.getWeight()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof SuggestedApp) {
            SuggestedApp otherVal = (SuggestedApp) obj;
            return otherVal.getId() == this.getId();
        } else {
            return false;
        }
    }
}
