/*
 * Keeps one PushClient per process, made on the first getInstance call under the class lock and
 * then returned to every later caller. Its listener stays null until setPushListener is called, so
 * any code reading getPushListener must allow for null.
 */
package com.eltenix.push;

import android.content.Context;

/**
 * The push client of this process; it holds the listener that registration hands the token to.
 */
public class PushClient {

    private static PushClient instance;
    private PushListener pushListener;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public PushListener getPushListener() {
        return pushListener;
    }

    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }
}
