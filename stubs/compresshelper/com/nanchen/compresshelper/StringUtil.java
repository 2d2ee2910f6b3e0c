/*
 * Stand-in for CompressHelper (com.nanchen.compresshelper.StringUtil): the one string check the app uses.
 */
package com.nanchen.compresshelper;

public class StringUtil {

    /**
     * true for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().isEmpty();
    }
}
