/*
 * Stand-in for the local broadcast library under the name the code uses: hands on to the Support
 * Library's LocalBroadcastManager.
 */
package broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadcastHub {

    private final LocalBroadcastManager manager;

    private LocalBroadcastHub(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static LocalBroadcastHub getInstance(Context context) {
        return new LocalBroadcastHub(LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
