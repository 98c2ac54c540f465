/*
 * Runs the app's startup under Robolectric for reading by hand and asserts nothing. It starts
 * MainActivity, runs the registration service the activity started, and then prints the dialog on
 * screen and every line logged during the run.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.eltenix.push.logic.DTDRegistrationIntentService;
import com.peltavio.unity.permissions.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android would and prints what the screen shows and what the stand-ins logged. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        // setup() takes the activity through create, start and resume. Robolectric only records
        // the service the activity starts; it does not run it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the service that MainActivity started, as Android would.
        Robolectric.buildIntentService(DTDRegistrationIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        // This expects the permission dialog that MainActivity shows when storage is not granted.
        // When storage is already granted no dialog is shown and this is null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Screen: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("Log " + item.tag + ": " + item.msg);
        }
    }
}
