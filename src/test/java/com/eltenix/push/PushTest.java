/*
 * Checks the push flow end to end under Robolectric. Registration started by MainActivity must
 * store a token, send it to Unity, set sentTokenToServer and broadcast registrationComplete
 * exactly once, even when registration fails. An incoming push must be recorded as a metric and
 * shown as a notification only when it carries an "_k" id. Pushes go through DTDGcmListenerService
 * by way of the GcmListenerService stub, and tokens come from the InstanceID stub.
 */
package com.eltenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.eltenix.push.logic.DTDGcmListenerService;
import com.eltenix.push.logic.DTDRegistrationIntentService;
import com.eltenix.push.utils.MetricsSender;
import com.eltenix.push.utils.PushStorageUtils;
import com.peltavio.unity.permissions.MainActivity;
import com.peltavio.unity.permissions.MainActivityTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric gives each test a fresh application, so preferences, notifications and logs
     * start empty in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Raised by the receiver below on each local registrationComplete broadcast. The registration
     * tests expect exactly 1.
     */
    private int registrationBroadcasts;

    @Before
    public void countRegistrationBroadcasts() {
        // Registered before each test because LocalBroadcastManager delivers only to receivers
        // registered at the time of sending.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                registrationBroadcasts++;
            }
        }, new IntentFilter("registrationComplete"));
    }

    /**
     * Takes keys and values in turn: ("_k", "7", "title", "Raid") puts the extras _k=7 and
     * title=Raid. An odd count throws ArrayIndexOutOfBoundsException at keysAndValues[i + 1].
     */
    private void receivePush(String... keysAndValues) {
        // The stub passes the "from" extra to onMessageReceived as the sender. Every value here is
        // a string, yet the expected metric holds _k as the number 7, so the service must parse
        // it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // startCommand reaches the stub's onStartCommand, which calls onMessageReceived on this
        // thread, so the results can be checked straight after.
        Robolectric.buildService(DTDGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void registrationStartedByTheAppSendsTokenToUnityAndStorage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Proves the activity started the registration service and not some other service.
        assertEquals(DTDRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's onHandleIntent on this thread.
        Robolectric.buildIntentService(DTDRegistrationIntentService.class, started).create().handleIntent();
        // LocalBroadcastManager delivers through the main looper, so registrationBroadcasts stays
        // 0 until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The InstanceID stub derives the token from a random id it stores, so its value can't be
        // predicted and the test checks only that it is not empty.
        String token = context.getSharedPreferences(PushStorageUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PushStorageUtils.KEY_REGISTRATION_ID, null);
        assertTrue(token.length() > 0);
        // The UnityPlayer stub logs "AndroidBuddy.GCMRegistrationCallback: " plus the token, and
        // unityMessages strips the object prefix.
        assertEquals(Arrays.asList("GCMRegistrationCallback: " + token), MainActivityTest.unityMessages());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));
        assertEquals(1, registrationBroadcasts);
    }

    @Test
    public void registrationWithoutReadableResourcesRecordsFailureAndStillBroadcasts() {
        // The service is built by hand so that getPackageName can be overridden. With a package
        // that is not installed, the test expects registration to fail and still broadcast once.
        DTDRegistrationIntentService service = new DTDRegistrationIntentService() {
            @Override
            public String getPackageName() {
                return "not.installed";
            }
        };
        // IntentServiceController.of drives this hand-made instance, and new Intent() carries no
        // extras.
        IntentServiceController.of(service, new Intent()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so the check passes only if false was actually written, not
        // merely because the key is absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(service).getBoolean("sentTokenToServer", true));
        assertEquals(1, registrationBroadcasts);
    }

    @Test
    public void pushWithIdIsKeptAndShownAndOpensTheApp() throws Exception {
        receivePush("_k", "7", "title", "Raid", "message", "Your base is under attack");
        receivePush("_k", "8", "title", "Gift", "message", "A gift is waiting");
        SharedPreferences metrics = context.getSharedPreferences(MetricsSender.PREFS_NAME, Context.MODE_PRIVATE);
        // Each push appends in arrival order, 7 then 8, and _k is stored as a number. Parsing the
        // stored text again and printing it gives a stable form to compare.
        assertEquals("[{\"name\":\"pushReceived\",\"_k\":7},{\"name\":\"pushReceived\",\"_k\":8}]",
                new JSONArray(metrics.getString(MetricsSender.KEY_METRICS, null)).toString());
        // Index 0 holds "Gift", not "Raid", because both pushes use notification id 0 and the
        // second replaced the first.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Gift", shadowOf(notification).getContentTitle());
        assertEquals("A gift is waiting", shadowOf(notification).getContentText());
        // The content intent is the package's launch intent, and in this app that resolves to
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithoutIdIsNeitherKeptNorShown() {
        receivePush("title", "Raid", "message", "Your base is under attack");
        // contains() shows that the key was never written at all, not just that an empty array was
        // stored.
        assertFalse(context.getSharedPreferences(MetricsSender.PREFS_NAME, Context.MODE_PRIVATE)
                .contains(MetricsSender.KEY_METRICS));
        // The test expects the service to drop a push with no _k before posting anything.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
