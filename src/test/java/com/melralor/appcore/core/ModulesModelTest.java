/*
 * Checks the ModulesModel singleton under Robolectric: class and mashup names looked up by module
 * and key, config arrays, custom colours with their fallback chain, and what happens when a module
 * is registered again.
 */
package com.melralor.appcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reads the assets registered by MelralorApp.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesModelTest {

	@Test
	public void readsTheRegisteredAssets() {
		ModulesModel modules = ModulesModel.getInstance();
		assertEquals("com.melralor.es.ue.home.HomeActivity", modules.getClass("app", "home"));
		assertEquals("com.melralor.appcore.notification.NotificationActivity", modules.getClass("notification", "activity"));
		// An unknown key returns null rather than throwing.
		assertNull(modules.getClass("app", "missing"));
		assertEquals("participantGetListClient", modules.getMashupName("participant", "list"));
		assertEquals("notificationGetCategoriesClient", modules.getMashupName("notification", "get_categories"));
		// The settings module lists 25 functionality entries in its config.
		assertEquals(25, modules.getJSONArrayConfig("settings", "functionality").length());
		// A module with no roles still returns an array, of length 0, not null.
		assertEquals(0, modules.getJSONArrayConfig("filter", "roles").length());
	}

	@Test
	public void coloursFallBackToTheAppThenADefault() {
		ModulesModel modules = ModulesModel.getInstance();
		// The event module's own colour is used when its config defines one.
		assertEquals(Color.parseColor("#FFF59D"), modules.getCustomColor("event", "header_bottom_line_color"));
		// "filter" is not registered, null is no module: both take the "app" colours
		assertEquals(Color.parseColor("#212121"), modules.getCustomColor("filter", "text_color2"));
		assertEquals(Color.parseColor("#B71C1C"), modules.getCustomColor(null, "background_color1"));
		// A colour no config names falls back to the fixed default 0xFF757575.
		assertEquals(0xFF757575, modules.getCustomColor("filter", "no_such_colour"));
	}

	@Test
	public void aRegistrationIsKeptWhenSetAgain() {
		ModulesModel modules = ModulesModel.getInstance();
		// course is already registered, so setting it again with another file keeps the old
		// registration and its vo entry is still found.
		modules.setConfigModule("course", "event_config.json");
		assertEquals("com.melralor.es.ue.course.model.CourseVO", modules.getClass("course", "vo"));
		modules.removeConfigModule("course");
		// After removal the new file does take effect, and it has no vo entry for course.
		modules.setConfigModule("course", "event_config.json");
		assertNull(modules.getClass("course", "vo"));
		modules.removeConfigModule("course");
		// Restores the course file so the vo entry is found again.
		modules.setConfigModule("course", "course_config.json");
		assertEquals("com.melralor.es.ue.course.model.CourseVO", modules.getClass("course", "vo"));
	}
}
