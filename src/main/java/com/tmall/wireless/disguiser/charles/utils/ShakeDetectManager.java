/*
 * Detects phone shakes from accelerometer readings, vibrating for 500 ms and notifying the current
 * listener on each shake. startDetectShake resets the stored readings and registers for sensor
 * events; stopDetectShake unregisters. onSensorChanged takes at most one sample per 100 ms and
 * compares the sum of the three axes with the previous sample's sum. onPause and onResume only
 * gate event handling while the registration stays active.
 */
package com.tmall.wireless.disguiser.charles.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/*
 * 管理手机摇一摇动作监听器
 *
 */

public class ShakeDetectManager implements SensorEventListener {

    //震动阈值:
    private static final int SHAKE_THRESHOLD = 5000;
    private Context ctx;
    private OnDetectShakeListener listener;
    private SensorManager sensorMgr;
    private Sensor accelerometerSensor;
    private Vibrator vibrator;

    public ShakeDetectManager(Context ctx) {
        this.ctx = ctx;
        sensorMgr = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The previous sample's axes serve as the baseline. They are zeroed on start, so the first
     * accepted reading is compared against zero.
     */
    private float oldx = 0, oldy = 0, oldz = 0;
    /**
     * Zero makes the first event pass the 100 ms gate, since the elapsed time is then the whole
     * clock value.
     */
    private long lastTime = 0;
    private boolean isPause = false;

    /**
     * 开始监听摇一摇动作
     */
    public void startDetectShake() {
        // Resetting keeps a restart from comparing against readings left over from an earlier
        // session.
        oldx = 0;
        oldy = 0;
        oldz = 0;
        lastTime = 0;
        x = y = z = 0;
        sensorMgr.registerListener(ShakeDetectManager.this,
                accelerometerSensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopDetectShake() {
        sensorMgr.unregisterListener(ShakeDetectManager.this, accelerometerSensor);
    }

    /**
     * Events are ignored while paused, but the listener stays registered until stopDetectShake.
     */
    public void onPause() {
        isPause = true;
    }

    public void onResume() {
        isPause = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private float x, y, z;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != accelerometerSensor) {
            return;
        }
        if (isPause) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long egTime = currentTime - lastTime;
        if (egTime > 100) {//每100ms最多检测一次,防止瞬间触发多次
            lastTime = currentTime;
            x = event.values[SensorManager.DATA_X];
            y = event.values[SensorManager.DATA_Y];
            z = event.values[SensorManager.DATA_Z];
            // Change in the axis sum per millisecond, scaled by 10000. A sum change of 75 over 120
            // ms gives 6250 and fires; a change of 10 over 150 ms gives about 667 and does not.
            float delta = Math.abs(x + y + z - oldx - oldy - oldz) / egTime * 10000;
            if (delta > SHAKE_THRESHOLD) {
                vibrator.vibrate(500);
                if (listener != null) {
                    listener.onDetectedShake();
                }
            }
            // The baseline advances on every accepted sample, whether or not it counted as a
            // shake.
            oldx = x;
            oldy = y;
            oldz = z;
        }
    }

    public OnDetectShakeListener getListener() {
        return listener;
    }

    public void setListener(OnDetectShakeListener onDetectShakeListener) {
        this.listener = onDetectShakeListener;
    }

    public void removeListener() {
        this.listener = null;
    }

    public static interface OnDetectShakeListener {
        void onDetectedShake();
    }
}
