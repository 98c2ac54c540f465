// Stand-in for the Unity engine's player: a message sent to a Unity object is logged, one line each.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        // Only logs; Unity calls the named object's method.
        Log.i("UnityPlayer", object + "." + method + ": " + message);
    }
}
