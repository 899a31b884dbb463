package app.sdk.bridge.adjust.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the payment server calls off the main thread. One worker keeps them in the order they were
 * made, so an order is always created before it is cancelled or verified.
 */
public class ThreadPool {
    private static ThreadPool instance;

    /**
     * Only one thread runs, so a call that blocks holds up every call queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ThreadPool() {
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
