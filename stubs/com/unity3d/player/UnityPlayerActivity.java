// Stand-in for the Unity engine's entry activity: a plain Activity that logs that Unity started.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only logs; Unity's activity also creates its player view.
        Log.i("UnityPlayer", "Unity started");
    }
}
