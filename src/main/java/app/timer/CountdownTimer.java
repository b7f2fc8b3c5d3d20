package app.timer;

import android.os.Handler;
import android.os.Looper;

import com.priberia.buzz_car.entities.DriverSetting;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One-second clock of the booking and rental screens, with the same modes as RentWidgetService:
 * mode 1 counts down the booking time left (DriverSetting.getRemainingTime), mode 2 counts up the
 * rental time (DriverSetting.getTimeSinceStart, which may ask a time server, so the value is read
 * on the timer thread and delivered on the main thread).
 */
public class CountdownTimer {

    public final int mode;
    public CountdownListener listener;
    public Timer timer;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CountdownTimer(int mode) {
        this.mode = mode;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts ticking at once and then every 1000 ms. A running timer is restarted.
     */
    public synchronized void start() {
        stop();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DriverSetting setting = DriverSetting.getOrCreateInstance();
                long millis = mode == 1 ? setting.getRemainingTime() : setting.getTimeSinceStart();
                deliver(millis);
            }
        }, 0, 1000);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void deliver(long millis) {
        // Integer division keeps the sign, so an expired countdown gives values <= 0.
        long totalSeconds = millis / 1000;
        final long hours = totalSeconds / 3600;
        final long minutes = (totalSeconds % 3600) / 60;
        final long seconds = totalSeconds % 60;
        final String time = hours >= 24
                ? String.format(Locale.getDefault(), "%02d|%02d|%02d", hours / 24, hours % 24, minutes)
                : String.format(Locale.getDefault(), "%02d:%02d:%02d", Math.max(hours, 0),
                        Math.max(minutes, 0), Math.max(seconds, 0));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A tick queued before stop() is dropped.
                if (timer != null && listener != null)
                    listener.onTick(time, hours, minutes, seconds);
            }
        });
    }
}
