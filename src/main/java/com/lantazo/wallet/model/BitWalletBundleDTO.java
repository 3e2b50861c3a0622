/*
 * Carries one wallet bundle's original and discounted prices and bit amounts, and passes them
 * between Android components as a Parcelable; BitWalletRateDto holds a list of these and rebuilds
 * it through CREATOR.
 */
package com.lantazo.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BitWalletBundleDTO implements Parcelable {

    private double originalPrice;
    private double originalBitAmount;
    private double discountedPrice;
    private double bitAmount;

    public BitWalletBundleDTO() {

    }

    public double getBitAmount() {
        return bitAmount;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setBitAmount(double bitAmount) {
        this.bitAmount = bitAmount;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public void setOriginalBitAmount(double originalBitAmount) {
        this.originalBitAmount = originalBitAmount;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }


    /**
     * Used by Parcel readers, including the createTypedArrayList call in BitWalletRateDto, to
     * rebuild bundles through the protected Parcel constructor.
     */
    public static final Creator<BitWalletBundleDTO> CREATOR = new Creator<BitWalletBundleDTO>() {
        @Override
        public BitWalletBundleDTO createFromParcel(Parcel in) {
            return new BitWalletBundleDTO(in);
        }

        @Override
        public BitWalletBundleDTO[] newArray(int size) {
            return new BitWalletBundleDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four doubles in declaration order, and the Parcel constructor must read them in
     * the same order: a parcel holds no field names, so a swapped pair would silently exchange
     * values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.originalPrice);
        dest.writeDouble(this.originalBitAmount);
        dest.writeDouble(this.discountedPrice);
        dest.writeDouble(this.bitAmount);
    }

    protected BitWalletBundleDTO(Parcel in) {
        this.originalPrice = in.readDouble();
        this.originalBitAmount = in.readDouble();
        this.discountedPrice = in.readDouble();
        this.bitAmount = in.readDouble();
    }
}
