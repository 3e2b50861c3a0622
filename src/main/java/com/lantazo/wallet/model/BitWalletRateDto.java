/*
 * Describes one currency rate offer together with its bundles, and travels between components as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step field by field. The
 * nullable boxed rate is guarded by a presence byte, and the bundle list is nested through
 * BitWalletBundleDTO.CREATOR.
 */
package com.lantazo.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BitWalletRateDto implements Parcelable {

    /**
     * Boxed so a missing rate can be told apart from 0.0; writeToParcel keeps that difference with
     * a marker byte.
     */
    private Double rate;
    private String currency;
    private int discountPercentage;
    private int coinOfferPercentage;
    private long updateTime;
    private String buttonText;
    private String dayString;

    private ArrayList<BitWalletBundleDTO> bitWalletBundleDTOS;

    public BitWalletRateDto() {
    }

    public ArrayList<BitWalletBundleDTO> getBitWalletBundleDTOS() {
        return bitWalletBundleDTOS;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDayString() {
        return dayString;
    }

    public Double getRate() {
        return rate;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setBitWalletBundleDTOS(ArrayList<BitWalletBundleDTO> bitWalletBundleDTOS) {
        this.bitWalletBundleDTOS = bitWalletBundleDTOS;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCoinOfferPercentage(int coinOfferPercentage) {
        this.coinOfferPercentage = coinOfferPercentage;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDayString(String dayString) {
        this.dayString = dayString;
    }

    public void setDicountPercentage(int dicountPercentage) {
        this.discountPercentage = dicountPercentage;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public static final Creator<BitWalletRateDto> CREATOR = new Creator<BitWalletRateDto>() {
        @Override
        public BitWalletRateDto createFromParcel(Parcel in) {
            return new BitWalletRateDto(in);
        }

        @Override
        public BitWalletRateDto[] newArray(int size) {
            return new BitWalletRateDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A marker byte of 0 means no double follows, and 1 means the rate double comes next;
        // writing the double unguarded would fail when unboxing null.
        if (rate == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(this.rate);
        }
        dest.writeString(this.currency);
        dest.writeInt(this.discountPercentage);
        dest.writeInt(this.coinOfferPercentage);
        dest.writeLong(this.updateTime);
        dest.writeString(this.buttonText);
        dest.writeString(this.dayString);
        // Writes the bundle count followed by each bundle, and a null list is written as null and
        // read back as null.
        dest.writeTypedList(this.bitWalletBundleDTOS);
    }

    protected BitWalletRateDto(Parcel in) {
        // The marker must be read before anything else; for a null rate the next value read is the
        // currency string.
        if (in.readByte() == 0x00) {
            rate = null;
        } else {
            rate = in.readDouble();
        }
        this.currency = in.readString();
        this.discountPercentage = in.readInt();
        this.coinOfferPercentage = in.readInt();
        this.updateTime = in.readLong();
        this.buttonText = in.readString();
        this.dayString = in.readString();
        this.bitWalletBundleDTOS = in.createTypedArrayList(BitWalletBundleDTO.CREATOR);
    }
}
