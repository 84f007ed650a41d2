package com.calvofen.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps on the device: the participant id the server gave at sign-in.
 */
public class CalvofenPreferences {
    private static final String ID = "id";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("calvofen", Context.MODE_PRIVATE);
    }

    public static String id() {
        return preferences.getString(ID, null);
    }

    public static void setId(String id) {
        preferences.edit().putString(ID, id).apply();
    }
}
