/*
 * Starts MainActivity under Robolectric and checks what it does at startup and when permission
 * results come in. At startup it calls the banner, info box and Unity stubs and, unless storage is
 * already granted, asks for storage through a "Permission required" dialog using request code 1.
 * Results with request code 999 are sent to Unity as JSON. The other tests share unityMessages to
 * read what was sent to Unity.
 */
package com.peltavio.unity.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The messages that reached Unity's "AndroidBuddy" object, as its stand-in logged them. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // The activity stub's "Unity started" line shares this tag but has no object prefix, so it
        // is skipped. "AndroidBuddy.AlertCallback: positive" becomes "AlertCallback: positive".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("AndroidBuddy.")) {
                messages.add(item.msg.substring("AndroidBuddy.".length()));
            }
        }
        return messages;
    }

    /**
     * A button of 0 means cancelling the dialog, which is safe because every DialogInterface
     * button constant is negative. Each call starts a new activity.
     */
    private static PermissionsRequest requestAfter(int button) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission required", shadowOf(dialog).getTitle());
        if (button == 0) {
            dialog.cancel();
        } else {
            dialog.getButton(button).performClick();
        }
        // Dialog buttons and cancel are handled through Handler messages, so the permission
        // request exists only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void startShowsBannerInfoBoxUnityAndPermissionDialogWhoseOkOrCancelRequestsStorage() {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, 0}) {
            PermissionsRequest request = requestAfter(button);
            // Whether the user taps OK or cancels, storage is requested the same way, with code 1.
            assertEquals(1, request.requestCode);
            assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        }
        // Two activities were started in this test, so each stub logged twice.
        assertEquals(2, ShadowLog.getLogsForTag("banner_2").size());
        assertEquals(2, ShadowLog.getLogsForTag("a").size());
        // The first line under the UnityPlayer tag is the activity stub's start message, so
        // nothing was sent to Unity before the Unity activity started.
        assertEquals("Unity started", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void startWithStorageGrantedShowsNoDialog() {
        // The grant must come before setup(), because the activity checks storage at startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric clears the latest dialog between tests, so null here means this start showed
        // no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permissionResultsOf999ReachUnityAsJsonAndOtherCodesDoNot() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 1 is the startup storage request, and the test expects its result not to
        // reach Unity.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {0});
        assertTrue(unityMessages().isEmpty());
        // Results 0 and -1 are the values of PERMISSION_GRANTED and PERMISSION_DENIED.
        activity.onRequestPermissionsResult(999, new String[] {STORAGE, Manifest.permission.CAMERA}, new int[] {0, -1});
        // Both results are joined into one message: one JSON object per permission with its raw
        // status, in the order given and separated by "|".
        assertEquals(Arrays.asList("AndroidPermissionCallback: {\"Permission\":\"" + STORAGE + "\",\"RawStatus\":0}"
                + "|{\"Permission\":\"" + Manifest.permission.CAMERA + "\",\"RawStatus\":-1}"), unityMessages());
    }

    @Test
    public void obbPathIsTheAppsObbFolder() {
        // Gives Robolectric an external storage root for the path to resolve under. The expected
        // path ends in Android/obb/ followed by the app's package name.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.UnityGetObbPath().endsWith("/Android/obb/com.warz.law.two.gcm"));
    }
}
