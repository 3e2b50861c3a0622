/*
 * Carries a wallet snapshot between Android components as a Parcelable: balances, transfer limits
 * and charge, discount and timer texts, server timing, currency rates and a chat forward target.
 * Values go in through the setters and out through the getters. Across activity or process
 * boundaries they travel through writeToParcel and the Parcel constructor, which CREATOR calls.
 * Those two methods must handle the same fields in the same order and with the same types, since a
 * Parcel carries no field names; changing one without the other shifts every later read.
 */
package com.lantazo.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RingBitInfoDto implements Parcelable {

    /**
     * Leaves every field at its declared default: zero or false for primitives, null for strings
     * and the rate DTO, an empty rates list and an empty explore banner.
     */
    public RingBitInfoDto() {

    }

    public double getBalance() {
        return balance;
    }

    public String getChatForwardName() {
        return chatForwardName;
    }

    public int getChatForwardProfileType() {
        return chatForwardProfileType;
    }

    public long getChatForwardUtid() {
        return chatForwardUtid;
    }

    public BitWalletRateDto getDefaultCurrencyRateDto() {
        return defaultCurrencyRateDto;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public String getDiscountString() {
        return discountString;
    }

    public String getDiscountStringFooter() {
        return discountStringFooter;
    }

    public String getInformationMsg() {
        return informationMsg;
    }

    public double getMaturedBalance() {
        return maturedBalance;
    }

    public double getMinedCoin() {
        return minedCoin;
    }

    public double getMxTrnsfrAmnt() {
        return mxTrnsfrAmnt;
    }

    public String getPurchaseDisableString() {
        return purchaseDisableString;
    }

    /**
     * Returns the held list itself, so a caller that adds or removes rates changes this object's
     * list.
     */
    public ArrayList<BitWalletRateDto> getRates() {
        return rates;
    }

    public String getRingbitExploreBanner() {
        return ringbitExploreBanner;
    }

    public String getRingbitTransferMessage() {
        return ringbitTransferMessage;
    }

    public long getRingbitTransferTime() {
        return ringbitTransferTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTimerMsg() {
        return timerMsg;
    }

    public double getTransferCharge() {
        return transferCharge;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public boolean isPurchaseDisabled() {
        return purchaseDisabled;
    }

    public void setAgentClaimedBalance(double agentClaimedBalance) {
        this.agentClaimedBalance = agentClaimedBalance;
    }

    public void setAvailableBalance(double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setChatForwardName(String chatForwardName) {
        this.chatForwardName = chatForwardName;
    }

    public void setChatForwardProfileType(int chatForwardProfileType) {
        this.chatForwardProfileType = chatForwardProfileType;
    }

    public void setChatForwardUtid(long chatForwardUtid) {
        this.chatForwardUtid = chatForwardUtid;
    }

    public void setDefaultCurrencyRateDto(BitWalletRateDto defaultCurrencyRateDto) {
        this.defaultCurrencyRateDto = defaultCurrencyRateDto;
    }

    public void setDiscountPercentage(int discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setDiscountString(String discountString) {
        this.discountString = discountString;
    }

    public void setDiscountStringFooter(String discountStringFooter) {
        this.discountStringFooter = discountStringFooter;
    }

    public void setInformationMsg(String informationMsg) {
        this.informationMsg = informationMsg;
    }

    public void setMaturedBalance(double maturedBalance) {
        this.maturedBalance = maturedBalance;
    }

    public void setMinedCoin(double minedCoin) {
        this.minedCoin = minedCoin;
    }

    public void setMxTrnsfrAmnt(double mxTrnsfrAmnt) {
        this.mxTrnsfrAmnt = mxTrnsfrAmnt;
    }

    /**
     * Stores the given list as it is. A null here reaches writeTypedList, which writes a null list
     * marker that createTypedArrayList reads back as null.
     */
    public void setRates(ArrayList<BitWalletRateDto> rates) {
        this.rates = rates;
    }

    public void setRingbitExploreBanner(String ringbitExploreBanner) {
        this.ringbitExploreBanner = ringbitExploreBanner;
    }

    public void setRingbitTransferMessage(String ringbitTransferMessage) {
        this.ringbitTransferMessage = ringbitTransferMessage;
    }

    public void setRingbitTransferTime(long ringbitTransferTime) {
        this.ringbitTransferTime = ringbitTransferTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimerMsg(String timerMsg) {
        this.timerMsg = timerMsg;
    }

    public void setTransferCharge(double transferCharge) {
        this.transferCharge = transferCharge;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setUnConfirmedBalance(double unConfirmedBalance) {
        this.unConfirmedBalance = unConfirmedBalance;
    }

    /**
     * The order of these declarations has no effect on parceling; only the sequence in
     * writeToParcel and in the Parcel constructor matters.
     */
    private double balance;
    private double agentClaimedBalance;
    private double availableBalance;
    private double unConfirmedBalance;
    private int transferStatus;
    private int discountPercentage;
    private String discountString;
    private String discountStringFooter;
    private String timerMsg;
    private String ringbitTransferMessage;
    private String informationMsg;
    private long serverTime;
    private long ringbitTransferTime;
    private long startTime;
    private long chatForwardUtid;
    private String chatForwardName;
    private int chatForwardProfileType;
    /**
     * Starts empty, so getRates on a new object returns a list rather than null, though setRates
     * or unparceling a null list can replace it with null.
     */
    private ArrayList<BitWalletRateDto> rates = new ArrayList<>();
    private BitWalletRateDto defaultCurrencyRateDto;
    private double minedCoin;
    /**
     * Not written to the Parcel, so an unparceled copy keeps this empty default rather than the
     * sender's banner.
     */
    private String ringbitExploreBanner = "";
    private boolean purchaseDisabled;
    private String purchaseDisableString;
    private double maturedBalance;
    private double mxTrnsfrAmnt;
    private double transferCharge;

    /**
     * Returns 0 because none of the parceled fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor mirrors. transferStatus is
     * written near the end, after the balances, rates and flags, not next to the other ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.balance);
        dest.writeDouble(this.agentClaimedBalance);
        dest.writeDouble(this.availableBalance);
        dest.writeDouble(this.unConfirmedBalance);
        dest.writeInt(this.discountPercentage);
        dest.writeString(this.discountString);
        dest.writeString(this.discountStringFooter);
        dest.writeString(this.timerMsg);
        dest.writeString(this.ringbitTransferMessage);
        dest.writeString(this.informationMsg);
        dest.writeLong(this.serverTime);
        dest.writeLong(this.ringbitTransferTime);
        dest.writeLong(this.startTime);
        // The rates list goes as a typed list of BitWalletRateDto parcelables, and the default
        // rate goes as a single parcelable that may be null.
        dest.writeTypedList(this.rates);
        dest.writeParcelable(this.defaultCurrencyRateDto, flags);
        dest.writeDouble(this.minedCoin);
        // A boolean goes as one byte, 1 for true and 0 for false, matched by the != 0x00 test when
        // it is read back.
        dest.writeByte((byte) (this.purchaseDisabled ? 0x01 : 0x00));
        dest.writeString(this.purchaseDisableString);
        dest.writeDouble(this.mxTrnsfrAmnt);
        dest.writeDouble(this.maturedBalance);
        dest.writeDouble(this.transferCharge);
        dest.writeInt(this.transferStatus);
        dest.writeLong(this.chatForwardUtid);
        dest.writeString(this.chatForwardName);
        dest.writeInt(this.chatForwardProfileType);
    }


    /**
     * Rebuilds an object by reading the fields back in exactly the order writeToParcel wrote them.
     * Reading a double where an int was written would misalign every value after it.
     */
    protected RingBitInfoDto(Parcel in) {
        this.balance = in.readDouble();
        this.agentClaimedBalance = in.readDouble();
        this.availableBalance = in.readDouble();
        this.unConfirmedBalance = in.readDouble();
        this.discountPercentage = in.readInt();
        this.discountString = in.readString();
        this.discountStringFooter = in.readString();
        this.timerMsg = in.readString();
        this.ringbitTransferMessage = in.readString();
        this.informationMsg = in.readString();
        this.serverTime = in.readLong();
        this.ringbitTransferTime = in.readLong();
        this.startTime = in.readLong();
        // Needs BitWalletRateDto.CREATOR to rebuild each list element, and the class loader on the
        // next line to find that class for the single parcelable.
        this.rates = in.createTypedArrayList(BitWalletRateDto.CREATOR);
        this.defaultCurrencyRateDto = in.readParcelable(BitWalletRateDto.class.getClassLoader());
        this.minedCoin = in.readDouble();
        this.purchaseDisabled = in.readByte() != 0x00;
        this.purchaseDisableString = in.readString();
        this.mxTrnsfrAmnt = in.readDouble();
        this.maturedBalance = in.readDouble();
        this.transferCharge = in.readDouble();
        this.transferStatus = in.readInt();
        this.chatForwardUtid = in.readLong();
        this.chatForwardName = in.readString();
        this.chatForwardProfileType = in.readInt();
    }

    /**
     * Android uses this to create instances and arrays when it unpacks a Parcel, for example when
     * the object travels in an Intent or Bundle.
     */
    public static final Creator<RingBitInfoDto> CREATOR = new Creator<RingBitInfoDto>() {
        @Override
        public RingBitInfoDto createFromParcel(Parcel in) {
            return new RingBitInfoDto(in);
        }

        @Override
        public RingBitInfoDto[] newArray(int size) {
            return new RingBitInfoDto[size];
        }
    };
}
