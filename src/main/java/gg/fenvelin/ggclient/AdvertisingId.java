/*
 * Fetches the device's advertising ID and its limit-ad-tracking flag from Google Play services and
 * passes both to the callback supplied at construction.
 */
package gg.fenvelin.ggclient;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingId {
    private static final String AdvertisingIdTag = "AdvertisingId";
    private AdvertisingIdCallback advertisingIdCallback;

    public AdvertisingId(AdvertisingIdCallback callback) {
        advertisingIdCallback = callback;
    }

    public void getId(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String id = adInfo.getId();
            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
            advertisingIdCallback.GetAdvertisingIdCallback(id, isLAT);
        } catch (Exception e) {
            Log.e(AdvertisingIdTag, e.toString());
            // Any exception, even one thrown by the callback above, ends here and reports a null
            // id with the flag false, so callers see failure as a null id.
            advertisingIdCallback.GetAdvertisingIdCallback(null,false);
        }
    }
}
