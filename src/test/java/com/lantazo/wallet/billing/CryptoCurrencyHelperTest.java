/*
 * Checks CryptoCurrencyHelper's money and amount formats while the default locale is temporarily
 * German. It also checks parseAndGetCryptoCurrencyBasicDto on single-coin JSON holding CoinName,
 * Symbol, SortOrder, an optional ImageUrl and a USD block with PRICE and optional 24-hour change
 * fields.
 */
package com.lantazo.wallet.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantazo.wallet.model.WalletCurrency;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/** The wallet's coin list parsing and its money formats (RingbitActivity, RingBitConvertActivity). */
public class CryptoCurrencyHelperTest {
    @Test
    public void moneyIsShownInUsDollarsWhateverTheDeviceLocale() {
        Locale before = Locale.getDefault();
        // German formatting would give 1.234,50, with a period for grouping and a comma for
        // decimals. The expected $1,234.50 shows that US format is used regardless of the default.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("$1,234.50", CryptoCurrencyHelper.getFormattedMoneyAmount(1234.5, 2, 5));
            // Here 1234.5678 with 2 digits becomes 1,234.57, so this format rounds rather than
            // cuts.
            assertEquals("1,234.57", CryptoCurrencyHelper.getFormattedAmount(1234.5678, 2));
        } finally {
            // Restored in finally, so a failing assertion cannot leave Germany as the default for
            // later tests in the same JVM.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aCoinWithoutChangeFieldsKeepsThemUnset() throws Exception {
        JSONObject coin = new JSONObject("{\"CoinName\":\"Bitcoin\",\"Symbol\":\"BTC\",\"SortOrder\":1,"
                + "\"ImageUrl\":\"/btc.png\",\"USD\":{\"PRICE\":42000.5}}");
        WalletCurrency c = CryptoCurrencyHelper.parseAndGetCryptoCurrencyBasicDto(coin, "http://img");
        assertEquals("http://img/btc.png", c.getImageUrl());
        assertEquals(42000.5, c.getPrice(), 0);
        // Without CHANGE24HOUR and CHANGEPCT24HOUR both flags stay false, so callers can tell "no
        // change given" from a zero change.
        assertFalse(c.isHasUpDownAmount());
        assertFalse(c.isHasUpDownPercentage());
    }

    @Test
    public void aZeroChangeIsStillAChangeReceived() throws Exception {
        JSONObject coin = new JSONObject("{\"CoinName\":\"Ether\",\"Symbol\":\"ETH\",\"SortOrder\":2,"
                + "\"USD\":{\"PRICE\":3000,\"CHANGE24HOUR\":0,\"CHANGEPCT24HOUR\":-1.5}}");
        WalletCurrency c = CryptoCurrencyHelper.parseAndGetCryptoCurrencyBasicDto(coin, "p");
        // The flag follows the key's presence, not its value, so CHANGE24HOUR of 0 still sets it.
        assertTrue(c.isHasUpDownAmount());
        assertEquals(-1.5, c.getUpDownPercentage(), 0);
    }

    @Test
    public void aCoinWithoutAUsdPriceIsDropped() throws Exception {
        JSONObject coin = new JSONObject("{\"CoinName\":\"X\",\"Symbol\":\"X\",\"SortOrder\":3,\"USD\":{}}");
        // A USD block without PRICE makes the parser return null instead of a coin.
        assertNull(CryptoCurrencyHelper.parseAndGetCryptoCurrencyBasicDto(coin, "p"));
    }
}
