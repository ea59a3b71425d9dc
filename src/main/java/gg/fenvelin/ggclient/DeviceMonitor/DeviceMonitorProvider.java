/*
 * Reports the device's battery, power-save and thermal state, both on demand and as change events.
 * The getter methods read the sticky ACTION_BATTERY_CHANGED broadcast or PowerManager directly.
 * startMonitoring registers two broadcast receivers and a thermal listener that forward each
 * change to the callback fixed at construction. stopMonitoring removes those same instances, so it
 * must follow startMonitoring on the same Context.
 */
package gg.fenvelin.ggclient.DeviceMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

public class DeviceMonitorProvider {
    private static final String TAG = "ThermalStatus";
    private final DeviceMonitorCallback deviceMonitorCallback;

    public DeviceMonitorProvider(DeviceMonitorCallback callback) {
        deviceMonitorCallback = callback;
    }

    // Check if the device is charging
    private boolean isBatteryCharging(Context context) {
        // Get the battery status
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything; a missing status defaults to -1, which counts as not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Check if the battery is currently charging or full
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        return isCharging;
    }

    // Get the current battery level in percentage
    public float getBatteryLevel(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // level * 100 is an integer product, and the cast makes the division a float one:
            // level 45 with scale 50 gives 4500 / 50.0 = 90.0 percent.
            float batteryPct = (level * 100 / (float) scale);

            return batteryPct;
        }
        // Without a sticky battery intent the level is reported as 0.
        return 0;
    }

    // Get the current battery temperature in Celsius
    public float getBatteryTemperature(Context context) {
        // Read the sticky battery broadcast
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            // Get the temperature in tenths of a degree Celsius
            int tempInTenthsOfDegreeCelsius = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // Convert it to degrees Celsius
            float tempInDegreeCelsius = tempInTenthsOfDegreeCelsius / 10.0f;

            // The extra is in tenths of a degree, so a reading of 315 becomes 31.5 degrees
            // Celsius.
            return tempInDegreeCelsius;
        }
        // 0 is returned when no battery intent is available, the same value as a real 0 reading.
        return 0;
    }

    // Check if the device is in idle mode
    public boolean isDeviceIdleMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // True while the system is in Doze idle mode.
        return powerManager.isDeviceIdleMode();
    }

    // Check if power save mode is enabled
    public boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return powerManager.isPowerSaveMode();
    }

    // Function to get thermal status
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public int getThermalStatus(Context context) {
        // 0 is PowerManager.THERMAL_STATUS_NONE, which is returned if the service is missing or
        // the call throws.
        int thermalStatus = 0;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                thermalStatus = powerManager.getCurrentThermalStatus();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Error getting thermal status", e);
        }
        return thermalStatus;
    }

    // BroadcastReceiver for monitoring battery state
    private final BroadcastReceiver batteryStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Compute values
            float temperatureInCelsius = temperature / 10.0f;
            // These are the same conversions as the getters use. Each battery broadcast fires all
            // three callbacks below, even when only one of the values changed.
            float lvl = (level * 100 / (float) scale);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

            // Send to callback
            deviceMonitorCallback.BatteryTemperatureChangedCallback(temperatureInCelsius);
            deviceMonitorCallback.BatteryLevelChangedCallback(lvl);
            deviceMonitorCallback.BatteryChargingCallback(isCharging);
        }
    };

    // BroadcastReceiver for power mode changes
    private final BroadcastReceiver powerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // This broadcast carries no mode extra, so the current state is read back from
                // PowerManager.
                boolean isPowerSaveMode = pm.isPowerSaveMode();

                deviceMonitorCallback.PowerModeChangedCallback(isPowerSaveMode);
            }
        }
    };

    // Thermal status changed listener
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private final PowerManager.OnThermalStatusChangedListener thermalStatusChangedListener = new PowerManager.OnThermalStatusChangedListener() {
        @Override
        public void onThermalStatusChanged(int status) {
            // The status is one of the PowerManager THERMAL_STATUS_ constants and is passed
            // through unchanged.
            deviceMonitorCallback.ThermalStatusChangedCallback(status);
        }
    };

    // Start monitoring battery and power state
    public void startMonitoring(Context context) {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        IntentFilter powerModeFilter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // Registering for ACTION_BATTERY_CHANGED delivers the current sticky intent right away, so
        // the battery callbacks fire once on start before any real change.
        context.registerReceiver(batteryStateReceiver, batteryFilter);
        context.registerReceiver(powerModeReceiver, powerModeFilter);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // Without an executor argument, the listener is called on the main thread.
            powerManager.addThermalStatusListener(thermalStatusChangedListener);
        }
    }

    // Stop monitoring battery and power state
    public void stopMonitoring(Context context) {
        // Each receiver must have been registered by startMonitoring on this Context, or
        // unregisterReceiver throws.
        context.unregisterReceiver(batteryStateReceiver);
        context.unregisterReceiver(powerModeReceiver);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            powerManager.removeThermalStatusListener(thermalStatusChangedListener);
        }
    }
}
