package com.melralor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mashup.MashupServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric as Android would: the manifest's Application and LAUNCHER activity, with the
 * mashup stand-in running. Follows the activities the app starts (extras, flags, results) on a back stack and
 * lets a caller tap, type, pick menu items and rows, go back, rotate, wait, and read the screen.
 */
public class AppDriver {
	/** One activity on the back stack: its controller, the intent that started it and its request code. */
	private static class Entry {
		ActivityController<? extends Activity> c;
		Intent intent;
		int requestCode;
		int state; // 0 resumed, 1 paused, 2 stopped, 3 destroyed
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	private MashupServer server;
	private Intent left; // the last intent that left the app, for browser()
	private int toasts, logs;

	/** Starts the mashup stand-in and the LAUNCHER activity (the first screen). */
	public Activity start() {
		server = MashupServer.start();
		// a new process: no notification sync in flight (an earlier test may have stopped before its answer came)
		org.robolectric.util.ReflectionHelpers.setStaticField(com.melralor.appcore.notification.NotificationCore.class, "syncing", false);
		System.setProperty("mashup.server", server.baseUrl());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(p);
			l.setLatitude(40.4168);
			l.setLongitude(-3.7038);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(p, true);
			shadowOf(lm).setLastKnownLocation(p, l);
		}
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		shadowOf(Looper.getMainLooper()).idle(); // what it starts is followed by the next step
		return current();
	}

	/** Stops the mashup stand-in. */
	public void stop() {
		if (server != null) server.stop();
	}

	/** The activity in front, or null once the app has closed. */
	public Activity current() {
		return stack.isEmpty() ? null : top().c.get();
	}

	public void tapText(String text) {
		View v = find(text, true);
		if (v == null) v = find(text, false);
		if (v == null) throw new IllegalStateException("no text \"" + text + "\" on screen");
		click(v);
	}

	public void tapId(String idName) {
		tapId(idName, 0);
	}

	/** Taps the index-th shown view with this id, top to bottom (e.g. the check box of a list's third row). */
	public void tapId(String idName, int index) {
		click(view(idName, index));
	}

	public void type(String idName, String text) {
		View v = view(idName, 0);
		v.requestFocus();
		((TextView) v).setText(text);
		settle();
	}

