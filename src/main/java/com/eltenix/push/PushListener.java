/*
 * Callers set it on PushClient through setPushListener, and it is read back from there.
 */
package com.eltenix.push;

/**
 * Is told the push token once registration has got one.
 */
public interface PushListener {
    void onRegisteredForPushNotifications(String token);
}
