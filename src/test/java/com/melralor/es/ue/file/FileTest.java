/*
 * Checks a course's file list: folder titles and files in one list, a file's URL opening in the
 * browser, and a file added to the server's data appearing after pull to refresh. The @Before
 * method drops the cached file model, so the list is fetched from the server.
 */
package com.melralor.es.ue.file;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.openCourse;
import static com.melralor.es.ue.course.CourseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.melralor.es.ue.R;
import com.melralor.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A course's files, under their folders; a file opens in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

	private AppDriver app;

	@Before
	public void clearCaches() {
		new FileActivity().removeModel();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void filesShowUnderTheirFoldersAndOpenInTheBrowser() throws Exception {
		app = openCourse("lucia.martin", "Student#1", 0);
		app.tapId("coursedetail_files_btn");
		// The list mixes folder titles and files: row 3 is a folder and row 4 a file inside it.
		app.until(() -> count(app, R.id.file_list) == 5);
		assertEquals("Unit 2 - Requirements", text(app, R.id.file_list, 3, R.id.file_title));
		app.row(4, "file_list");
		assertTrue(app.describe().contains("leaves app: android.intent.action.VIEW https://lms.university.example/4101/requirements.docx"));

		JSONArray files = app.server().data().getJSONArray("files");
		// The new file goes under the same folder path, and its URL has no scheme.
		files.put(new JSONObject().put("courseNC", "IS201-2026").put("type", "pdf").put("fileTitle", "Errata")
				.put("path", "Unit 2 - Requirements").put("fileURL", "lms.university.example/4101/errata.pdf"));
		app.pull("file_container");
		// The pull reloads from the server, adding a sixth row.
		app.until(() -> count(app, R.id.file_list) == 6);
		app.row(5, "file_list");
		assertTrue(app.describe().contains("VIEW http://lms.university.example/4101/errata.pdf")); // no scheme: http
	}
}
