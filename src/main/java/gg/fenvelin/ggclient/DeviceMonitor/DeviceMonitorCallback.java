/*
 * Callback interface with one method per monitored reading: battery temperature in Celsius,
 * battery level in percent, charging, power-save mode, and thermal status as an int.
 */
package gg.fenvelin.ggclient.DeviceMonitor;

/**
 * Implemented by the game's scripts to receive DeviceMonitorProvider's changes while it monitors.
 */
public interface DeviceMonitorCallback {
    void BatteryTemperatureChangedCallback(float temperatureCelsius);

    void BatteryLevelChangedCallback(float levelPercent);

    void BatteryChargingCallback(boolean isCharging);

    void PowerModeChangedCallback(boolean isPowerSaveMode);

    void ThermalStatusChangedCallback(int status);
}
