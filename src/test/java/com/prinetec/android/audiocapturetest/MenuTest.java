/*
 * Checks that the popup menus of Record, Playback and Countdown each offer About, Feedback and
 * Bluetooth Settings, and that each item starts the expected screen.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.telmevia.voiceplus.R;

import org.junit.Test;

public class MenuTest extends AppTest {

	private static void assertMenuOpensAboutFeedbackAndBluetoothSettings(Activity activity, int menuButton) {
		for (String title : new String[] {"About", "Feedback", "Bluetooth Settings"}) {
			// A fresh popup is opened for each pick.
			activity.findViewById(menuButton).performClick();
			pick(title);
		}
		// next() gives the most recent start first, so the three intents come back in reverse
		// order of the picks.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next().getAction());
		assertEquals(Feedback.class.getName(), next().getComponent().getClassName());
		assertEquals(About.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void popupMenusOfRecordPlaybackAndCountdownOpenAboutFeedbackAndBluetoothSettings() throws Exception {
		assertMenuOpensAboutFeedbackAndBluetoothSettings(start(Record.class), R.id.ImageView01);

		copyMic(folder("AudioRecorder"), "talk.mp4");
		Playback playback = start(Playback.class);
		assertMenuOpensAboutFeedbackAndBluetoothSettings(playback, R.id.imageView2);

		playback.mListView.performItemClick(null, 0, 0);
		// Takes the intent Playback started for the row, so it does not mix with the menu's
		// intents.
		next();
		assertMenuOpensAboutFeedbackAndBluetoothSettings(start(Countdown.class), R.id.imageView2);
	}
}
