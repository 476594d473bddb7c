/*
 * Describes one country's shop settings: code, default language, top-level domain, currency
 * symbol, and lists of alternative languages and domains. When a list has more than one entry, its
 * getter returns the entry equal, ignoring case, to the device's default language, and the default
 * value otherwise. Single-entry lists always give the default.
 */
package de.alrelix.util;

import java.util.ArrayList;
import java.util.Locale;

public class Region {
    private String regionCode;
    private String languageCode;
    /**
     * Euro unless a constructor that takes a currency symbol overrides it.
     */
    private String currencySymbol = "€";
    private String topLevelDomain;
    private ArrayList<String> languages;
    private ArrayList<String> topLevelDomains;

    /**
     * Each list holds just the default value, so the getters return the defaults.
     */
    public Region(String regionCode, String languageCode, String topLevelDomain) {
        this.regionCode = regionCode;
        this.languageCode = languageCode;
        this.topLevelDomain = topLevelDomain;
        languages = new ArrayList<String>();
        topLevelDomains = new ArrayList<String>();
        languages.add(languageCode);
        topLevelDomains.add(topLevelDomain);
    }

    public Region(String regionCode, String languageCode, String topLevelDomain, String currencySymbol) {
        this(regionCode, languageCode, topLevelDomain);
        this.currencySymbol = currencySymbol;
    }

    /**
     * Stores the given lists in place of the single-entry ones; languageCode and topLevelDomain
     * stay the fallbacks.
     */
    public Region(String regionCode, String languageCode, String topLevelDomain, ArrayList<String> languageCodes, ArrayList<String> topLevelDomains) {
        this(regionCode, languageCode, topLevelDomain);
        this.languages = languageCodes;
        this.topLevelDomains = topLevelDomains;
    }

    public Region(String regionCode, String languageCode, String topLevelDomain, String currencySymbol, ArrayList<String> languageCodes, ArrayList<String> topLevelDomains) {
        this(regionCode, languageCode, topLevelDomain, languageCodes,topLevelDomains);
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getLanguageCode() {
        String returnLanguage = languageCode;
        // Belgium example: device language nl matches nl, while de matches nothing and the default
        // fr is returned.
        if (languages.size() > 1) {
            String defaultLanguage = Locale.getDefault().getLanguage();
            if(defaultLanguage != null){
                for (String language : languages) {
                    if (defaultLanguage.toLowerCase().equals(language.toLowerCase())) {
                        returnLanguage = language;
                        break;
                    }
                }
            }
        }
        return returnLanguage;
    }

    public String getTopLevelDomain() {
        String returnDomain = topLevelDomain;
        // Domains are compared with the device language, not its country, so language nl picks
        // domain nl.
        if (topLevelDomains.size() > 1) {
            String defaultLanguage = Locale.getDefault().getLanguage();
            if(defaultLanguage != null){
                for (String domain : topLevelDomains) {
                    if (defaultLanguage.toLowerCase().equals(domain.toLowerCase())) {
                        returnDomain = domain;
                        break;
                    }
                }
            }
        }
        return returnDomain;
    }
}
