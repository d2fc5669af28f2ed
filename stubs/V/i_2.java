// Stand-in for the handler compat helper (obfuscated V.i_2): an async Handler on a looper (API 28+).
package V;

import android.os.Handler;
import android.os.Looper;

public final class i_2 {
    public static Handler a(Looper looper) {
        return Handler.createAsync(looper);
    }
}
