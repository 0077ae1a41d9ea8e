/*
 * Wraps one private SharedPreferences file behind static getters and setters keyed by
 * caller-supplied strings. Scalars are stored directly, objects are stored as JSON strings written
 * by Gson, and string arrays are spread over a "_size" key plus one key per index. When a key is
 * absent, getters fall back to fixed values: true for booleans, -1 for ints, and null for strings
 * and for JSON objects. clearAll removes a fixed set of per-user keys, using getStringArray to
 * learn how many indexed array keys exist before deleting them.
 */
package com.velranor.velranor.application;

import android.content.Context;
import android.content.SharedPreferences;

import app.parking.json.WidgetUtils;
import app.charging.model.BillInfo;
import app.charging.model.UserProfile;
import app.charging.model.Vehicle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class AppPreferences {

    /**
     * Returns true both when the key is missing and as the getBoolean fallback, so an unset flag
     * reads as enabled and callers cannot tell it apart from a stored true.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(), Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, true);
        } else {
            return true;
        }
    }

    /**
     * Reads the JSON array that putObject wrote and rebuilds it as List<Vehicle>; the anonymous
     * TypeToken subclass keeps the element type that erasure would otherwise drop. A missing key
     * yields "", which Gson turns into null rather than an empty list.
     */
    public static List<Vehicle> getVehicleList(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String vehicleInfo = prefs.getString(key, "");
        Type type = new TypeToken<List<Vehicle>>() {
        }.getType();
        return gson.fromJson(vehicleInfo, type);
    }

    /**
     * Same JSON round trip as getVehicleList, but for a single Vehicle; an absent key gives null.
     */
    public static Vehicle getVehicle(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String vehicleInfo = prefs.getString(key, "");
        Type type = new TypeToken<Vehicle>() {
        }.getType();
        return gson.fromJson(vehicleInfo, type);
    }

    public static String getApiKey() {
        return "YOUR_API_KEY";
    }

    /**
     * Decodes a JSON object written by putObject into a String-to-String map; an absent key gives
     * null, not an empty map.
     */
    public static HashMap<String, String> getStringMap(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String hashMapString = prefs.getString(key, "");
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        return gson.fromJson(hashMapString, type);
    }

    /**
     * -1 is both the missing-key result and the fallback, so a stored -1 cannot be told apart from
     * an unset key.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getInt(key, -1);
        } else {
            return -1;
        }
    }

    /**
     * JSON round trip for BillInfo, read the same way as getVehicle; an absent key gives null.
     */
    public static BillInfo getBillInfo(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonText = prefs.getString(key, "");
        Type type = new TypeToken<BillInfo>() {
        }.getType();
        return gson.fromJson(jsonText, type);
    }

    /**
     * Every accessor opens the file under this name with MODE_PRIVATE, so all keys from every
     * caller share one namespace.
     */
    public static String getPreferencesName() {
        return "com.velranor.velranor_preferences";
    }

    /**
     * Reads the layout that putStringArray writes, where key_size holds the length and key_0 up to
     * key_(n-1) hold the items. For key "k" with k_size=2, it reads k_0 and k_1. A missing size
     * gives a zero-length array, never null, and a missing item slot stays null.
     */
    public static String[] getStringArray(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        int size = prefs.getInt(key + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString(key + "_" + i, null);
        return array;
    }

    /**
     * Unlike getInt and getBoolean, absence yields null, while a stored value is returned as it
     * is.
     */
    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getString(key, "");
        } else {
            return null;
        }
    }

    /**
     * JSON round trip for UserProfile, read the same way as getVehicle; an absent key gives null.
     */
    public static UserProfile getUserProfile(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonText = prefs.getString(key, "");
        Type type = new TypeToken<UserProfile>() {
        }.getType();
        return gson.fromJson(jsonText, type);
    }

    /**
     * Every key goes through WidgetUtils.appendUserId, so only the current user's entries are
     * removed. Array keys are found by reading their length first and then deleting key_size and
     * each key_index. getStringArray always returns an array, so an empty one simply skips those
     * deletes.
     */
    public static void clearAll(Context context) {
        AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_ca"));
        AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_cp"));
        AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_carinfo"));
        AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_car_default"));
        // The array is read before its size key is removed; in the reverse order the length would
        // read as 0 and the indexed entries would be left behind.
        String[] carIds = AppPreferences.getStringArray(context, WidgetUtils.appendUserId("key_prefs_car_id"));
        if (carIds != null && carIds.length > 0) {
            AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_car_id") + "_size");
            for (int j = 0; j < carIds.length; j++) {
                AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_car_id") + "_" + j);
            }
        }
        String[] carNames = AppPreferences.getStringArray(context, WidgetUtils.appendUserId("key_prefs_car_name"));
        if (carNames != null && carNames.length > 0) {
            AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_car_name") + "_size");
            for (int j = 0; j < carNames.length; j++) {
                AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_car_name") + "_" + j);
            }
        }
        AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_ct"));
        AppPreferences.remove(context, WidgetUtils.appendUserId("key_prefs_get_cdata"));
    }

    /**
     * The contains check skips opening an editor when nothing is stored; apply persists the
     * removal in the background.
     */
    public static void remove(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            prefs.edit().remove(key).apply();
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Gson serializes the object to a JSON string, which is the form the JSON getters expect.
     * apply updates memory at once and writes to disk in the background.
     */
    public static void putObject(Context context, String key, Object object) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        prefs.putString(key, json);
        prefs.apply();
    }

    /**
     * The size and all items go through one editor, and commit writes synchronously, so the
     * returned boolean reports whether the data reached storage. Writing a shorter array leaves
     * higher-index keys from an earlier longer one in place; reads ignore them because they stop
     * at _size.
     */
    public static boolean putStringArray(Context context, String key, String[] array) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE).edit();
        prefs.putInt(key + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            prefs.putString(key + "_" + i, array[i]);
        return prefs.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.getPreferencesName(),
                Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }
}
