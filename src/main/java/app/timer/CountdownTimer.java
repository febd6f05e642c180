package app.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Count down timer for just backward counting.
 */
public abstract class CountdownTimer {
    private long millisInFuture;
    private long stopTimeMillis;
    private final long countDownInterval;
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                // Remaining time is recomputed from the elapsed-time clock on every message, so
                // late messages do not make the countdown drift.
                long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    handler.sendMessageDelayed(handler.obtainMessage(1), millisLeft);
                } else {
                    // The next delay subtracts the time onTick took. With a 1000 ms interval and a
                    // 300 ms onTick, the next message is sent after 700 ms.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) {
                        // For example, onTick taking 2500 ms with a 1000 ms interval gives -1500,
                        // which is raised to 500.
                        delay += countDownInterval;
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(1), delay);
                }
            }
            return false;
        }
    });

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }


    /**
     * This only removes pending messages and leaves the deadline as it is.
     */
    public final void cancel() {
        handler.removeMessages(1);
    }


    /**
     * This only moves the deadline and posts nothing, so ticking resumes only if a message is
     * pending or start() is called.
     */
    public final void restart() {
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;

    }


    /**
     * A zero or negative duration calls onFinish at once and posts nothing.
     */
    public final synchronized CountdownTimer start() {
        if (this.millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
