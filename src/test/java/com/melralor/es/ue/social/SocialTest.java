/*
 * Reaches the social list through the welcome tour and the mini dashboard with SocialModel
 * cleared, then checks the header row and the last-update subtitle. It also checks where a row
 * leads, depending on whether that network's app is installed. Installing a package through the
 * shadow package manager is how the first network's app counts as installed.
 */
package com.melralor.es.ue.social;

import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.publicinfo.WelcomeActivity;
import com.melralor.es.ue.social.model.SocialModel;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The social networks list, against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aRowOpensTheInstalledAppOrElseTheWebPage() {
		app = loginScreen();
		SocialModel.getInstance().removeModel();
		app.back();
		app.until(() -> app.current() instanceof WelcomeActivity);
		app.tapId("welcome_mini_dash");
		app.tapId("minidash_social");
		app.until(() -> rows() == 5);
		SocialAdapter adapter = (SocialAdapter) ((ListView) app.current().findViewById(R.id.social_list)).getAdapter();
		assertEquals(0, adapter.getItemViewType(0)); // the "University" header
		assertTrue(((SocialActivity) app.current()).getSupportActionBar().getSubtitle().toString().startsWith("Last update"));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(app.current().getPackageManager()).installPackage(facebook);
		app.row(1);
		assertTrue(app.current() instanceof SocialActivity);
		String shown = app.describe();
		assertTrue(shown, shown.contains("leaves app") && shown.contains("fb://page/100000000000001"));
		app.row(2); // X, not installed
		assertTrue(app.current() instanceof MelralorWebView);
		assertEquals("https://x.example/university", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
	}

	private int rows() {
		ListView list = (ListView) app.current().findViewById(R.id.social_list);
		// Returns -1 before the list exists; the 5 rows include the header.
		return list == null ? -1 : list.getAdapter().getCount();
	}
}
