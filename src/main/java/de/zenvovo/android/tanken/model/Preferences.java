/*
 * Static access to the app's persistent settings. Everything is stored in one SecurePreferences
 * instance, created lazily from the application context of whichever Activity calls first and then
 * shared by every method. Each public getter or saver maps a fixed key and default onto a typed
 * helper for a string, int, long, or string array joined by "§". Favorite station ids are kept as
 * a serialized ArrayList<String> under one key, which the favorite methods read and rewrite in
 * full.
 */
package de.zenvovo.android.tanken.model;

import android.app.Activity;
import android.content.SharedPreferences;

import de.zenvovo.android.util.ObjectSerializer;
import de.zenvovo.android.util.SecurePreferences;

import java.util.ArrayList;

import org.apache.commons.lang3.text.StrTokenizer;

/**
 * Suppresses the warnings from casting the deserialized Object to ArrayList<String>.
 */
@SuppressWarnings("unchecked")
public class Preferences {

    /**
     * Two orderings of the same day names: index 0 is Sunday in the first and Monday in the
     * second, so a caller must pick the array that matches its own day numbering.
     */
    public static final String[] weekdaysMDM = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    public static final String[] weekdaysJAVA = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    public static boolean noa = false;
    public static boolean brandlogos = true;
    /**
     * Shared across all calls and Activities once set; each method creates it on first use if it
     * is still null.
     */
    private static SecurePreferences sSecurePreferences;


    /**
     * Returns -1 when no start view has been saved.
     */
    public static int getPreferenceStartView(Activity activity) {
        return getPreferenceInt(activity, "startview", -1);
    }

    public static void savePreferenceStartView(Activity activity, int selected) {
        savePreferenceInt(activity, "startview", selected);
    }

    public static String getPreferenceServer(Activity activity) {
        return getPreferenceString(activity, "server", "");
    }

    public static void savePreferenceServer(Activity activity, String server) {
        savePreferenceString(activity, "server", server);
    }

    /**
     * Stored as one "§"-joined string; see getPreferenceStringArray for how an unset key comes
     * back.
     */
    public static String[] getDisplayedMessageIds(Activity activity) {
        return getPreferenceStringArray(activity, "displayed_message_ids");
    }


    public static void saveDisplayedMessageIds(Activity activity, String[] ids) {
        savePreferenceStringArray(activity, "displayed_message_ids", ids);
    }


    public static String getSearchPreferencePetrol(Activity activity) {
        // Defaults to "E5" when no fuel type has been saved.
        return getPreferenceString(activity, "petrol", "E5");
    }

    public static void saveSearchPreferencePetrol(Activity activity, String petrol) {
        savePreferenceString(activity, "petrol", petrol);
    }

    public static String[] getSearchPreferenceBrands(Activity activity) {
        return getPreferenceStringArray(activity, "brands");
    }

    public static void saveSearchPreferenceBrands(Activity activity, String[] brands) {
        savePreferenceStringArray(activity, "brands", brands);
    }

    public static String getSearchPreferenceType(Activity activity) {
        // Defaults to "currentlocation"; the postcode below defaults to an empty string.
        return getPreferenceString(activity, "type", "currentlocation");
    }

    public static void saveSearchPreferenceType(Activity activity, String type) {
        savePreferenceString(activity, "type", type);
    }


    public static String getSearchPreferencePostcode(Activity activity) {
        return getPreferenceString(activity, "postcode", "");
    }

    public static void saveSearchPreferencePostcode(Activity activity, String postcode) {
        savePreferenceString(activity, "postcode", postcode);
    }

    /**
     * Defaults to 5 when nothing has been saved.
     */
    public static int getSearchPreferenceMaxDistance(Activity activity) {
        return getPreferenceInt(activity, "max_distance", 5);
    }

    public static void saveSearchPreferenceMaxDistance(Activity activity, int distance) {
        savePreferenceInt(activity, "max_distance", distance);
    }

    /**
     * Read-only here with a default of 20; no method in this class writes the "limit" key.
     */
    public static int getSearchPreferenceLimit(Activity activity) {
        return getPreferenceInt(activity, "limit", 20);
    }


    public static String getStationListSortType(Activity activity) {
        // Both sort-type getters default to "sortByPrice".
        return getPreferenceString(activity, "stationlistsorttype", "sortByPrice");
    }

    public static void saveStationListSortType(Activity activity,
                                               String sortType) {
        savePreferenceString(activity, "stationlistsorttype", sortType);
    }


    public static String getFavoritesSortType(Activity activity) {
        return getPreferenceString(activity, "favoritessorttype", "sortByPrice");
    }

    public static void saveFavoritesSortType(Activity activity,
                                             String sortType) {
        savePreferenceString(activity, "favoritessorttype", sortType);
    }


    public static long getActivityLeftTime(Activity activity) {
        // Returns 0 when no time has been saved.
        return getPreferenceLong(activity, "activitylefttime", 0);
    }

