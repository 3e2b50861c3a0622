/*
 * Describes one rule item with its id, name, description, quantity, integer color and drawable
 * values, type, currency text and reward type, and passes it between components as a Parcelable.
 * writeToParcel and the Parcel constructor move all nine fields in declaration order, and CREATOR
 * builds instances through that constructor.
 */
package com.lantazo.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RuleDto implements Parcelable {

    public RuleDto() {
    }

    public int getColor() {
        return color;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getRuleCurr() {
        return ruleCurr;
    }

    public String getRuleDescription() {
        return ruleDescription;
    }

    public int getRuleItemId() {
        return ruleItemId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setRuleCurr(String ruleCurr) {
        this.ruleCurr = ruleCurr;
    }

    public void setRuleDescription(String ruleDescription) {
        this.ruleDescription = ruleDescription;
    }

    public void setRuleItemId(int ruleItemId) {
        this.ruleItemId = ruleItemId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    private int ruleItemId;
    private String ruleName;
    private String ruleDescription;
    private int quantity;
    private int color;
    private int drawable;
    private int ruleType;
    private String ruleCurr;
    private int rewardType;

    /**
     * Only ruleName appears, so two rules with the same name print alike in logs.
     */
    @Override
    public String toString() {
        return "RuleDto{" +
                "ruleName='" + ruleName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Six ints and three strings are interleaved here. The reader must match this exact order,
     * because swapping an int and a string would misread both values and every field after them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ruleItemId);
        dest.writeString(this.ruleName);
        dest.writeString(this.ruleDescription);
        dest.writeInt(this.quantity);
        dest.writeInt(this.color);
        dest.writeInt(this.drawable);
        dest.writeInt(this.ruleType);
        dest.writeString(this.ruleCurr);
        dest.writeInt(this.rewardType);
    }

    /**
     * Reads in declaration order, mirroring writeToParcel; a null name, description or currency
     * written above comes back as null.
     */
    protected RuleDto(Parcel in) {
        this.ruleItemId = in.readInt();
        this.ruleName = in.readString();
        this.ruleDescription = in.readString();
        this.quantity = in.readInt();
        this.color = in.readInt();
        this.drawable = in.readInt();
        this.ruleType = in.readInt();
        this.ruleCurr = in.readString();
        this.rewardType = in.readInt();
    }

    /**
     * Lets Parcel readers rebuild a RuleDto, or size an array of them, through the protected
     * constructor.
     */
    public static final Creator<RuleDto> CREATOR = new Creator<RuleDto>() {
        @Override
        public RuleDto createFromParcel(Parcel source) {
            return new RuleDto(source);
        }

        @Override
        public RuleDto[] newArray(int size) {
            return new RuleDto[size];
        }
    };
}
