/*
 * Drives UnityInterface's static helpers against a running MainActivity. It covers permission
 * requests and their status codes, opening the app's settings page, alert dialogs that report the
 * answer to Unity through AlertCallback, and toasts. Storage is granted before each test, so
 * startup shows no permission dialog and the latest dialog or permission request is always the one
 * the test made.
 */
package com.peltavio.unity.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityInterfaceTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private MainActivity activity;

    @Before
    public void startWithStorageGranted() {
        // Without this grant, MainActivity's own "Permission required" dialog and its code 1
        // request would be what the test reads back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog showAlert(String posLabel, String negLabel) {
        // Builds the JSON config by joining strings, so a label containing a quote would break it.
        // The keys read are title, message, pos_btn_label and neg_btn_label.
        UnityInterface.showAlert(activity, "{\"title\":\"Rate\",\"message\":\"Like it?\",\"pos_btn_label\":\""
                + posLabel + "\",\"neg_btn_label\":\"" + negLabel + "\"}");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void requestPermissionAsksWith999() {
        UnityInterface.requestPermission(activity, new String[] {CAMERA});
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 999 is the code whose results the activity forwards to Unity, as MainActivityTest shows,
        // so the answer to this request reaches Unity.
        assertEquals(999, request.requestCode);
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
    }

    @Test
    public void permissionStatusIsCanRequestThenRationaleThenGranted() {
        assertEquals(PackageManager.PERMISSION_DENIED, UnityInterface.checkSelfPermission(activity, CAMERA));
        // The status codes traced here: 2 when the permission is denied and no rationale is due, 1
        // when a rationale should be shown, and 0 once it is granted.
        assertEquals(2, UnityInterface.getPermissionStatus(activity, CAMERA));
        // The rationale flag is set on the package manager's shadow, and the activity's rationale
        // check reads it from there.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(UnityInterface.shouldShowRequestPermissionRationale(activity, CAMERA));
        assertEquals(1, UnityInterface.getPermissionStatus(activity, CAMERA));
        // A grant made on the application takes effect at once for checks made through the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, UnityInterface.checkSelfPermission(activity, CAMERA));
        assertEquals(0, UnityInterface.getPermissionStatus(activity, CAMERA));
    }

    @Test
    public void gotoAppSettingsOpensThisAppsDetailsInItsOwnTask() {
        UnityInterface.gotoAppSettings(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data names this app's package under the package: scheme, so the settings page opens
        // for this app.
        assertEquals("package:com.warz.law.two.gcm", intent.getDataString());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        // Masking checks only these three flags and ignores any others the intent carries.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void alertShowsConfigAndSendsEachAnswerToUnity() {
        AlertDialog dialog = showAlert("Yes", "No");
        assertEquals("Rate", shadowOf(dialog).getTitle());
        assertEquals("Like it?", shadowOf(dialog).getMessage());
        // Each alert reports once. Tapping the positive button sends "positive"; tapping the
        // negative button or cancelling the dialog sends "negative".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        showAlert("Yes", "No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        showAlert("Yes", "No").cancel();
        // The clicks and the cancel are delivered through Handler messages, so nothing reaches
        // Unity until the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AlertCallback: positive", "AlertCallback: negative", "AlertCallback: negative"),
                MainActivityTest.unityMessages());
    }

    @Test
    public void alertLeavesOutEmptyLabelsAndIsNotShownWhenAKeyIsMissing() {
        AlertDialog dialog = showAlert("", "No");
        // An empty label hides its button (GONE), while a non-empty label leaves its button
        // visible.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // With both label keys missing, no new dialog appears, so the latest dialog is still the
        // one from before.
        UnityInterface.showAlert(activity, "{\"title\":\"Rate\",\"message\":\"Like it?\"}");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void toastShowsMessageForDuration() {
        UnityInterface.showToast(activity, "Saved", Toast.LENGTH_LONG);
        // ShadowToast records the last toast shown, so both its text and its duration can be
        // checked.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
