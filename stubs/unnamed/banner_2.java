// Stand-in for the ad banner: it shows nothing and logs that it was called.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
    public static void showBanner(Activity activity) {
        Log.i("banner_2", "showBanner");
    }
}
