/*
 * Builds and posts one notification from a push message's extras. On API 26 and later it first
 * makes sure the "push" channel exists. It then wraps the app's launch intent in a PendingIntent
 * and posts the notification under a fixed id.
 */
package com.eltenix.push.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a push message as a notification with its "title" and "message", opening the app when
 * tapped.
 */
public class NotificationMaker {

    private static final String CHANNEL_ID = "push";
    private static final int NOTIFICATION_ID = 0;

    public void execute(Context context, Bundle data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The launch intent is the one the package manager resolves for this app, so a tap opens
        // the app's launcher activity.
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
        // The id is always 0, so each new push replaces the previous notification rather than
        // stacking; PushTest therefore finds only the last one. A missing "title" or "message"
        // extra leaves that text null. setAutoCancel removes the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("message"))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build());
    }
}