	/** Picks the options menu item with this title (or #id name, or #home for up) as a tap on it would. */
	public void menu(String titleOrId) {
		Activity a = live();
		awaitLoading();
		if (dialog() != null) throw new IllegalStateException("a dialog is showing");
		int id = titleOrId.equals("#home") ? android.R.id.home : titleOrId.startsWith("#") ? id(titleOrId.substring(1)) : 0;
		Menu m = actionMenu(a.getWindow().getDecorView());
		if (m == null) { // no action bar: the menu that the menu key would build
			m = new RoboMenu(a);
			if (!a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m) || !a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m)) m.clear();
		}
		MenuItem item = findItem(m, titleOrId, id);
		if (item == null && id != android.R.id.home) throw new IllegalStateException("no menu item \"" + titleOrId + "\"");
		if (item == null || m instanceof RoboMenu) a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item != null ? item : new RoboMenuItem(id));
		else m.performIdentifierAction(item.getItemId(), 0);
		settle();
	}

	public void row(int index) {
		row(index, null);
	}

	/** Picks row index of the list with this id name (or of the first list on screen). */
	public void row(int index, String listIdName) {
		AdapterView<?> av = (AdapterView<?>) (listIdName != null ? view(listIdName, 0) : firstList(root()));
		if (av == null) throw new IllegalStateException("no list on screen");
		if (av instanceof AbsSpinner) {
			av.setSelection(index);
		} else {
			View child = av.getChildAt(index - av.getFirstVisiblePosition());
			if (child == null) {
				av.setSelection(index);
				settle();
				child = av.getChildAt(index - av.getFirstVisiblePosition());
			}
			av.performItemClick(child, index, av.getItemIdAtPosition(index));
		}
		settle();
	}

	/** The back key, once a loading dialog in front has gone: closes a dialog if one shows, else goes to the activity. */
	public void back() {
		awaitLoading();
		Dialog d = dialog();
		if (d != null) d.onBackPressed();
		else live().onBackPressed();
		settle();
	}

	/** Turns the screen to the other orientation (the activity is recreated unless it handles the change). */
	public void rotate() {
		boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		ActivityController<? extends Activity> c = top().c.configurationChange();
		if (!c.get().getWindow().getDecorView().isAttachedToWindow()) c.visible(); // a recreated activity
		settle();
	}

	/** Lets ms of time pass: background threads run for real, the main looper's clock moves with them (by ms at least, also on a slow machine). */
	public void waitIdle(long ms) {
		long end = System.currentTimeMillis() + ms, clockEnd = android.os.SystemClock.uptimeMillis() + ms;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			settle();
		} while (System.currentTimeMillis() < end || android.os.SystemClock.uptimeMillis() < clockEnd);
	}

	/** A push message with this data (e.g. nId, type, title, message, cId), as the backend sends one: the mashup stand-in records its notification, the push stand-in delivers it. */
	public void push(java.util.Map<String, String> data) {
		server.addNotification(data);
		events.add("push " + data);
		com.melralor.push.PushService.send(app, data);
		settle();
	}

	/** A finger drawn right to left across the index-th shown view with this id (e.g. a row that swipes open). */
	public void swipe(String idName, int index) {
		drag(view(idName, index), 1, .5f, 0, .5f);
	}

	/**
	 * A finger drawn down across the shown view with this id, as a user pulls a list to refresh it, once its spinner has stopped
	 * (a pull does nothing while it turns). As a user, it pulls again when an earlier call's answer stopped the spinner before
	 * the refresh began.
	 */
	public void pull(String idName) {
		View v = view(idName, 0);
		for (int i = 0; i < 3; i++) {
			if (v instanceof SwipeRefreshLayout) until(() -> !((SwipeRefreshLayout) v).isRefreshing());
			if (drag(v, .5f, 0, .5f, 1) || !(v instanceof SwipeRefreshLayout)) return;
		}
	}

	/**
	 * A finger drawn across the view between two points, given as fractions of its width and height (5 px inside its edges), once
	 * the view is laid out. True if the view is a spinner still turning once the animations that the finger started have ended.
	 */
	private boolean drag(View v, float fromX, float fromY, float toX, float toY) {
		until(() -> v.isLaidOut() && !v.isLayoutRequested());
		int[] p = new int[2];
		v.getLocationInWindow(p);
		float x0 = p[0] + 5 + (v.getWidth() - 10) * fromX, x1 = p[0] + 5 + (v.getWidth() - 10) * toX;
		float y0 = p[1] + 5 + (v.getHeight() - 10) * fromY, y1 = p[1] + 5 + (v.getHeight() - 10) * toY;
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 10) / 10f;
			v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
		}
		List<View> moving = new ArrayList<>();
		animating(v.getRootView(), moving);
		waitIdle(500);
		until(() -> moving.stream().allMatch(a -> a.getAnimation() == null));
		boolean refreshing = v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing();
		// Robolectric runs a view animation to its end but leaves out the view's onAnimationEnd, where Android goes on (the refresh spinner starts the refresh there)
		for (View a : moving) org.robolectric.util.ReflectionHelpers.callInstanceMethod(a, "onAnimationEnd");
		settle();
		return refreshing;
	}

	private static void animating(View v, List<View> out) {
		if (v.getAnimation() != null) out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) animating(((ViewGroup) v).getChildAt(i), out);
	}

	/** The mashup stand-in (a test may change its data). */
	public MashupServer server() {
		return server;
	}

	/** The browser: loads the web page the app last left for, shows its text and follows its link back into the app, if it has one. */
	public void browser() {
		if (left == null || left.getData() == null || !left.getData().toString().startsWith("http")) throw new IllegalStateException("no web page was opened");
		String page;
		try (java.io.InputStream in = new java.net.URL(left.getData().toString()).openStream()) {
			page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("the page did not load: " + left.getData(), e);
		}
		left = null;
		events.add("browser: " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"((?!https?:)[^\"]+)\"").matcher(page);
		if (!link.find()) return;
		try {
			launch(Intent.parseUri(link.group(1), Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE), -1);
		} catch (java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** Lets the background work run until the condition holds, for at most about 20 s; fails with the screen if it never does. */
	public void until(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) waitIdle(50);
		if (!done.getAsBoolean()) throw new AssertionError("timed out at\n" + describe());
	}

	/** The screen as text: activity in front, visible texts, dialog, and what happened since the last call. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		if (ShadowToast.shownToastCount() > toasts) events.add("toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		List<ShadowLog.LogItem> all = ShadowLog.getLogs();
		for (int i = logs; i < all.size(); i++) {
			if (all.get(i).type >= Log.ERROR) events.add("log E/" + all.get(i).tag + ": " + all.get(i).msg);
		}
		logs = all.size();
		for (String e : events) sb.append("  * ").append(e).append('\n');
		events.clear();
		Activity a = current();
		if (a == null) return sb.append("(app closed)\n").toString();
		StringBuilder names = new StringBuilder();
		for (Entry e : stack) names.append(names.length() > 0 ? " > " : "").append(e.c.get().getClass().getSimpleName());
		sb.append("[").append(a.getClass().getSimpleName()).append("] \"").append(a.getTitle()).append("\"  stack: ")
				.append(names).append('\n');
		texts(a.getWindow().getDecorView(), sb, "  ");
		Menu m = actionMenu(a.getWindow().getDecorView());
		StringBuilder items = new StringBuilder();
		for (int i = 0; m != null && i < m.size(); i++) {
			if (m.getItem(i).isVisible()) items.append(items.length() > 0 ? " | " : "").append(m.getItem(i).getTitle());
		}
		if (items.length() > 0) sb.append("  menu: ").append(items).append('\n');
		Dialog d = dialog();
		if (d != null) texts(d.getWindow().getDecorView(), sb.append("  dialog:\n"), "    ");
		return sb.toString();
	}

	/** Draws the activity's window (and a showing dialog over it) into a PNG. */
	public void screenshot(File file) throws Exception {
		if (current() == null) return;
		View root = current().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// ---- activities ----

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** Runs what is due on the main looper and follows started and finished activities until nothing changes. */
	private void settle() {
		for (int guard = 0; guard < 100; guard++) {
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
			if (next != null) {
				shadowOf(app).clearNextStartedActivities();
				launch(next.intent, next.requestCode);
				continue;
			}
			Entry done = null;
			for (Entry e : stack) if (e.c.get().isFinishing()) done = e;
			if (done == null) return;
			finish(done);
		}
	}

	private void launch(Intent intent, int requestCode) {
		ComponentName cn = ours(intent);
		if (cn == null) {
			events.add("leaves app: " + show(intent));
			left = intent;
			return;
		}
		int f = intent.getFlags();
		events.add("start " + cn.getShortClassName() + (requestCode >= 0 ? " for result " + (requestCode & 0xffff) : "") + " " + show(intent.getExtras()));
		if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			while (!stack.isEmpty()) down(stack.remove(stack.size() - 1), 3);
		}
		int i = stack.size() - 1;
		while (i >= 0 && !stack.get(i).c.get().getClass().getName().equals(cn.getClassName())) i--;
		boolean singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if (i >= 0 && (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (stack.size() > i + 1) down(stack.remove(stack.size() - 1), 3);
			if (!singleTop) down(stack.remove(i), 3);
		}
		if (singleTop && !stack.isEmpty() && !top().c.get().isFinishing() && top().c.get().getClass().getName().equals(cn.getClassName())) { // a finishing one is no longer on top
			Entry e = top();
			down(e, 1);
			e.c.newIntent(intent);
			up(e);
			return;
		}
		Entry below = stack.isEmpty() ? null : top();
		if (below != null) down(below, 1);
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		try {
			e.c = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class),
					new Intent(intent).setComponent(cn));
		} catch (ClassNotFoundException x) {
			throw new IllegalStateException("no class for " + cn, x);
		}
		stack.add(e);
		e.c.setup();
		if (below != null) down(below, 2);
	}

	/** The component of one of our activities that the intent starts, or null if it leaves the app. */
	private ComponentName ours(Intent intent) {
		String pkg = app.getPackageName();
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		if (ri == null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(pkg)) {
			throw new IllegalStateException("ActivityNotFoundException: " + intent.getComponent().getClassName() + " is not in the manifest");
		}
		return ri != null && pkg.equals(ri.activityInfo.packageName) ? new ComponentName(pkg, ri.activityInfo.name) : null;
	}

	/** Removes a finished activity; if it was in front, the one below gets its result and comes back. */
	private void finish(Entry e) {
		int i = stack.indexOf(e);
		stack.remove(i);
		Activity a = e.c.get();
		int code = shadowOf(a).getResultCode();
		Intent data = shadowOf(a).getResultIntent();
		events.add("finish " + a.getClass().getSimpleName() + (e.requestCode >= 0 ? " result " + code + " " + show(data == null ? null : data.getExtras()) : ""));
		down(e, 1);
		if (i == stack.size() && i > 0) {
			Entry b = top();
			if (b.state == 2) {
				b.c.restart();
				b.state = 1;
			}
			if (e.requestCode >= 0) shadowOf(b.c.get()).receiveResult(e.intent, code, data);
			if (!b.c.get().isFinishing()) up(b); // Android does not resume an activity that is finishing
		}
		down(e, 3);
	}

	private static void down(Entry e, int to) {
		if (e.state < 1 && to >= 1) e.c.pause();
		if (e.state < 2 && to >= 2) e.c.stop();
		if (e.state < 3 && to >= 3) e.c.destroy();
		e.state = Math.max(e.state, to);
	}

	private static void up(Entry e) {
		if (e.state == 2) e.c.restart();
		if (e.state >= 1) e.c.resume().topActivityResumed(true);
		e.state = 0;
	}

	// ---- views ----

	/** As a user does, waits (at most 10 s) for a loading dialog in front to go before touching the screen. */
	private void awaitLoading() {
		for (long end = System.currentTimeMillis() + 10000; dialog() instanceof ProgressDialog && System.currentTimeMillis() < end; ) waitIdle(50);
	}

	/** The dialog in front, if one shows. */
	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	/** Where taps go: a showing dialog, else the activity's window. */
	private View root() {
		awaitLoading();
		Dialog d = dialog();
		if (d != null) return d.getWindow().getDecorView();
		return live().getWindow().getDecorView();
	}

	private Activity live() {
		if (stack.isEmpty()) throw new IllegalStateException("the app is closed");
		return current();
	}

	private int id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	private View view(String idName, int index) {
		String name = idName.startsWith("#") ? idName.substring(1) : idName;
		List<View> found = new ArrayList<>();
		byId(root(), id(name), found);
		found.sort((a, b) -> Integer.compare(y(a), y(b)));
		if (found.size() <= index) throw new IllegalStateException("no view #" + name + (index > 0 ? " " + index : "") + " on screen");
		return found.get(index);
	}

	private static void byId(View v, int id, List<View> out) {
		if (!v.isShown()) return;
		if (id != 0 && v.getId() == id) out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) byId(((ViewGroup) v).getChildAt(i), id, out);
	}

	private static boolean visible(View v) {
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	/** The first view, top to bottom, whose text equals (else contains) the text. */
	private View find(String text, boolean onlyVisible) {
		List<View> all = views(root(), onlyVisible);
		for (View v : all) if (text(v).equals(text)) return v;
		for (View v : all) if (text(v).contains(text)) return v;
		return null;
	}

	/** Shown texts, fields and clickable views without text (by id), top to bottom. */
	private static List<View> views(View root, boolean onlyVisible) {
		List<View> out = new ArrayList<>();
		collect(root, out, onlyVisible);
		out.sort((a, b) -> Integer.compare(y(a), y(b)));
		return out;
	}

	private static void collect(View v, List<View> out, boolean onlyVisible) {
		if (!v.isShown() || onlyVisible && !visible(v)) return;
		if (v instanceof TextView ? text(v).length() > 0 || v instanceof EditText || v instanceof CompoundButton : v.isClickable() && v.getId() != View.NO_ID) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, onlyVisible);
		}
	}

	private static int y(View v) {
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		return p[1];
	}

	/** A tap: the view or its nearest clickable ancestor, or the list row it sits in. */
	private void click(View v) {
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			if (x.isClickable()) {
				if (x.isEnabled()) x.performClick();
				else events.add("tap on a disabled view: " + label(x));
				settle();
				return;
			}
			if (x.getParent() instanceof AdapterView && !(x.getParent() instanceof AbsSpinner)) {
				AdapterView<?> av = (AdapterView<?>) x.getParent();
				int pos = av.getPositionForView(x);
				av.performItemClick(x, pos, av.getItemIdAtPosition(pos));
				settle();
				return;
			}
		}
		throw new IllegalStateException("nothing to tap at " + label(v));
	}

	private static AdapterView<?> firstList(View v) {
		if (v instanceof AdapterView && visible(v)) return (AdapterView<?>) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> a = firstList(((ViewGroup) v).getChildAt(i));
				if (a != null) return a;
			}
		}
		return null;
	}

	/** The menu of a shown action bar (its action items and overflow). */
	private static Menu actionMenu(View v) {
		if (!v.isShown()) return null;
		if (v instanceof android.support.v7.widget.ActionMenuView) return ((android.support.v7.widget.ActionMenuView) v).getMenu();
		if (v instanceof android.widget.ActionMenuView) return ((android.widget.ActionMenuView) v).getMenu();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Menu m = actionMenu(((ViewGroup) v).getChildAt(i));
			if (m != null) return m;
		}
		return null;
	}

	private static MenuItem findItem(Menu m, String title, int id) {
		for (int i = 0; i < m.size(); i++) {
			MenuItem it = m.getItem(i);
			if (!it.isVisible()) continue;
			if (it.getItemId() == id && id != 0 || title.equalsIgnoreCase(String.valueOf(it.getTitle()))) return it;
			MenuItem sub = it.hasSubMenu() ? findItem(it.getSubMenu(), title, id) : null;
			if (sub != null) return sub;
		}
		return null;
	}

	// ---- text ----

	private static String text(View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	private String label(View v) {
		String t = text(v).replace('\n', ' ');
		if (!(v instanceof TextView)) return "[#" + name(v) + "]";
		if (v instanceof EditText) return "[#" + name(v) + ": " + (t.isEmpty() && ((EditText) v).getHint() != null ? "(" + ((EditText) v).getHint() + ")" : t) + "]";
		if (v instanceof CompoundButton) return (((CompoundButton) v).isChecked() ? "[x] #" : "[ ] #") + name(v) + " " + t;
		return t;
	}

	/** Visible texts of a window, top to bottom; views at the same height share a line. */
	private void texts(View root, StringBuilder sb, String indent) {
		int last = Integer.MIN_VALUE;
		for (View v : views(root, true)) {
			sb.append(y(v) == last ? "  " : (last == Integer.MIN_VALUE ? "" : "\n") + indent).append(label(v));
			last = y(v);
		}
		if (last != Integer.MIN_VALUE) sb.append('\n');
	}

	private String name(View v) {
		try {
			return app.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "?";
		}
	}

	private static String show(Intent i) {
		if (i == null) return "";
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) return "chooser for " + show((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT));
		return i.getAction() + (i.getData() != null ? " " + i.getData() : "") + (i.getType() != null ? " type " + i.getType() : "")
				+ (i.getComponent() != null ? " " + i.getComponent().flattenToShortString() : "") + " " + show(i.getExtras());
	}

	private static String show(Bundle b) {
		if (b == null || b.isEmpty()) return "";
		StringBuilder sb = new StringBuilder("{");
		for (String k : b.keySet()) {
			Object o = b.get(k);
			sb.append(sb.length() > 1 ? ", " : "").append(k).append('=').append(o instanceof String[] ? String.join("|", (String[]) o) : o);
		}
		return sb.append('}').toString();
	}
}
