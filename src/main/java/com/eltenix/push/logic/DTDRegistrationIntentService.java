/*
 * Obtains a push token on the IntentService worker thread and hands it to the registered push
 * listener and then to storage. The sender id is looked up first as a string resource named
 * gcm_defaultSenderId. When that resource is absent, it comes from the PUSH_SENDER_ID entry in the
 * application's manifest meta-data. The "sentTokenToServer" default preference is set to true
 * after a token is obtained and to false after any exception or error. A local
 * "registrationComplete" broadcast follows every attempt.
 */
package com.eltenix.push.logic;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.eltenix.push.PushClient;
import com.eltenix.push.PushListener;
import com.eltenix.push.utils.PushStorageUtils;
import com.google.android.gms.iid.InstanceID;

public class DTDRegistrationIntentService extends IntentService {

    private static final String TAG = "DTDRegistrationIntentService";
    /**
     * The listener is looked up at call time. When none has been set, the token is not forwarded
     * here, but it still reaches storage in the next step.
     */
    private void sendRegistrationToListener(final String token) {
        PushListener listener = PushClient.getInstance(this).getPushListener();
        if (listener != null) {
            listener.onRegisteredForPushNotifications(token);
        }
    }

    /**
     * Passes the token to PushStorageUtils.storeRegistrationId; this method itself makes no
     * network call.
     */
    private void sendRegistrationToServer(String token) {
        PushStorageUtils.storeRegistrationId(this, token);
    }

    public DTDRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String pkgName = getPackageName();
            String senderId = null;
            Resources resources = getPackageManager().getResourcesForApplication(pkgName);
            InstanceID instanceID = InstanceID.getInstance(this);
            // getIdentifier returns 0 when no such string resource exists, which switches to the
            // manifest meta-data fallback.
            int id = resources.getIdentifier("gcm_defaultSenderId", "string", pkgName);
            if (id != 0) {
                senderId = getString(id);
            } else {
                // Failures while reading meta-data are caught here, so the outer catch does not
                // mark the attempt as failed; senderId simply stays null.
                try {
                    PackageManager pm = getPackageManager();
                    if (pm != null) {
                        ApplicationInfo ai = pm.getApplicationInfo(
                                getPackageName(), PackageManager.GET_META_DATA);
                        if (ai != null) {
                            Bundle aBundle = ai.metaData;
                            if (aBundle != null) {
                                if (aBundle.containsKey("PUSH_SENDER_ID")) {
                                    senderId = aBundle.getString("PUSH_SENDER_ID");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no sender id from either source, no token is requested and sentTokenToServer
            // keeps whatever value it had before.
            if(senderId != null) {
                // getToken blocks on network work, which is why it runs inside onHandleIntent on
                // the worker thread rather than on the main thread.
                String token = instanceID.getToken(senderId, "GCM", null);
                sendRegistrationToListener(token);
                sendRegistrationToServer(token);
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }

        } catch (Exception e) {
            // Any exception from the resource lookup or the token request marks the attempt as not
            // sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        } catch (Error e) {
            e.printStackTrace();
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Sent on every path, including failures and a missing sender id, so receivers must read
        // sentTokenToServer to learn the outcome.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
