/*
 * Writes the token under registrationId in the DTDPushStorage preferences, replacing any earlier
 * token. apply() updates memory at once and saves to disk in the background.
 */
package com.eltenix.push.utils;

import android.content.Context;

/**
 * Keeps the push registration token in the app's shared preferences.
 */
public class PushStorageUtils {

    public static final String PREFS_NAME = "DTDPushStorage";
    public static final String KEY_REGISTRATION_ID = "registrationId";

    public static void storeRegistrationId(Context context, String token) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_REGISTRATION_ID, token).apply();
    }
}
