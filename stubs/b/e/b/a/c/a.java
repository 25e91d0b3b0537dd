/* Stand-in for an internal binder interface of the ad SDK (not served), named as CommonUtils names it. */
package b.e.b.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface a extends IInterface {
    class a_2 {
        // The binder's local interface, when it is one of these
        public static a X0(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface("b.e.b.a.c.a");
            return local instanceof a ? (a) local : null;
        }
    }
}
