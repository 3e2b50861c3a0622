package com.lantazo.wallet.coinsale.model;

import java.io.Serializable;

/**
 * The user's coin balances from the wallet info reply: gift coins, own (available) coins, and the
 * least gift coin amount that may be converted. Travels between screens as an Intent extra.
 */
public class UserWalletInfo implements Serializable {
    private final long giftCoins;
    private final long availableCoins;
    private final long giftCoinConversionMinValue;

    public UserWalletInfo(long giftCoins, long availableCoins, long giftCoinConversionMinValue) {
        this.giftCoins = giftCoins;
        this.availableCoins = availableCoins;
        this.giftCoinConversionMinValue = giftCoinConversionMinValue;
    }

    public long getGiftCoins() {
        return giftCoins;
    }

    public long getAvailableCoins() {
        return availableCoins;
    }

    public long getGiftCoinConversionMinValue() {
        return giftCoinConversionMinValue;
    }
}
