/*
 * Tests which screen the splash opens, given the wired headset and Bluetooth state, and what the
 * Bluetooth dialog's yes and no buttons do to Bluetooth and to the screens started.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.telmevia.voiceplus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	/** The splash waits two seconds on its own thread, then opens the next screen and finishes. */
	private static Class<?> afterSplash() throws Exception {
		// Starts a fresh splash on each call, so one test can change the headset or Bluetooth
		// state between calls.
		Firstscreen splash = start(Firstscreen.class);
		// The thread starts the next screen, then finishes the splash: wait for both.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null && splash.isFinishing());
		return Class.forName(next().getComponent().getClassName());
	}

	@Test
	public void splashAsksAboutBluetoothOnlyWhenItIsOffAndNoHeadsetIsIn() throws Exception {
		// By default Bluetooth is off and no wired headset is in, so the dialog comes next.
		assertEquals(Bluetoothdialogue.class, afterSplash());

		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		assertEquals(Home.class, afterSplash());

		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
		// With the headset out again, Bluetooth being on is on its own enough to skip the dialog.
		BluetoothAdapter.getDefaultAdapter().enable();
		assertEquals(Home.class, afterSplash());
	}

	@Test
	public void yesTurnsBluetoothOnAndOpensHomeAndTheBluetoothSettings() {
		start(Bluetoothdialogue.class);
		// imageButton1 is the dialog's yes button and imageButton2 its no.
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButton1).performClick();

		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// next() gives the most recent first: the settings, above Home.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next().getAction());
		assertEquals(Home.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void noOpensHomeAndLeavesBluetoothOff() {
		start(Bluetoothdialogue.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButton2).performClick();

		Intent home = next();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(!BluetoothAdapter.getDefaultAdapter().isEnabled());
		// Besides opening Home, no must also close the dialog.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
