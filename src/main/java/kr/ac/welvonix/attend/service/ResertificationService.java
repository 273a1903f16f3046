package kr.ac.welvonix.attend.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class ResertificationService extends IntentService {
    public ResertificationService() {
        super("BootCompletedService");
    }

    /**
     * Re-broadcasts the message id and contents as "action.recertification", limited to this
     * package, then launches the app and releases the receiver's wake lock.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String messageId = intent.getStringExtra("MESSAGE_ID");
        String strContents = intent.getStringExtra("CONTENTS");
        Intent intentRestart = new Intent("action.recertification");
        intentRestart.putExtra("MESSAGE_ID", messageId);
        intentRestart.putExtra("CONTENTS", strContents);
        intentRestart.setPackage(getPackageName());
        sendBroadcast(intentRestart);

        startActivity(getPackageManager().getLaunchIntentForPackage("kr.ac.welvonix.attend"));
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
