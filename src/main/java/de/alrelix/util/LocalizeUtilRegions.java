/*
 * Holds the fixed table of thirteen supported regions and looks one up by country code. Each call
 * to getAllRegions builds new Region objects. getRegionWithRegionCode scans them in list order and
 * returns the first case-insensitive match, or null.
 */
package de.alrelix.util;

import java.util.ArrayList;

public class LocalizeUtilRegions {

    public static Region getRegionWithRegionCode(String regionCode) {
        Region returnValue = null;
        ArrayList<Region> regions = getAllRegions();
        for (Region region : regions) {
            // Lower-casing both sides lets an upper-case locale country such as AT match at; a
            // null code throws NullPointerException.
            if (region.getRegionCode().toLowerCase().equals(regionCode.toLowerCase())) {
                returnValue = region;
                break;
            }
        }
        return returnValue;
    }

    /**
     * A fresh list each time means changes to a returned Region never reach later lookups.
     */
    public static ArrayList<Region> getAllRegions() {
        ArrayList<Region> regions = new ArrayList<Region>();
        regions.add(getAustria());
        regions.add(getGermany());
        regions.add(getBelgium());
        regions.add(getDenmark());
        regions.add(getLuxembourg());
        regions.add(getNetherlands());
        regions.add(getSwitzerland());
        regions.add(getFrance());
        regions.add(getSweden());
        regions.add(getSpain());
        regions.add(getItaly());
        regions.add(getGreatBritian());
        regions.add(getIreland());
        return regions;
    }

    /**
     * The arguments are region code, default language, top-level domain and, optionally, a
     * currency symbol, which otherwise stays euro.
     */
    public static Region getAustria() {
        return new Region("at", "de","de");
    }

    /**
     * Only Belgium has alternatives: French or Dutch, for both language and domain, chosen by the
     * device language, with French as the default.
     */
    public static Region getBelgium() {
        ArrayList<String> languageCodes = new ArrayList<String>();
        languageCodes.add("fr");
        languageCodes.add("nl");
        ArrayList<String> topLevelDomains = new ArrayList<String>();
        topLevelDomains.add("fr");
        topLevelDomains.add("nl");
        return new Region("be", "fr","fr",languageCodes,topLevelDomains);
    }

    public static Region getDenmark() {
        return new Region("dk", "da","dk","kr");
    }

    public static Region getFrance() {

        return new Region("fr", "fr","fr");
    }

    public static Region getGermany() {
        return new Region("de", "de","de");
    }

    /**
     * Uses a multi-label domain and a pound currency symbol.
     */
    public static Region getGreatBritian() {
        return new Region("gb", "en","co.uk","£");
    }

    public static Region getIreland() {
        return new Region("ie", "en","ie");
    }

    public static Region getItaly() {
        return new Region("it", "it","it");
    }

    public static Region getLuxembourg() {
        return new Region("lu", "de","de");
    }

    public static Region getNetherlands() {
        return new Region("nl", "nl","nl");
    }

    public static Region getSpain() {
        return new Region("es", "es","es");
    }

    public static Region getSweden() {
        return new Region("se", "sv","se","kr");
    }

    public static Region getSwitzerland() {
        return new Region("ch", "de","de");
    }
}
