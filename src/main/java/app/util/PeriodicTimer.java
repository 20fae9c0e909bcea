package app.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A repeating timer: after start(delay, period) it calls its listener's onTick on its own thread
 * every period milliseconds until stop().
 */
public class PeriodicTimer {
    public interface TimerListener {
        void onTick(PeriodicTimer timer);
    }

    private final TimerListener listener;
    private String name = "PeriodicTimer";
    private Timer timer;

    public PeriodicTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Starting again replaces the running schedule. */
    public synchronized void start(int delayMs, int periodMs) {
        stop();
        timer = new Timer(name, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onTick(PeriodicTimer.this);
            }
        }, delayMs, periodMs);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
