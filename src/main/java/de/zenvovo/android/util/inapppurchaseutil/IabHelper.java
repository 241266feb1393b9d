/*
 * Turns a billing response code into readable text by using the code as an index into a fixed
 * table; codes without an entry get the same text as code 2.
 */
package de.zenvovo.android.util.inapppurchaseutil;

/**
 * Billing helper; only the description of the response codes is used.
 */
public class IabHelper {

    private static final String[] sResponseDescriptions = {
            "OK",
            "User Canceled",
            "Unknown",
            "Billing Unavailable",
            "Item unavailable",
            "Developer Error",
            "Error",
            "Item Already Owned",
            "Item not owned"
    };

    /**
     * Returns the description of a billing response code, "Unknown" for a code outside 0 to 8.
     */
    public static String getResponseDesc(int code) {
        // The table has 9 entries, so code 9 equals its length and is rejected here, as -1 is,
        // instead of causing an ArrayIndexOutOfBoundsException.
        if (code < 0 || code >= sResponseDescriptions.length) {
            return "Unknown";
        }
        return sResponseDescriptions[code];
    }
}
