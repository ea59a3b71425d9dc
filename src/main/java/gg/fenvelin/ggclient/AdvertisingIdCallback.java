/*
 * Callback that receives an advertising id together with the limit-ad-tracking flag.
 */
package gg.fenvelin.ggclient;

/**
 * Implemented by the game's scripts to receive AdvertisingId's result.
 */
public interface AdvertisingIdCallback {
    void GetAdvertisingIdCallback(String id, boolean isLimitAdTrackingEnabled);
}
