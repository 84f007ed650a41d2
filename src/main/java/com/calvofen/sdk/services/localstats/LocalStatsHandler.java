package com.calvofen.sdk.services.localstats;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its runnable on the main thread at once, then every delay, until stopped.
 */
public class LocalStatsHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loop;

    public LocalStatsHandler(Runnable runnable, int delayMs) {
        loop = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                handler.postDelayed(this, delayMs);
            }
        };
    }

    public void startAutoFetch() {
        handler.post(loop);
    }

    public void stopAutoFetch() {
        handler.removeCallbacks(loop);
    }
}
