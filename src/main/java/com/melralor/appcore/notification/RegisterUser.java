package com.melralor.appcore.notification;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.MelralorTask;

import java.util.HashMap;

/**
 * The push registration of this device on the mashup.
 */
public class RegisterUser {

	/**
	 * Asks the mashup to stop sending pushes of userNC to this device. The answer is not used.
	 */
	public static void deregisterUser(String userNC) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userNC", userNC);
		new MelralorTask(Constants.CONTEXT) {
			@Override
			public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
				return callMashup(mashup, params);
			}
		}.executeTask(null, ModulesModel.getInstance().getMashupName("notification", "deregister"), params);
	}
}
