/*
 * Logs in as an alumna, opens the campus list and one campus's map, then checks the coordinates
 * describe lists, the camera the map reports and the tour link. camera digs the SupportMapFragment
 * out of the screen's fragment and waits for getMapAsync to deliver the camera position. Rotating
 * must leave the same screen with the same camera.
 */
package com.melralor.es.ue.campus;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The campus list and a campus's map: the campus, its map points, the camera on it, and the virtual tour.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aCampusShowsOnItsMapWithItsPointsAndTour() {
		openMap(1);
		String screen = app.describe();
		// describe prints coordinates to four decimals; the campus and both of its points must
		// show.
		assertTrue(screen, screen.contains("40.5330, -3.6385") && screen.contains("40.5332, -3.6388") && screen.contains("40.5326, -3.6380"));
		assertEquals(40.5330, camera().target.latitude, 1e-6);
		assertEquals(16, camera().zoom, 0);
		app.tapId("campus_video_container");
		assertTrue(app.current() instanceof MelralorWebView);
		// The tour opens in the app's web view, with its address in the intent extra.
		assertEquals("https://university.example/campus-tour", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
	}

	@Test
	public void aCampusWithoutMapPointsShowsOnlyItself() {
		openMap(3); // Valencia
		assertTrue(app.describe().contains("39.4699, -0.3763"));
		// With no points, the camera still centres on the campus itself.
		assertEquals(-0.3763, camera().target.longitude, 1e-6);
	}

	@Test
	public void turningTheScreenKeepsTheMap() {
		openMap(1);
		// After the rotation, the map must still be in front and centred where it was.
		app.rotate();
		assertTrue(app.current() instanceof CampusMapActivity);
		assertEquals(40.5330, camera().target.latitude, 1e-6);
	}

	/** Logs in as alumni, opens the campus list and the map of the campus in that row. */
	private void openMap(int row) {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		app.tapId("dash_campus_btn");
		// Waits for all four campuses to load before a row is tapped.
		app.until(() -> count(app, R.id.campus_list_view) == 4);
		app.row(row, "campus_list_view");
		assertTrue(app.current() instanceof CampusMapActivity);
		// A short pause so the map is in place before camera looks it up.
		app.waitIdle(200);
	}

	private CameraPosition camera() {
		// A one-element array lets the callback store a result that the polling lambda can read.
		final CameraPosition[] camera = new CameraPosition[1];
		SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) app.current()).getSupportFragmentManager()
				.findFragmentById(R.id.main_container).getChildFragmentManager().findFragmentById(R.id.map);
		map.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				camera[0] = googleMap.getCameraPosition();
			}
		});
		// getMapAsync may call back later, so this polls until the position is stored.
		app.until(() -> camera[0] != null);
		return camera[0];
	}
}
