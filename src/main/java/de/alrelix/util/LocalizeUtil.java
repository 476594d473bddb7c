/*
 * Derives the currency symbol, shop base URL and language from the Region that matches the default
 * locale's country, and falls back to fixed defaults when no region matches. setLanguage then
 * applies that language to the app's resources and to the JVM default locale.
 */
package de.alrelix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocalizeUtil {

    public static String getCurrencySymbol() {
        String currencySymbol = "€";
        String region_code = Locale.getDefault().getCountry();
        // An empty country code matches no region, so the default stays.
        if (region_code != null) {
            Region region = LocalizeUtilRegions.getRegionWithRegionCode(region_code);
            if (region != null) {
                currencySymbol = region.getCurrencySymbol();
            }
        }
        return currencySymbol;
    }

    public static String getBaseUrl() {
        String baseUrl = "https://en.shop.example";
        String region_code = Locale.getDefault().getCountry();
        if (region_code != null) {
            Region region = LocalizeUtilRegions.getRegionWithRegionCode(region_code);
            if (region != null) {
                // The host is built from the region's top-level domain, for example co.uk for
                // region gb.
                baseUrl = "https://www.shop."+region.getTopLevelDomain()+".example";
            }
        }
        return baseUrl;
    }

    public static String getLanguageCode() {
        String languageCode = "en";
        String region_code = Locale.getDefault().getCountry();
        if (region_code != null) {
            Region region = LocalizeUtilRegions.getRegionWithRegionCode(region_code);
            if (region != null) {
                languageCode = region.getLanguageCode();
            }
        }
        return languageCode;
    }

    public static void setLanguage(Context context) {
        String languageCode = getLanguageCode();
        // Keeps the current country, so language de for country AT yields locale de_AT.
        Locale locale = new Locale(languageCode, Locale.getDefault().getCountry());
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        resources.updateConfiguration(configuration, metrics);
        // Updating the default as well means later Region language lookups see the chosen
        // language.
        Locale.setDefault(locale);
    }
}
