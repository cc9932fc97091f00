package com.melralor.appcore.utils;

import java.util.HashMap;

/**
 * A module that has a help entry in Settings. Implementers need a public no-argument constructor.
 */
public interface SettingsHelp {

	/**
	 * @return null, or a map with "title", "detail" and "icon" (drawable name) for the profile
	 */
	HashMap<String, String> getHelp(String profile);
}
