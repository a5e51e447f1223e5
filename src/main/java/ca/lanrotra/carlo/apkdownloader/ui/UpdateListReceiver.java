package ca.lanrotra.carlo.apkdownloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ACTION_UPDATE_LIST, sent by the adapter's filter once it swapped in a new list, redraws the rows
 * and takes the adapter's list back as the activity's, so that taps and sorts index the rows shown.
 */
class UpdateListReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    UpdateListReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Another screen's filter sends the same action, maybe before this screen's list loaded.
        if (!"ACTION_UPDATE_LIST".equals(intent.getAction()) || activity.adapter == null) {
            return;
        }

        activity.adapter.notifyDataSetChanged();
        activity.apps = activity.adapter.getApps();
    }
}
