/*
 * Compares Android Uri values by scheme, host, path, path prefix and query parameters, and
 * rebuilds a Uri without chosen parameters. Names skipped by the parameter comparison sit in one
 * static array, which is set through setIgnoredParametersForEquals and read by hasEqualParameters
 * and startsWith. Every binary search here relies on an array sorted with the same null-safe
 * comparator.
 */
package de.alrelix.util;

import android.net.Uri;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

public class UriUtils {
    /**
     * Puts null before every string, so arrays containing null can be sorted and searched.
     */
    private static final Comparator<String> NULL_SAFE_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a == null && b == null) {
                return 0;
            }
            if (a == null) {
                return -1;
            }
            if (b == null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static String[] ignoredParameters = new String[0];

    private static boolean hasEqualHostAndScheme(Uri uri1, Uri uri2) {
        if (Objects.equals(uri2.getHost(), uri1.getHost())
                && Objects.equals(uri2.getScheme(), uri1.getScheme())) {
            return true;
        }
        return false;
    }

    public static boolean hasEqualHostAndSchemeAndPath(Uri uri1, Uri uri2) {
        if (Objects.equals(uri2.getPath(), uri1.getPath())
                && hasEqualHostAndScheme(uri1, uri2)) {
            return true;
        }
        return false;
    }

    public static boolean hasEqualParameters(Uri uri1, Uri uri2) {
        TreeSet<String> set = new TreeSet<>();
        set.addAll(uri1.getQueryParameterNames());
        set.addAll(uri2.getQueryParameterNames());
        // Iterates the union of both name sets, so a parameter on one side only has its value
        // compared with null and fails unless ignored; x=1 versus x=1&y=2 gives false.
        for (String value : set) {
            if (Arrays.binarySearch(ignoredParameters, value, NULL_SAFE_COMPARATOR) < 0
                    && !Objects.equals(uri1.getQueryParameter(value), uri2.getQueryParameter(value))) {
                return false;
            }
        }
        return true;
    }

    public static Uri.Builder removeQueryParameters(Uri uri, String... paramaters) {
        // Sorts the caller's array in place, which the binary search below needs.
        Arrays.sort(paramaters, NULL_SAFE_COMPARATOR);
        Uri.Builder uriBuilder = uri.buildUpon()
                .clearQuery();
        for (String query : uri.getQueryParameterNames()) {
            if (Arrays.binarySearch(paramaters, query, NULL_SAFE_COMPARATOR) < 0) {
                // getQueryParameter returns only the first value, so a repeated name keeps one
                // value.
                uriBuilder.appendQueryParameter(query, uri.getQueryParameter(query));
            }
        }
        return uriBuilder;
    }

    public static void setIgnoredParametersForEquals(String... ignoredArray) {
        Arrays.sort(ignoredArray, NULL_SAFE_COMPARATOR);
        ignoredParameters = ignoredArray;
    }

    public static boolean startsWith(Uri fullUrl, Uri partUrl) {
        Iterator<String> path1 = fullUrl.getPathSegments().iterator();
        Iterator<String> path2 = partUrl.getPathSegments().iterator();
        while (path1.hasNext() && path2.hasNext()) {
            if (!path1.next().equals(path2.next())) {
                return false;
            }
        }
        // After the loop fullUrl must have at least as many segments: /a/b starts with /a, but /a
        // does not start with /a/b.
        return (path1.hasNext() || !path2.hasNext())
                && hasEqualHostAndScheme(fullUrl, partUrl)
                && hasEqualParameters(fullUrl, partUrl);
    }
}
