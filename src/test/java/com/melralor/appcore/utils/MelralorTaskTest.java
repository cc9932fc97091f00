/*
 * Runs MelralorTask against a local HTTP server, reached through the mashup.server system
 * property, and checks which finish callback runs for a JSON answer, an HTML answer and a refused
 * connection. RecordingTask keeps the base callbacks and records the callback's name. run starts
 * the call and pumps the main looper until a callback is recorded or ten seconds pass. Each case
 * also checks that the progress dialog shows during the call and is gone afterwards. A second test
 * checks isTimeToRefresh against the refresh interval.
 */
package com.melralor.appcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.melralor.appcore.core.Constants;
import com.melralor.zubron.exception.MelralorException;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelralorTaskTest {

	/** Records which callback ran. */
	static class RecordingTask extends MelralorTask {
		/**
		 * Null until a callback has run; run polls on it.
		 */
		String callback;

		RecordingTask(Context context) {
			super(context);
			// Sets the inherited dialog field so the test can check it is showing while the call
			// runs.
			dialog = new ProgressDialog(context);
		}

		@Override
		public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
			// Goes straight to callMashup; run asserts that its return is true.
			return callMashup(mashup, params);
		}

		@Override
		public void mashupFinishedWithResponse(Object result) throws MelralorException {
			// The base handler runs first, so task.response is already set by the time callback
			// marks the task finished.
			super.mashupFinishedWithResponse(result);
			callback = "response";
		}

		@Override
		public void mashupFinishedWithError(Object result) throws MelralorException {
			super.mashupFinishedWithError(result);
			callback = "error";
		}

		@Override
		public void mashupNetworkError(Object result) throws MelralorException {
			super.mashupNetworkError(result);
			callback = "network";
		}
	}

	@After
	public void tearDown() {
		// Cleared so that a later test does not reach the server this test stopped.
		System.clearProperty("mashup.server");
	}

	/** A JSON client echoes the request body inside a NOK answer; any other client answers HTML. */
	@Test
	public void eachAnswerReachesItsCallback() throws Exception {
		// Port 0 lets the system pick a free port, read back when the property is set.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mashup/", exchange -> {
			InputStream in = exchange.getRequestBody();
			// The \A delimiter makes next() return the whole body as one token.
			String request = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			boolean json = exchange.getRequestURI().getPath().equals("/mashup/jsonClient");
			// The request body is pasted in verbatim, so the answer parses only if the task sends
			// its params as a JSON object; the echo assertions read userId and lat back as a
			// number.
			byte[] body = (json ? "{\"testResponse\":{\"status\":\"NOK\",\"echo\":" + request + "}}" : "<html>busy</html>").getBytes("UTF-8");
			// A 200 status with an HTML body still goes to the error callback, not the network
			// one.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.setProperty("mashup.server", "http://127.0.0.1:" + server.getAddress().getPort());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", "u1");
		params.put("lat", 40.5);

		RecordingTask task = run(activity, "jsonClient", params);
		assertEquals("response", task.callback);
		assertEquals("NOK", task.response.getJSONObject("testResponse").getString("status"));
		assertEquals("u1", task.response.getJSONObject("testResponse").getJSONObject("echo").getString("userId"));
		assertEquals(40.5, task.response.getJSONObject("testResponse").getJSONObject("echo").getDouble("lat"), 0);
		assertFalse(task.dialog.isShowing());

		task = run(activity, "htmlClient", params);
		assertEquals("error", task.callback);
		// The HTML answer leaves response null.
		assertNull(task.response);
		assertFalse(task.dialog.isShowing());

		// With the server stopped the connection fails, which selects the network callback.
		server.stop(0);
		task = run(activity, "jsonClient", params);
		assertEquals("network", task.callback);
		assertFalse(task.dialog.isShowing());
	}

	private RecordingTask run(Activity activity, String client, HashMap<String, Object> params) throws InterruptedException {
		RecordingTask task = new RecordingTask(activity);
		assertTrue(task.executeTask(null, client, params));
		assertTrue(task.dialog.isShowing());
		// Ten-second limit: if no callback arrives, the task comes back with callback null and the
		// caller's assertEquals fails instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (task.callback == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Idling the main looper lets anything the task posted to the main thread run between
			// sleeps.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return task;
	}

	@Test
	public void isTimeToRefresh() {
		RecordingTask task = new RecordingTask(Robolectric.buildActivity(Activity.class).setup().get());
		long now = new Date().getTime();
		// A null date counts as due.
		assertTrue(task.isTimeToRefresh(null));
		assertTrue(task.isTimeToRefresh(new Date(0)));
		// A date one second beyond the refresh constant is due; one from a second ago is not.
		assertTrue(task.isTimeToRefresh(new Date(now - Constants.DEFAULT_SECONDS_TO_REFRESH_LIST - 1000)));
		assertFalse(task.isTimeToRefresh(new Date(now - 1000)));
	}
}
