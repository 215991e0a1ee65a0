/*
 * Turns raw accelerometer readings into shake callbacks: each reading's length in g is compared
 * with a threshold, and so is the time since the last accepted shake.
 */
package com.torvilix.plugin.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction on and reports a shake: a force well above
 * gravity, at most once a second. pause() stops listening.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD = 2.5f; // in g
	private static final long SHAKE_INTERVAL_MS = 1000;

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private long lastShake;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer nothing is registered, so onShake is never called.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void pause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Dividing by standard gravity gives g. A reading of (40, 30, 9.8) m/s² becomes about
		// (4.08, 3.06, 1.0), length 5.2 g, while a phone at rest reads about 1 g.
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// lastShake starts at 0, so the first strong reading counts. It is updated even when no
		// listener is set, which still starts the one-second gap.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL_MS) {
			lastShake = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
