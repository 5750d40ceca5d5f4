package com.elrilor.view.plugplay.utils.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its ClientTimeoutTriggered once on the main looper after the scheduled delay, unless
 * destroyed first.
 */
public class ClientTimeoutTask {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutRunnable;

    public ClientTimeoutTask(final ClientTimeoutTriggered clientTimeoutTriggered) {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                clientTimeoutTriggered.handleRefresh();
            }
        };
    }

    /**
     * A new schedule replaces a pending one.
     */
    public void scheduleRefreshTask(int delayMs) {
        // Removing first keeps at most one run pending, so each call restarts the delay instead of
        // adding a second callback.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, delayMs);
    }

    /**
     * Does nothing when no run is pending; the callback does not fire again until the next
     * schedule.
     */
    public void destroy() {
        handler.removeCallbacks(timeoutRunnable);
    }
}
