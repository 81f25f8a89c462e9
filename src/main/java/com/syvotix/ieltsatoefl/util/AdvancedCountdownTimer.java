/*
 * A Runnable on the main-thread Handler re-posts itself until a stop time on the elapsed-realtime
 * clock passes, reporting the time left and the elapsed percent on each tick. Pausing turns the
 * stop time back into mRemaining, and each start or resume derives a new stop time from it. Pause,
 * resume and seek therefore all work by editing mRemaining.
 */
package com.syvotix.ieltsatoefl.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 主线程倒计时，报告剩余时间和已走的百分比，可暂停、继续、跳到某个百分比
 */
public abstract class AdvancedCountdownTimer {
    private static final long INTERVAL = 100;
    private final long mMillisInFuture;
    private long mRemaining;
    /**
     * Deadline on SystemClock.elapsedRealtime, read back only while mRunning is true.
     */
    private long mStopTime;
    private boolean mRunning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            long left = mStopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mRunning = false;
                mRemaining = 0;
                onTick(0, 100);
                onFinish();
                return;
            }
            mRemaining = left;
            onTick(left, percent(left));
            // Never waits past the deadline, e.g. with 30 ms left the next tick comes after 30 ms
            // instead of 100.
            mHandler.postDelayed(this, Math.min(INTERVAL, left));
        }
    };

    public AdvancedCountdownTimer(long millisInFuture) {
        mMillisInFuture = millisInFuture;
        mRemaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished, int percent);

    public abstract void onFinish();

    public AdvancedCountdownTimer start() {
        mRemaining = mMillisInFuture;
        run();
        return this;
    }

    public void cancel() {
        pause();
    }

    public void pause() {
        if (mRunning) {
            mRunning = false;
            mHandler.removeCallbacks(mTick);
            mRemaining = Math.max(0, mStopTime - SystemClock.elapsedRealtime());
        }
    }

    public void resume() {
        if (!mRunning && mRemaining > 0) {
            run();
        }
    }

    /**
     * 跳到percent（0..100）处，运行中的继续走，暂停的保持暂停
     */
    public void seek(int percent) {
        boolean running = mRunning;
        pause();
        // Maps percent to time left, e.g. 60000 ms at percent 25 leaves 45000 ms; out-of-range
        // values are clamped to 0..100 first.
        mRemaining = mMillisInFuture * (100 - Math.max(0, Math.min(100, percent))) / 100;
        if (running) run();
    }

    private void run() {
        // Removing any queued tick first keeps a single tick chain when start is called while
        // already running.
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mStopTime = SystemClock.elapsedRealtime() + mRemaining;
        mHandler.post(mTick);
    }

    private int percent(long left) {
        if (mMillisInFuture <= 0) return 100;
        // Elapsed share, rounded down, e.g. 45000 of 60000 ms left gives 25.
        return (int) ((mMillisInFuture - left) * 100 / mMillisInFuture);
    }
}
