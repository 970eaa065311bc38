package com.prilanor.fancykey.input;

/**
 * Check whether there is a word character before the end of the current word
 */
public class WordEndChecker {
    /**
     * True only if the second-to-last character is not space, CR, LF or listed punctuation. '-',
     * apostrophe and tab count as word characters. The last character is never examined; strings
     * shorter than 2 give false.
     */
    public static boolean hasWordCharBeforeEnd(String word) {

        boolean result = false;
        if (word.length() >= 2) {

            char char2NdToEnd = word.charAt(word.length() - 2);
            if (" \r\n".indexOf(char2NdToEnd) == -1) {

                if ("~`!@#$%^&*()_=+{[}]\\|;:\",<.>/?".indexOf(char2NdToEnd) == -1) {

                    result = true;

                } else {
                    result = false;
                }

            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;

    }
}
