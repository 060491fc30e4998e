/*
 * Turns rotation-vector sensor events into quaternion components (x, y, z, w) for one listener, at
 * the game sampling rate. start and stop are guarded by mRunning, so repeated calls are harmless.
 * onPause records whether the sensor was running, and onResume restarts it only in that case.
 */
package com.talririo.panorama;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class PDeviceMotionSensor implements SensorEventListener {

    public interface DeviceMotionListener {
        public void onDeviceMotionChanged(float x, float y, float z, float w);
    }

    private String TAG = "PDeviceMotionSensor";
    private Context mContext;
    private DeviceMotionListener mListener;
    /**
     * Looked up on the first start and reused afterwards.
     */
    private Sensor mDMSensor;

    private boolean mRunning = false;
    /**
     * True only when the last onPause actually stopped a running sensor.
     */
    private boolean mRunning_onPause = false;

    private long mLastMotionTime = 0;
    private long mCount = 0;

    public PDeviceMotionSensor(Context context, DeviceMotionListener listener) {
        mContext = context;
        mListener = listener;
    }

    private void startInternal() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mDMSensor == null){
            mDMSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        sensorManager.registerListener(this, mDMSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    private void stopInternal() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Unregisters this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A second onPause without onResume sees mRunning false and clears the flag, so the next
     * onResume does not restart.
     */
    public void onPause() {
        if (mRunning) {
            mRunning_onPause = true;
            stop();
        } else {
            mRunning_onPause = false;
        }
    }

    public void onResume() {
        if (mRunning_onPause) {
            mRunning_onPause = false;
            start();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float w = 0;
            // values[3] is the scalar part of the quaternion; some devices send only three values.
            if (event.values.length >= 4){
                w = event.values[3];
            }
            else{
                // Derive the scalar part of the unit quaternion when the sensor omits it
                float tmp = 1 - x*x - y*y - z*z;
                // Example: x=0.6, y=0, z=0 gives tmp=0.64 and w=0.8. If rounding makes tmp 0 or
                // negative, w stays 0.
                if (tmp > 0) w = (float)Math.sqrt(tmp);
            }
            mListener.onDeviceMotionChanged(x, y, z, w);
        }
    }

    public void start() {
        if(!mRunning){
            startInternal();
            mRunning = true;
        }
    }

    public void stop() {
        if(mRunning) {
            stopInternal();
            mRunning = false;
        }
    }
}
