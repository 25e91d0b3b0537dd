/* Stand-in for an internal helper of the ad SDK (not served), named as CommonUtils names it. */
package i.v;

import android.util.Log;

public class u {
    public static void o1(Object value, String message) {
        if (value == null) throw new NullPointerException(message);
    }

    public static void I2(String message, Throwable cause) {
        Log.w("Ads", message, cause);
    }
}
