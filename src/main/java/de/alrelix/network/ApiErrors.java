/*
 * Collects distinct problem messages found while validating a parsed response, and reports each
 * one once as an "Api Problem" event tagged with the base URL.
 */
package de.alrelix.network;

import de.alrelix.ui.main.MyApplication;

import java.util.HashSet;
import java.util.Set;

public class ApiErrors {
    final Set<String> problems = new HashSet<>();

    public void add(String problem) {
        problems.add(problem);
    }

    public void report(String baseUrl) {
        for (String problem : problems) {
            MyApplication.trackEvent("Api Problem", baseUrl, problem);
        }
    }
}