    public static void saveActivityLeftTime(Activity activity, long time) {
        savePreferenceLong(activity, "activitylefttime", time);
    }


    public static ArrayList<String> getPetrolStationFavorites(Activity activity) {

        ArrayList<String> al = new ArrayList<String>();

        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }

        try {
            // The default passed to getString is the serialized empty list, so an unset key yields
            // an empty list; if deserialization throws, the trace is printed and the empty list is
            // returned.
            al = (ArrayList<String>) ObjectSerializer
                    .deserialize(sSecurePreferences.getString(
                            "petrolstationfavorites",
                            ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return al;
    }


    /**
     * Adds the id if absent or removes it if present, then writes the whole list back. It returns
     * true only when the id was added and the write succeeded. Example: with ["12"] stored,
     * toggling "34" stores ["12","34"] and returns true; toggling "12" next stores ["34"] and
     * returns false.
     */
    public static boolean togglePetrolStationFavorite(Activity activity, String id) {

        boolean isFavorite = false;
        ArrayList<String> al = new ArrayList<String>();

        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }

        try {
            al = (ArrayList<String>) ObjectSerializer
                    .deserialize(sSecurePreferences.getString(
                            "petrolstationfavorites",
                            ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (al.contains(id)) {
            // With a String argument this is remove(Object), dropping the first equal entry rather
            // than an index.
            al.remove(id);
        } else {
            al.add(id);
            isFavorite = true;
        }

        SharedPreferences.Editor editor = sSecurePreferences.edit();
        try {
            editor.putString("petrolstationfavorites",
                    ObjectSerializer.serialize(al));
            editor.commit();
        } catch (Exception e) {
            // If serialize throws, putString is never reached, nothing is written, and the result
            // is false even when the id was added in memory.
            isFavorite = false;
        }

        return isFavorite;
    }


    /**
     * Reads the same serialized list as getPetrolStationFavorites and checks membership; a read
     * failure counts as not a favorite.
     */
    public static boolean getPetrolStationIsFavorites(Activity activity, String id) {

        boolean isFavorite = false;
        ArrayList<String> al = new ArrayList<String>();

        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }

        try {
            al = (ArrayList<String>) ObjectSerializer
                    .deserialize(sSecurePreferences.getString(
                            "petrolstationfavorites",
                            ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (al.contains(id)) {
            isFavorite = true;
        }

        return isFavorite;
    }


    /*
     * Auxiliary methods
     */

    private static String[] getPreferenceStringArray(Activity activity, String id) {
        String tokenizedString = getPreferenceString(activity, id, "");
        // Example: "a§b" splits into {"a","b"}. StrTokenizer drops empty tokens by default, so an
        // empty stored value would give an empty array; the check below returns {""} instead.
        StrTokenizer stringTokenizer = new StrTokenizer(tokenizedString, "§");
        String[] stringArray = stringTokenizer.getTokenArray();
        if (tokenizedString.equals("")) {
            stringArray = new String[]{""};
        }
        return stringArray;
    }


    private static void savePreferenceStringArray(Activity activity, String id, String[] stringArray) {
        // Puts "§" between elements with none at the end, so {"a","b"} becomes "a§b". An element
        // containing "§" would be split apart on reading, and both an empty array and {""} are
        // saved as "".
        String tokenizedString = "";
        for (int i = 0; i < stringArray.length; i++) {
            tokenizedString += stringArray[i];
            if (i < (stringArray.length - 1)) {
                tokenizedString += "§";
            }
        }
        savePreferenceString(activity, id, tokenizedString);
    }


    private static String getPreferenceString(Activity activity, String id, String defaultString) {
        // Every helper repeats the lazy creation so that any of them can be the first call.
        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }
        return sSecurePreferences.getString(id, defaultString);
    }


    private static void savePreferenceString(Activity activity, String id, String preference) {
        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }
        SharedPreferences.Editor editor = sSecurePreferences.edit();
        editor.putString(id, preference);
        editor.commit();
    }


    private static int getPreferenceInt(Activity activity, String id, int defaultInt) {
        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }
        return sSecurePreferences.getInt(id, defaultInt);
    }


    private static void savePreferenceInt(Activity activity, String id, int preference) {
        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }
        SharedPreferences.Editor editor = sSecurePreferences.edit();
        editor.putInt(id, preference);
        editor.commit();
    }


    /**
     * The int default is widened to long for getLong.
     */
    private static long getPreferenceLong(Activity activity, String id, int defaultLong) {
        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }
        return sSecurePreferences.getLong(id, defaultLong);
    }


    private static void savePreferenceLong(Activity activity, String id, long preference) {
        if (sSecurePreferences == null) {
            sSecurePreferences = new SecurePreferences(activity.getApplicationContext());
        }
        SharedPreferences.Editor editor = sSecurePreferences.edit();
        editor.putLong(id, preference);
        editor.commit();
    }
}
