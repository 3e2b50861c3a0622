/*
 * Groups the user's cash wallet, coin balance, a conversion minimum and a list of rates with a
 * default, and is passed between components as a Parcelable. Only coinConversionMinVal,
 * countValue, rates and defaultRate go through the parcel, written and read back in that order.
 * cashWallet and walletInfo are therefore null on a copy rebuilt from a parcel.
 */
package com.lantazo.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyCoinInfo implements Parcelable {
    private CashWalletInfo cashWallet;
    private CoinBalance walletInfo;
    private long coinConversionMinVal;

    public MyCoinInfo() {

    }

    public CashWalletInfo getCashWallet() {
        return cashWallet;
    }

    public CoinBalance getWalletInfo() {
        return walletInfo;
    }

    public void setCashWallet(CashWalletInfo cashWallet) {
        this.cashWallet = cashWallet;
    }

    public void setWalletInfo(CoinBalance walletInfo) {
        this.walletInfo = walletInfo;
    }

    public void setmCoinConversionMinVal(long mCoinConversionMinVal) {
        this.coinConversionMinVal = mCoinConversionMinVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.coinConversionMinVal);
        dest.writeInt(countValue);
        // rates is written as a typed list and rebuilt with BitWalletRateDto.CREATOR, and
        // defaultRate goes as a nested Parcelable that may be null.
        dest.writeTypedList(rates);
        dest.writeParcelable(defaultRate, flags);

    }


    protected MyCoinInfo(Parcel in) {
        this.coinConversionMinVal = in.readLong();
        countValue = in.readInt();
        rates = in.createTypedArrayList(BitWalletRateDto.CREATOR);
        // The BitWalletRateDto class loader lets the parcel find the nested type's CREATOR.
        defaultRate = in.readParcelable(BitWalletRateDto.class.getClassLoader());

    }

    public static final Creator<MyCoinInfo> CREATOR = new Creator<MyCoinInfo>() {
        @Override
        public MyCoinInfo createFromParcel(Parcel in) {
            return new MyCoinInfo(in);
        }

        @Override
        public MyCoinInfo[] newArray(int size) {
            return new MyCoinInfo[size];
        }
    };
    private List<BitWalletRateDto> rates;
    private int countValue;
    private BitWalletRateDto defaultRate;

}
