package com.bridemex.drivingtest.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls onTick(elapsed) on the UI thread every interval ms after start(), elapsed being the ms
 * since start. With a limit above 0, onFinish() runs once elapsed reaches it and the ticks stop;
 * a limit of 0 ticks until cancel().
 */
public abstract class TickTimer {
    private final long limit;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private long ticks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ++ticks;
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (limit > 0 && elapsed >= limit) {
                onFinish();
                return;
            }
            onTick(elapsed);
            scheduleNext();
        }
    };

    public TickTimer(long limit, long interval) {
        this.limit = limit;
        this.interval = interval;
    }

    public abstract void onTick(long elapsed);

    public abstract void onFinish();

    public void start() {
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        ticks = 0;
        scheduleNext();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }

    /**
     * Times are counted from the start, so slow ticks do not make the clock drift; the last wait
     * is cut short so onFinish comes at the limit.
     */
    private void scheduleNext() {
        long next = startTime + (ticks + 1) * interval;
        if (limit > 0 && next > startTime + limit)
            next = startTime + limit;
        handler.postAtTime(tick, next);
    }
}
