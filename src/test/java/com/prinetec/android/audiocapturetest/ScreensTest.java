/*
 * Navigation tests: clicking a view on Home or Settings must start the expected screen, judged by
 * the class name in the next started intent, and About must show the app's name somewhere in its
 * views.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telmevia.voiceplus.R;

import org.junit.Test;

public class ScreensTest extends AppTest {

	/**
	 * Clicks the view and returns the component class of the next started intent.
	 */
	private static String opened(Activity activity, int view) {
		activity.findViewById(view).performClick();
		return next().getComponent().getClassName();
	}

	@Test
	public void homeOpensRecordPlaybackAndSettings() {
		Home home = start(Home.class);
		assertEquals(Record.class.getName(), opened(home, R.id.imageView4));
		assertEquals(Playback.class.getName(), opened(home, R.id.imageView5));
		assertEquals(Settings.class.getName(), opened(home, R.id.imageView2));
	}

	@Test
	public void settingsOpensAboutAndFeedback() {
		Settings settings = start(Settings.class);
		assertEquals(About.class.getName(), opened(settings, R.id.tr_More1));
		assertEquals(Feedback.class.getName(), opened(settings, R.id.tr_More2));
	}

	@Test
	public void aboutShowsTheAppsName() {
		About about = start(About.class);
		assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains("Voice++"));
	}
}
