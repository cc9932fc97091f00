/*
 * Application entry point: it enables multidex before anything else loads. On creation it turns on
 * tracking with Firebase analytics, asks Google Play services to update the security provider, and
 * registers each module's JSON config file with the ModulesModel singleton. It also holds one
 * HowToLoginVO that the static getter shares.
 */
package com.melralor.es.ue.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.melralor.appcore.analytics.FirebaseAnalyticsMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.es.ue.publicinfo.model.HowToLoginVO;

public class MelralorApp extends MelralorApplication {

    private static final HowToLoginVO howToLoginVO = new HowToLoginVO();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run in attachBaseContext, so classes in secondary dex files are available before
		// onCreate.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
        ACTIVE_TRACKER = true;
        melralorAnalytics = new FirebaseAnalyticsMelralor(this);
        try {
            // Failures here are only printed; startup goes on with the existing provider.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // Later lookups such as ModulesModel getClass("app", "public") and getJSONArrayConfig read
        // the configs registered here, so these calls must come before any module is used.
        ModulesModel.getInstance().setConfigModule("app", "app_config.json");
        ModulesModel.getInstance().setConfigModule("notification", "notification_config.json");
        ModulesModel.getInstance().setConfigModule("settings", "settings_config.json");
        ModulesModel.getInstance().setConfigModule("message", "message_config.json");
        ModulesModel.getInstance().setConfigModule("participant", "participant_config.json");
        ModulesModel.getInstance().setConfigModule("announcement", "announcement_config.json");
        ModulesModel.getInstance().setConfigModule("event", "event_config.json");
        ModulesModel.getInstance().setConfigModule("course", "course_config.json");
	}

    public static HowToLoginVO getHowtologinvo() {
        return howToLoginVO;
    }

}
