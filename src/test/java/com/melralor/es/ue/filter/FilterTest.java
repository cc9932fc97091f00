/*
 * Checks the news area filter: ticking areas and saving stores their ids in FilterModel under the
 * NEWS key as a comma-separated list, and the news reloads with only those areas. The news and
 * filter models are cleared before login, so both lists come from the server. rows() returns -1
 * while a list is absent or hidden, which lets each wait tell the list in front apart from one
 * behind it.
 */
package com.melralor.es.ue.filter;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.filter.model.FilterModel;
import com.melralor.es.ue.news.NewsActivity;
import com.melralor.es.ue.news.model.NewsModel;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The area filter of the news list, against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void tickedAreasAreSavedAndTheNewsReloadWithOnlyThoseAreas() {
		app = loginScreen();
		NewsModel.getInstance().removeModel();
		FilterModel.getInstance().removeModel();
		logIn(app, "elena.sanz", "Alumni#1");
		app.tapId("dash_news_btn");
		app.until(() -> rows(R.id.news_list_view) == 4);
		app.menu("#menu_news_filter");
		app.until(() -> rows(R.id.filter_list_view) == 4);
		app.tapId("filter_check", 0); // Engineering and technology
		app.tapId("filter_check", 2); // Health sciences
		app.menu("#menu_filter_save");
		assertTrue(app.current() instanceof NewsActivity);
		// The ticked rows 0 and 2 are saved as A1 and A3, in list order.
		assertEquals("A1,A3", FilterModel.getInstance().getFilter("NEWS"));
		app.until(() -> rows(R.id.news_list_view) == 2); // the ranking news and the simulation hospital
		app.menu("#menu_news_filter");
		app.until(() -> rows(R.id.filter_list_view) == 4);
		// Reopened, the filter must show the saved choice, with only rows 0 and 2 ticked.
		ListView areas = (ListView) app.current().findViewById(R.id.filter_list_view);
		// Checks all four rows, and the failure message names the area index.
		for (int i = 0; i < 4; i++)
			assertEquals("area " + i, i == 0 || i == 2, ((CheckBox) areas.getChildAt(i).findViewById(R.id.filter_check)).isChecked());
	}

	private int rows(int list) {
		ListView view = (ListView) app.current().findViewById(list);
		// getAdapter().getCount() counts items, not the rows actually drawn.
		return view == null || !view.isShown() ? -1 : view.getAdapter().getCount();
	}
}
