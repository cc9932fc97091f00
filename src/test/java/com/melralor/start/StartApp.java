package com.melralor.start;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the app and runs the steps file named by -Dsteps (one step a line, # comments):
 * tap TEXT | tap #ID [N-th of that id, from 0] | type #ID TEXT | menu TITLE | menu #ID | row N [#LIST_ID] | back | rotate | wait [MS]
 * | swipe #ID [N] (a finger right to left across it) | pull #ID (a finger down across it: pull to refresh) | browser (opens the web page the app last left for and follows its link back into the app)
 * | push KEY=VALUE ... (a push message with that data, e.g. nId=N30 type=gnr title=Exam moved message=Room B-204).
 * After each step it prints the screen and saves target/start/step-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps");
		List<String> lines = steps == null ? List.of() : Files.readAllLines(new File(steps).toPath());
		File[] old = new File("target/start").listFiles(); // screenshots of an earlier run
		for (int i = 0; old != null && i < old.length; i++) old[i].delete();
		AppDriver app = new AppDriver();
		PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() { // the app's printStackTrace: first lines only
			private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

			@Override
			public void write(int b) {
				if (b != '\n') {
					buf.write(b);
					return;
				}
				String s = buf.toString(StandardCharsets.UTF_8);
				buf.reset();
				if (!s.startsWith("\tat ") && !s.startsWith("\t...")) System.out.println("  (stderr) " + s);
			}
		}, true));
		int n = 0, failed = 0;
		try {
			System.out.println("== step 0: start");
			app.start();
			print(app, n);
			for (String line : lines) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				System.out.println("== step " + ++n + ": " + line);
				try {
					step(app, line);
				} catch (Exception | AssertionError e) {
					failed++;
					System.out.println("!! step " + n + " failed: " + e);
					for (Throwable t = e; t != null; t = t.getCause()) {
						for (StackTraceElement s : t.getStackTrace()) {
							if (s.getClassName().startsWith("com.melralor.") && !s.getClassName().startsWith("com.melralor.start.")) System.out.println("!!   at " + s);
						}
					}
				}
				print(app, n);
			}
		} finally {
			app.stop();
			System.setErr(err);
		}
		if (failed > 0) {
			AssertionError e = new AssertionError(failed + " step(s) failed, see the lines starting with !!");
			e.setStackTrace(new StackTraceElement[0]);
			throw e;
		}
	}

	private static void step(AppDriver app, String line) {
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
			case "tap":
				String[] t = arg.split("\\s+");
				if (arg.startsWith("#")) app.tapId(t[0].substring(1), t.length > 1 ? Integer.parseInt(t[1]) : 0);
				else app.tapText(arg);
				break;
			case "type":
				String[] a = arg.split("\\s+", 2);
				app.type(a[0], a.length > 1 ? a[1] : "");
				break;
			case "menu":
				app.menu(arg);
				break;
			case "row":
				String[] r = arg.split("\\s+");
				app.row(Integer.parseInt(r[0]), r.length > 1 ? r[1] : null);
				break;
			case "back":
				app.back();
				break;
			case "rotate":
				app.rotate();
				break;
			case "swipe":
				String[] sw = arg.split("\\s+");
				app.swipe(sw[0], sw.length > 1 ? Integer.parseInt(sw[1]) : 0);
				break;
			case "pull":
				app.pull(arg);
				break;
			case "browser":
				app.browser();
				break;
			case "push":
				java.util.Map<String, String> push = new java.util.LinkedHashMap<>();
				for (String kv : arg.split("\\s+(?=\\w+=)")) push.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
				app.push(push);
				break;
			case "wait":
				app.waitIdle(arg.isEmpty() ? 2000 : Long.parseLong(arg));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	private static void print(AppDriver app, int n) throws Exception {
		System.out.print(app.describe());
		app.screenshot(new File("target/start/step-" + n + ".png"));
	}
}
