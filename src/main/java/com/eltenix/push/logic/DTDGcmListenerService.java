/*
 * Receives GCM push messages. Each message carrying a "_k" value is recorded as a received-push
 * metric and then shown as a notification. Messages without that key are dropped silently.
 */
package com.eltenix.push.logic;

import android.os.Bundle;

import com.eltenix.push.data.metrics.PushReceived;
import com.eltenix.push.utils.MetricsSender;
import com.eltenix.push.utils.NotificationMaker;
import com.google.android.gms.gcm.GcmListenerService;

public class DTDGcmListenerService extends GcmListenerService {

    private static final String TAG = "DTDGcmListenerService";
    private static final int NOTIFICATION_ID = 0;

    private void sendNotification(Bundle data) {
        new NotificationMaker().execute(this, data);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if(data.containsKey("_k")) {
            // The "_k" value must parse as a decimal integer; otherwise parseInt throws, and
            // neither the metric nor the notification is produced.
            PushReceived receivedMetric = new PushReceived(Integer.parseInt(data.getString("_k")));
            MetricsSender.saveMetricToStorage(this, receivedMetric);
            sendNotification(data);
        }
    }
}
