package de.belmevan.milebox.milebox2.Utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, calling onTick every countDownInterval and onFinish at the
 * end, on the thread that created it (which needs a Looper). Used like android.os.CountDownTimer,
 * but cancel() also stops the timer when called from inside onTick.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * Bound to the Looper of the thread that builds the timer, so onTick and onFinish always run
     * on that thread.
     */
    private final Handler mHandler = new Handler();
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * The first tick comes after start() returns, so the result can be stored before onTick uses
     * it.
     */
    public synchronized final CountDownTimer start() {
        mCancelled = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // Removing the pending tick first keeps a second start() from leaving two tick chains
        // running.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
        return this;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The lock is reentrant, so cancel() from inside onTick still goes through. From
            // another thread, cancel() waits until the tick ends.
            synchronized (CountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                // Catches cancel() called from onTick; without this check, the tick would post
                // itself again after removeCallbacks had run.
                if (mCancelled) {
                    return;
                }
                // The next tick keeps to the interval, less the time onTick took; the last wait
                // ends at the finish time.
                long delay = Math.min(millisLeft, mCountdownInterval) - (SystemClock.elapsedRealtime() - tickStart);
                // When onTick overran, whole intervals are skipped. E.g. interval 1000 and onTick
                // took 2300: delay -1300 becomes 700.
                while (delay < 0) {
                    delay += mCountdownInterval;
                }
                mHandler.postDelayed(this, delay);
            }
        }
    };
}
