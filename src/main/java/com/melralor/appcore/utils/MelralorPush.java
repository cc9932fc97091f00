package com.melralor.appcore.utils;

import android.os.Bundle;

/**
 * A screen that takes the extras of a push message.
 */
public interface MelralorPush {

	void onPushReceived(Bundle content);
}
