/*
 * Holds the minimum and maximum amounts, charge, rate, description, totalRingBit and on/off flag
 * of a conversion, and passes them between components as a Parcelable. writeToParcel writes the
 * seven fields in a fixed order, and the Parcel constructor, which CREATOR calls, reads them back
 * in the same order. A new field must be added at the same position in both.
 */
package com.lantazo.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RingBitConversionDto implements Parcelable {

    public RingBitConversionDto() {
    }


    public static final Creator<RingBitConversionDto> CREATOR = new Creator<RingBitConversionDto>() {
        @Override
        public RingBitConversionDto createFromParcel(Parcel in) {
            return new RingBitConversionDto(in);
        }

        @Override
        public RingBitConversionDto[] newArray(int size) {
            return new RingBitConversionDto[size];
        }
    };

    public double getConversionCharge() {
        return conversionCharge;
    }

    public String getConversionDescription() {
        return conversionDescription;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public double getTotalRingBit() {
        return totalRingBit;
    }

    public boolean isConversionOn() {
        return conversionOn;
    }

    public void setConversionCharge(double conversionCharge) {
        this.conversionCharge = conversionCharge;
    }

    public void setConversionDescription(String conversionDescription) {
        this.conversionDescription = conversionDescription;
    }

    public void setConversionOn(boolean conversionOn) {
        this.conversionOn = conversionOn;
    }

    public void setConversionRate(double conversionRate) {
        this.conversionRate = conversionRate;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public void setTotalRingBit(double totalRingBit) {
        this.totalRingBit = totalRingBit;
    }

    private double maxAmount;
    private double minAmount;
    private double conversionCharge;
    private double conversionRate;
    private String conversionDescription;
    private double totalRingBit;
    private boolean conversionOn;


    @Override
    public String toString() {
        return "RingBitConversionDto{" +
                "maxAmount=" + maxAmount +
                ", minAmount=" + minAmount +
                ", conversionCharge=" + conversionCharge +
                ", conversionRate=" + conversionRate +
                ", conversionDescription='" + conversionDescription + '\'' +
                ", totalRingBit=" + totalRingBit +
                ", isConversionOn=" + conversionOn +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Follows field declaration order; the boolean goes out as a byte, 1 for on and 0 for off.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.maxAmount);
        dest.writeDouble(this.minAmount);
        dest.writeDouble(this.conversionCharge);
        dest.writeDouble(this.conversionRate);
        dest.writeString(this.conversionDescription);
        dest.writeDouble(this.totalRingBit);
        dest.writeByte((byte) (this.conversionOn ? 0x01 : 0x00));
    }

    protected RingBitConversionDto(Parcel in) {
        this.maxAmount = in.readDouble();
        this.minAmount = in.readDouble();
        this.conversionCharge = in.readDouble();
        this.conversionRate = in.readDouble();
        this.conversionDescription = in.readString();
        this.totalRingBit = in.readDouble();
        // Any nonzero byte reads as on, so the 1 written above maps back to true.
        this.conversionOn = in.readByte() != 0x00;
    }
}
