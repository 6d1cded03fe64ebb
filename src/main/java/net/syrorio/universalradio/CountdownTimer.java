/*
 * Keeps one shared countdown of whole seconds. start reports the current `remaining` to
 * onTimerStart, then schedules a Timer task that lowers `remaining` by interval / 1000 on each run
 * and posts onTick to the main thread. When the count is at or below zero, the task posts onFinish
 * and calls stop, which zeroes the count and posts onTimerStop. setRemaining and the listener
 * setters should be called before start, because start reads them right away.
 */
package net.syrorio.universalradio;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton. It counts `remaining` seconds down once per interval on a Timer thread and
 * posts its callbacks to the main thread.
 */
public class CountdownTimer {
    /**
     * Main-looper Handler, created on the first start and reused; onTick, onFinish and onTimerStop
     * are all posted through it.
     */
    protected Handler handler;
    private boolean running;
    protected OnFinishListener finishListener;
    protected TickListener tickListener;
    /**
     * Period in milliseconds. Each run subtracts interval / 1000 with integer division, so 1000
     * subtracts 1 and any value under 1000 subtracts 0.
     */
    protected long interval = 1000;
    /**
     * Seconds left. setRemaining writes it, the Timer thread lowers it, and stop sets it to 0.
     */
    protected long remaining;
    protected Timer timer;
    protected TimerTask timerTask;

    /**
     * Created on the first getInstance call; the private constructor leaves getInstance as the
     * only way to get an instance.
     */
    private static CountdownTimer instance;
    private CountdownTimer() {

    }

    public static CountdownTimer getInstance() {
        if(instance == null) {
            instance = new CountdownTimer();
        }

        return instance;
    }
    public long getRemaining() {
        return remaining;
    }

    public void setRemaining(long seconds) {
        this.remaining = seconds;
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    /**
     * True from start until stop runs; a finished count clears it, because the task calls stop.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Cancels any earlier schedule, so calling start again restarts the count. onTimerStart runs on
     * the caller's thread.
     */
    public void start() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(tickListener != null) {
            tickListener.onTimerStart(this.remaining);
        }
        // Set before scheduling, so isRunning already reports true when start returns.
        running = true;
        timer = new Timer();
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The first run is immediate. Example: remaining 3 ticks 2, 1, 0, then finishes
                // about 3 s after start. Remaining 0 finishes at once.
                if(remaining <= 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(finishListener != null) {
                                finishListener.onFinish();
                            }
                        }
                    });
                    // Cancels this Timer so no more runs happen. Both posts go through the same
                    // Handler, so onFinish runs on the main thread before onTimerStop.
                    stop();
                    return;
                }
                // The posted onTick reads the field when it runs, so it can see a value that the
                // Timer thread has already lowered again.
                remaining -= interval / 1000;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(tickListener != null) {
                            tickListener.onTick(remaining);
                        }

                    }
                });
            }
        };

        // Delay 0 with a period of `interval` gives a fixed-delay schedule: the first run happens
        // at once, then one run every interval ms.
        timer.schedule(timerTask, 0, interval);
    }

    public void stop()  {
        // With no Timer present, for example after a second stop or before any start, nothing
        // happens and no onTimerStop is posted.
        if(timer != null) {
            running = false;
            timer.cancel();
            timer = null;
            // Zeroed before the post, so onTimerStop normally sees 0.
            remaining = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(tickListener != null) {
                        tickListener.onTimerStop(remaining);
                    }
                }
            });
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * onTick and onTimerStop arrive on the main thread; onTimerStart is called on the thread that
     * calls start.
     */
    public interface TickListener {
        void onTick(long seconds);
        void onTimerStart(long seconds);
        void onTimerStop(long seconds);
    }

}
