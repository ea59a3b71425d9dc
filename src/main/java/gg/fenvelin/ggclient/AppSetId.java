/*
 * Requests the app set ID asynchronously through Google Play services and delivers it to the
 * callback passed at construction. getAppSetId returns at once, and the result arrives later in
 * the completion listener.
 */
package gg.fenvelin.ggclient;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class AppSetId {
    private static final String AppSetTag = "AppSetId";
    private AppSetCallback appSetCallback;

    public AppSetId(AppSetCallback callback) {
        appSetCallback = callback;
    }

    public void getAppSetId(Context context) {
        AppSet.getClient(context).getAppSetIdInfo().addOnCompleteListener(new OnCompleteListener<AppSetIdInfo>() {
            @Override
            public void onComplete(@NonNull Task<AppSetIdInfo> task) {
                if (task.isSuccessful()) {
                    // AppSet ID retrieval successful
                    String id = task.getResult().getId();

                    // The callback may be null, in which case the id is simply dropped.
                    if (appSetCallback != null) {
                        appSetCallback.GetAppSetIdCallback(id);
                    }
                } else {
                    // AppSet ID retrieval failed
                    Log.i(AppSetTag, "Fail to get AppSetId: " );

                    if (appSetCallback != null) {
                        // Failure is reported as an empty string, not null, so callers must treat
                        // "" as no id.
                        appSetCallback.GetAppSetIdCallback("");
                    }
                }
            }
        });
    }
}
