/*
 * Stores the chosen language as a LanguageDTO in preferences under prefAppLanguage and applies it
 * to a Context's configuration and to the JVM default Locale. Language choices come from a string
 * array whose entries split on '=' into showable name, ISO name and sample text. onAttach and
 * onCreate read the saved language, falling back to the device locale, and reapply it. setLocale
 * always saves before applying, using createConfigurationContext on API 24 and above and updating
 * Resources in place below that; setLocaleUpdateServer also sends the ISO name through
 * RequestSender.
 */
package com.lantazo.utils.localization;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.dataModel.LanguageDTO;

import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleHelper {


    private static LanguageDTO getSavedLanguage(Context context, LanguageDTO defaultLanguage) {

        return PrefsManager.getAppLanguage(context, "prefAppLanguage", defaultLanguage);
    }


    private static void saveLanguage(Context context, LanguageDTO language) {
        PrefsManager.putAppLanguage(context, "prefAppLanguage", language);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationContext(Context context, LanguageDTO languageDTO) {
        // Only a language code is used, so "en" gives a Locale without a country; setDefault also
        // changes what getDefaultLanguage returns afterwards.
        Locale locale = new Locale(languageDTO.getIsoName());
        Locale.setDefault(locale);
        // The configuration read from the current resources is edited and a new Context built from
        // it is returned; the locale only shows where that returned Context is used.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language flips the layout.
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateLocaleLegacy(Context context, LanguageDTO languageDTO) {
        Locale locale = new Locale(languageDTO.getIsoName());
        Locale.setDefault(locale);
        // Below API 24 the Resources configuration is updated in place, so the same context is
        // returned with the new locale.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;

    }

    // Each entry of the language array has the form "showable name=iso name=sample text"
    public static LanguageDTO getBengaliLanguage(Context context) {
        String[] languageWithSampleText = context.getResources().getStringArray(R.array.supportedLanguageWithSampleTextAndShortCode);
        // Entry index 1 is used; an entry "Name = xx = Hi" splits into three parts, each trimmed,
        // and fewer than three parts throw ArrayIndexOutOfBoundsException.
        String[] para = languageWithSampleText[1].split("=");
        String showableName = para[0].trim();
        String isoName = para[1].trim();
        String stringHello = para[2].trim();
        return new LanguageDTO(showableName, isoName, stringHello);
    }

    public static LanguageDTO getDefaultLanguage() {
        // Built from the current default Locale, which may already have been set by this class;
        // the sample text is fixed.
        return new LanguageDTO(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getLanguage(), "Hello");

    }

    public static LanguageDTO getEnglishLanguage(Context context) {
        String[] languageWithSampleText = context.getResources().getStringArray(R.array.supportedLanguageWithSampleTextAndShortCode);
        // Same parsing as getBengaliLanguage but from entry index 0.
        String[] para = languageWithSampleText[0].split("=");
        String showableName = para[0].trim();
        String dbName = para[1].trim();
        String stringHello = para[2].trim();
        return new LanguageDTO(showableName, dbName, stringHello);
    }

    public static LanguageDTO getLanguage(Context context) {
        return getSavedLanguage(context, getDefaultLanguage());
    }

    public static ArrayList<LanguageDTO> getLanguageList(Context context) {
        String[] languageWithSampleText = context.getResources().getStringArray(R.array.supportedLanguageWithSampleTextAndShortCode);
        ArrayList<LanguageDTO> languageDTOS = new ArrayList<>();
        // Keeps the array order, so list positions match the entries of the resource array.
        for (int i = 0; i < languageWithSampleText.length; i++) {
            String[] para = languageWithSampleText[i].split("=");
            String showableName = para[0].trim();
            String dbName = para[1].trim();
            String stringHello = para[2].trim();
            languageDTOS.add(new LanguageDTO(showableName, dbName, stringHello));
        }
        ShareHelper.debugLog("getLanguageList", "languageDTOS " + languageDTOS.size());

        return languageDTOS;
    }


    public static Context onAttach(Context context) {

        LanguageDTO languageDTO = getSavedLanguage(context, getDefaultLanguage());

        ShareHelper.errorLog("LocaleHelper", languageDTO.toString());
        // The returned Context is the one the caller should attach, since on API 24 and above it
        // carries the locale.
        return setLocale(context, languageDTO);
    }

    public static void onCreate(Context context) {

        LanguageDTO languageDTO = getSavedLanguage(context, getDefaultLanguage());
        ShareHelper.errorLog("LocaleHelper", languageDTO.toString());

        // The returned Context is discarded, so on API 24 and above this call only updates the
        // saved preference and the default Locale.
        setLocale(context, languageDTO);
    }

    public static Context setLocale(Context context, LanguageDTO languageDTO) {
        saveLanguage(context, languageDTO);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return createConfigurationContext(context, languageDTO);
        } else {
            return updateLocaleLegacy(context, languageDTO);
        }
    }

    public static void setLocaleUpdateServer(Context context, LanguageDTO languageDTO) {
        setLocale(context, languageDTO);
        sendServerCurrentLanguage(languageDTO);
    }

    public static void sendServerCurrentLanguage(Context context) {
        // Sends the saved language, or the device language when none is saved.
        RequestSender.languageSetupRequest(getLanguage(context).getIsoName());
    }

    public static void sendServerCurrentLanguage(LanguageDTO languageDTO) {
        // A null language sends nothing.
        if (languageDTO != null) {
            RequestSender.languageSetupRequest(languageDTO.getIsoName());
        }
    }
}
