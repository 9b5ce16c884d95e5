package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Runs the app under Robolectric with one external storage folder for the whole run (Playback,
 * Countdown and Record fix their paths when they load), emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final Path STORAGE = storage();
	/**
	 * Resolved against the working directory of the test run.
	 */
	static final Path MIC = Paths.get("stubs/mic.m4a");

	private static Path storage() {
		try {
			return Files.createTempDirectory("phone-storage");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void emptyStorage() throws IOException {
		try (Stream<Path> files = Files.walk(STORAGE)) {
			// Reverse order deletes files before their folders, since File.delete fails on a
			// folder that is not empty. The root itself is kept.
			files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(STORAGE)).forEach(p -> p.toFile().delete());
		}
		// Set again before every test so each test starts from this folder.
		ShadowEnvironment.setExternalStorageDirectory(STORAGE);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static File folder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		folder.mkdirs();
		return folder;
	}

	static <T extends Activity> T start(Class<T> cls) {
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(cls).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The most recent activity that the app started and no call here took yet. */
	static Intent next() {
		// Idles first so starts posted to the main looper are counted.
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as background work ends, for up to 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// A wall-clock deadline, since the waited-on work runs on real background threads.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Runs posted callbacks such as onPostExecute after each nap.
			idle();
		}
	}

	/** Picks the item with that title from the popup menu that is shown. */
	static void pick(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Clicks every item with that title, not just the first.
		for (int i = 0; i < popup.getMenu().size(); i++) {
			if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
			}
		}
	}

	static String drawableName(Drawable drawable) {
		// Works only for drawables created from a resource id.
		return app().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	static File copyMic(File folder, String name) throws IOException {
		File file = new File(folder, name);
		// Files.copy fails if the name already exists, which is why emptyStorage runs first.
		Files.copy(MIC, file.toPath());
		return file;
	}
}
