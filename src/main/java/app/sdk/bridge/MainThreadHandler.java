package app.sdk.bridge;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for delayed work such as ad load retries.
 */
public class MainThreadHandler {
    private static Handler handler;

    /**
     * Synchronized so every caller gets the same Handler. removeCallbacks only finds work posted
     * through that same instance.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
