/*
 * Appends one pushReceived entry per call to a JSON array stored as one string in the DTDMetrics
 * preferences. Each call reads the whole array, adds the new entry at its end and writes the array
 * back.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltenix.push.data.metrics.PushReceived;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps metrics in shared preferences as a JSON array, e.g. [{"name":"pushReceived","_k":7}].
 */
public class MetricsSender {

    public static final String PREFS_NAME = "DTDMetrics";
    public static final String KEY_METRICS = "metrics";

    public static void saveMetricToStorage(Context context, PushReceived metric) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // A missing key starts from an empty array. A stored value that is not a JSON array
            // throws JSONException, which is only logged, so that metric is dropped and the stored
            // string is left as it was.
            JSONArray metrics = new JSONArray(prefs.getString(KEY_METRICS, "[]"));
            metrics.put(new JSONObject().put("name", PushReceived.NAME).put("_k", metric.messageId));
            // apply() updates the in-memory preferences at once, so the next call already reads
            // the longer array.
            prefs.edit().putString(KEY_METRICS, metrics.toString()).apply();
        } catch (JSONException e) {
            Log.w(MetricsSender.class.getName(), e.getMessage());
        }
    }
}
