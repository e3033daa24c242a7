/*
 * Static helpers around the private SharedPreferences file "preference", which holds a first-start
 * flag and the last main download date as a string. Each call reopens the file from the passed
 * Context, so no state is kept in this class.
 */
package ru.lorrolix.apptractor.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {
    public static final String TAG = SPManager.class.getSimpleName();
    private static final String preferenceFile = "preference";
    private static final String firstStartKey = "isFirstStartKey";
    private static final String lastDownloadDate = "lastDownloadDateKey";

    public static void clearAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously and removes both keys, so isFirstStart then returns true
        // again and getLastMainDownloadDate returns an empty string.
        editor.clear().commit();
    }

    public static void setNotFirstStart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(firstStartKey, false);
        editor.apply();
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        // Defaults to true when the key was never written, so a fresh install or a cleared file
        // counts as a first start until setNotFirstStart runs.
        return sharedPreferences.getBoolean(firstStartKey, true);
    }

    public static void setLastMainDownloadDate(Context context, String date) {
        //simple save string to sharedPreference
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(lastDownloadDate, date);
        editor.apply();
    }

    public static String getLastMainDownloadDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when nothing was saved, so callers can test
        // isEmpty to spot the first download.
        return sharedPreferences.getString(lastDownloadDate, "");
    }
}
