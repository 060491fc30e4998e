/*
 * A timer created from native code through the static factory that runs on the main looper. Each
 * tick calls native_onTimerOut with the stored handle and schedules the next one while _running is
 * true. The interval is capped at 100 ms.
 */
package com.talririo.panorama;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TimerJni {
    private static String TAG = "TimerJni";
    private static int Max_Interval = 100;

    private TimerJni(long obj, int time_interval) {
        _nativeObj = obj;
        _time_interval = time_interval;
        _handler =  new Handler(Looper.getMainLooper());
    }

    static Object nativeStaticCreateTimer(long obj, int time_interval) {
        // Example: 250 becomes 100. Values of 100 or less pass through unchanged.
        if(time_interval > Max_Interval) time_interval = Max_Interval;
        return new TimerJni(obj, time_interval);
    }

    public void start() {
        // A missing handle is only logged; the timer still starts.
        if (_nativeObj == 0){
            Log.e(TAG, String.format("Timer error, no native object"));
        }
        if (_running){
            Log.w(TAG, "Timer alreay running");
            return;
        }
        _running = true;
        _handler.postDelayed(_runnable, _time_interval);
    }

    public void stop() {
        if (_running) {
            _handler.removeCallbacks(_runnable);
            _running = false;
        }
    }

    public boolean isRunning() {
        return _running;
    }

    private native void native_onTimerOut(long nativeObj);

    private boolean _running = false;
    private int _time_interval = 25;
    private long _nativeObj = 0;
    private int test_count = 0;
    private Handler _handler = null;
    private Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Ticks reschedule only while _running, so stop both removes the pending tick and
                // ends the chain.
                if (_running) {
                    native_onTimerOut(_nativeObj);
                    _handler.postDelayed(this, _time_interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
