/*
 * Static bridge between Unity scripts and Android. It checks and requests runtime permissions,
 * opens this app's settings page, shows alerts and toasts, and reports results back to Unity.
 * Every message goes through sendUnityMessage to a game object named AndroidBuddy, with a METHOD_
 * constant as the script method. Results of requests made here come back through MainActivity as
 * AndroidPermissionCallback, and alert outcomes come back as AlertCallback with "positive" or
 * "negative". Dialogs and toasts are posted to the activity's UI thread, so those calls need not
 * come from it.
 */
package com.peltavio.unity.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class UnityInterface {
    public static final String METHOD_PERMISSION_CALLBACK = "AndroidPermissionCallback";
    public static final String METHOD_ALERT_CALLBACK = "AlertCallback";
    public static final String METHOD_GCM_REGISTRATION_COMPLETE = "GCMRegistrationCallback";
    public static final String NOTIF_EXTRA_ICON_RESOURCE_NAME = "NENotifIconResouceName";
    public static final String NOTIF_EXTRA_SOUND_RESOURCE_NAME = "NENotifSoundResouceName";
    /**
     * Codes returned by getPermissionStatus: 0 for granted, 1 for denied with a rationale
     * suggested, and 2 for denied with no rationale suggested.
     */
    public static final int PERMISSION_RESPONSE_GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int PERMISSION_RESPONSE_PROVIDE_RATIONALE = 1;
    private static final int PERMISSION_RESPONSE_CAN_REQUEST = 2;

    /**
     * Returns the raw platform status, 0 for granted or -1 for denied, rather than the three codes
     * of getPermissionStatus.
     */
    public static int checkSelfPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }

    /**
     * Combines the platform status and the rationale flag into the three codes above. For example,
     * a denied permission whose rationale flag is true gives 1.
     */
    public static int getPermissionStatus(Activity activity, String permission) {
        int permissionStatus = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_RESPONSE_GRANTED;
        } else {
            // The rationale flag is false both before the first request and after the user has
            // chosen not to be asked again, so code 2 covers both cases.
            boolean shown = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            return shown ? PERMISSION_RESPONSE_PROVIDE_RATIONALE : PERMISSION_RESPONSE_CAN_REQUEST;
        }
    }

    /**
     * Opens the system details page for this app's package. NO_HISTORY and EXCLUDE_FROM_RECENTS
     * keep that screen out of the back stack and the recents list once the user leaves it.
     */
    @SuppressLint("WrongConstant")
    public static void gotoAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Uses request code 999, which is the code MainActivity.onRequestPermissionsResult checks
     * before forwarding results to Unity.
     */
    public static void requestPermission(Activity activity, String[] permissions) {
        Log.d(UnityInterface.class.getName(), "Starting permission request for " + Arrays.toString(permissions));
        ActivityCompat.requestPermissions(activity,permissions,999);
    }

    /**
     * The running scene needs a game object named AndroidBuddy with a script method whose name
     * matches method; that method receives data as its single string argument.
     */
    public static void sendUnityMessage(String method, String data) {
        UnityPlayer.UnitySendMessage("AndroidBuddy", method, data);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * title, message, pos_btn_label and neg_btn_label must all be present in jsonConfig, because
     * getString throws for a missing key. An empty label omits its button:
     * {"title":"T","message":"M","pos_btn_label":"OK","neg_btn_label":""} shows only an OK button.
     */
    public static void showAlert(final Activity activity, final String jsonConfig) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonConfig);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(jsonObject.getString("title")).setMessage(jsonObject.getString("message"));
                    if (jsonObject.getString("pos_btn_label") != null && !jsonObject.getString("pos_btn_label").isEmpty()) {
                        builder.setPositiveButton(jsonObject.getString("pos_btn_label"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendUnityMessage(UnityInterface.METHOD_ALERT_CALLBACK,"positive");
                                dialog.dismiss();
                            }
                        });
                    }
                    if (jsonObject.getString("neg_btn_label") != null && !jsonObject.getString("neg_btn_label").isEmpty()) {
                        builder.setNegativeButton(jsonObject.getString("neg_btn_label"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendUnityMessage(UnityInterface.METHOD_ALERT_CALLBACK,"negative");
                                dialog.dismiss();
                            }
                        });
                    }
                    // A back press or outside touch reports "negative", the same as the negative
                    // button, so Unity cannot tell the two apart.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            UnityInterface.sendUnityMessage(UnityInterface.METHOD_ALERT_CALLBACK,"negative");
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (JSONException ex) {
                    Log.d(getClass().getCanonicalName(), "Could not show rating dialog: " + ex.toString());
                }
            }
        });
    }

    /**
     * duration is passed directly to Toast.makeText, so callers pass Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(final Activity act, final String message, final int duration) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(act, message, duration).show();
            }
        });
    }
}
