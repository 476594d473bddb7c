// Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (AdWords conversion
// tracking SDK): keeps each report in a list instead of sending a ping.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {

    public static class Report {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean isRepeatable;

        Report(String conversionId, String label, String value, boolean isRepeatable) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.isRepeatable = isRepeatable;
        }
    }

    /** Every report so far, oldest first. */
    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<>());

    /**
     * The context argument is ignored here. The call only appends a Report, so nothing is reported
     * anywhere.
     */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        reports.add(new Report(conversionId, label, value, isRepeatable));
    }
}
