package com.melralor.appcore.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.MelralorPush;

/**
 * Receives the push messages (registered in the manifest for the push service's action): hands
 * their extras to the visible screen when it takes pushes, then syncs the notifications, which
 * repaints the badges.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ActivityMelralor.visibleActivity instanceof MelralorPush) {
			((MelralorPush) ActivityMelralor.visibleActivity).onPushReceived(intent.getExtras());
		}
		NotificationCore.syncNotifications();
	}
}
