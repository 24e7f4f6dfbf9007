// Stand-in for kotlinx.coroutines' Dispatchers.Main: work runs on the main thread's Looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class DispatcherProvider {
    public static final DispatcherProvider shared = new DispatcherProvider();

    Handler newHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
