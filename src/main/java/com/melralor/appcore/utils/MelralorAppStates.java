package com.melralor.appcore.utils;

/**
 * A screen told once, by ActivityMelralor, after the app's version changed.
 */
public interface MelralorAppStates {

	void onAppUpdated();
}
