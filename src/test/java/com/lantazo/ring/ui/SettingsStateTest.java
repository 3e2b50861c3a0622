/*
 * Runs SettingsState.getUserCountry under Robolectric with a shadowed TelephonyManager, while the
 * config qualifiers set the locale to French (Canada). Each test sets the SIM and network country
 * codes in lower case and expects an upper-case result.
 */
package com.lantazo.ring.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The user's country that sign-up and the wallet start from: SIM, then network, then locale (CDMA), else BD. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35, qualifiers = "fr-rCA")
public class SettingsStateTest {
    private Context context;
    private ShadowTelephonyManager phone;

    /**
     * Every test starts as a GSM phone, so the SIM and network codes are consulted. The CDMA test
     * switches the type itself.
     */
    @Before
    public void phone() {
        context = RuntimeEnvironment.getApplication();
        phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    @Test
    public void theSimCountryComesFirst() {
        phone.setSimCountryIso("gb");
        phone.setNetworkCountryIso("de");
        assertEquals("GB", SettingsState.getUserCountry(context));
    }

    @Test
    public void withoutATwoLetterSimCountryTheNetworkDecides() {
        // An empty SIM code is not two letters, so the network code "de" decides, upper-cased to
        // DE.
        phone.setSimCountryIso("");
        phone.setNetworkCountryIso("de");
        assertEquals("DE", SettingsState.getUserCountry(context));
    }

    @Test
    public void aCdmaPhoneTakesTheLocaleCountry() {
        // As a CDMA phone, the network code "de" is set yet ignored. The country comes from the
        // fr-rCA locale of the config, giving CA.
        phone.setSimCountryIso(null);
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        phone.setNetworkCountryIso("de");
        assertEquals("CA", SettingsState.getUserCountry(context));
    }

    @Test
    public void withNoCountryKnownItIsBangladesh() {
        // Neither code has two letters and the phone is GSM, so the result falls back to BD.
        phone.setSimCountryIso("");
        phone.setNetworkCountryIso("");
        assertEquals("BD", SettingsState.getUserCountry(context));
    }
}
