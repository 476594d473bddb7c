/*
 * Holds process-wide settings as public static mutable fields with defaults. Other code can read
 * or overwrite them at runtime.
 */
package de.dordefen.android.utils;

import de.dordefen.android.data.Metadata;

import java.io.Serializable;

public class ValueConstants implements Serializable {

    public static Metadata METADATA_VALUE = null;
    public static String CLIENT_ID_VALUE = "ios-sdk";
    public static String API_KEY_VALUE = "";
    public static String API_SECRET_VALUE = "";
    public static String CAMPAIGN_TITLE_VALUE = "";
    public static String CAMPAIGN_SUBTITLE_VALUE = "";
    public static String ACCENT_COLOR_VALUE = "/";

}
