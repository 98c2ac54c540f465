// Stand-in for the info box: it shows nothing and logs that it was called.
package info;

import android.app.Activity;
import android.util.Log;

public class a {
    public static void InfoBox(Activity activity) {
        Log.i("a", "InfoBox");
    }
}
