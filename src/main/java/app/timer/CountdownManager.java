package app.timer;

import android.os.Handler;

/**
 * Manager of a single backward counting timer that reports to a Handler.
 */
public class CountdownManager {
    HandlerCountdownTimer timer;
    static CountdownManager instance;

    public static CountdownManager getInstance() {
        if (instance == null) {
            instance = new CountdownManager();
        }
        return instance;
    }

    /**
     * Seconds become milliseconds with a one-second tick. A running timer is stopped first; the new
     * one is created here, but nothing runs until restart().
     */
    public void start(long timeoutSeconds) {
        if (timer != null)
            timer.cancel();

        timer = new HandlerCountdownTimer(timeoutSeconds * 1000, 1000);
    }

    /**
     * Drops pending ticks, resets the deadline and then posts the first tick, so each call counts
     * the full duration again with one chain of ticks.
     */
    public void restart() {
        if (timer == null) {
            throw new NullPointerException("CountdownManager should init first");
        }
        timer.cancel();
        timer.restart();
        timer.start();
    }

    public void setHandler(Handler handler) {
        if (timer == null) {
            throw new NullPointerException("CountdownManager should init first");
        }
        timer.setHandler(handler);
    }

    /**
     * Detaches the handler first, so later callbacks send nothing to it.
     */
    public void cancel() {
        timer.setHandler(null);
        timer.cancel();
    }

    /**
     * Forwards timer events to the attached handler, or drops them while none is set.
     */
    public class HandlerCountdownTimer extends CountdownTimer {
        Handler handler;

        public HandlerCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onFinish() {
            if (handler != null)
                handler.sendEmptyMessage(2);
        }

        /**
         * Message what 1 carries the remaining milliseconds as a String, and what 2 signals
         * finish.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(1, String.valueOf(
                        millisUntilFinished )));
        }
    }
}
