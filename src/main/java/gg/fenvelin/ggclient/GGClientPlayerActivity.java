package gg.fenvelin.ggclient;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;

import gg.fenvelin.ggclient.qualityservice.QualityService;

public class GGClientPlayerActivity extends UnityPlayerActivity {

    private String graphicsApi = null;

    /**
     * If either side is null or empty, the other is returned unchanged, and two nulls give null.
     * For example, ("-a", "b") gives "-a b".
     */
    private String joinArguments(String command, String extraArguments) {
        // Handle null or empty cases
        if (extraArguments == null || extraArguments.isEmpty()) {
            return command; // Return command if extraArguments is empty or null
        }
        if (command == null || command.isEmpty()) {
            return extraArguments; // Return extraArguments if command is empty or null
        }
        // Join them with a space
        return command + " " + extraArguments;
    }

    private String queryGraphicsApi() {
        QualityService qualityService = new QualityService(this);
        return qualityService.getGraphicsApi();
    }

    /**
     * Any previous player is quit first. graphicsApi is queried before super.onCreate because the
     * Unity base activity builds its player there and calls updateUnityCommandLineArguments, which
     * appends graphicsApi.
     */
    protected void onCreate(Bundle bundle)
    {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        graphicsApi = queryGraphicsApi();

        super.onCreate(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Checks when we tag click the notification when the application is open
        // in background
        Bundle data = intent.getExtras();
        if (data == null)
        {
            return;
        }

        String messageId = data.getString("google.message_id");

        if (messageId == null)
        {
            messageId = data.getString("message_id");
        }

        // Only intents carrying a message id, such as a notification tap, are handed on as a
        // RECEIVE action with the original extras and data.
        if (messageId != null) {
            Intent forwardingIntent = new Intent(this, MessageForwardingService.class);
            forwardingIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            forwardingIntent.putExtras(intent);
            forwardingIntent.setData(intent.getData());
            MessageForwardingService.a(this, forwardingIntent);
        }

        // Make getIntent() return the newest intent
        setIntent(intent);
    }

    /**
     * A null or empty graphicsApi leaves the command line unchanged.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return joinArguments(cmdLine, graphicsApi);
    }
}
