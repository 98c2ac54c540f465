/*
 * Checks that the store's install-referrer broadcast reaches the receiver the manifest registers
 * for it. That receiver must make a non-empty referrer readable through getInstallReferrer and
 * pass every broadcast on to the CampaignTrackingReceiver stub, whose log lines show what was
 * forwarded.
 */
package com.peltavio.unity.permissions;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Delivers the store's broadcast to the receiver that the manifest names for it, as Android does. */
    private void broadcastInstall(String referrer) throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
        // Takes the first receiver that matches in the manifest; if none matches, get(0) throws
        // IndexOutOfBoundsException. The class is then made by reflection through its no-argument
        // constructor.
        String receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(context, intent);
    }

    @Test
    public void referrerIsStoredAndForwarded() throws Exception {
        broadcastInstall("utm_source=store");
        assertEquals("utm_source=store", InstallBroadcastReceiver.getInstallReferrer(context));
        // The stub logs "referrer: " plus the extra, so this proves the value was forwarded
        // unchanged.
        assertEquals("referrer: utm_source=store", ShadowLog.getLogsForTag("CampaignTrackingReceiver").get(0).msg);
    }

    @Test
    public void emptyOrMissingReferrerIsNotStoredButForwarded() throws Exception {
        broadcastInstall("");
        broadcastInstall(null);
        // After an empty and a missing referrer, getInstallReferrer still gives "". Both
        // broadcasts are still forwarded, which the two stub log lines below show.
        assertEquals("", InstallBroadcastReceiver.getInstallReferrer(context));
        assertEquals(2, ShadowLog.getLogsForTag("CampaignTrackingReceiver").size());
    }
}
