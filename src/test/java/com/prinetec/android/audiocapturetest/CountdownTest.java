/*
 * Reaches Countdown as a user would: a copy of the stub clip in the AudioRecorder folder, a click
 * on Playback's first row, and the intent Playback then started. run advances the main looper's
 * simulated clock, so the seek bar and time label move only as far as that time. field reads
 * Countdown's private fields by reflection to check that back leaves no update posted and the
 * player released.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmevia.voiceplus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

public class CountdownTest extends AppTest {

	private static void run(long millis) {
		// idleFor moves the clock forward and runs every callback due within that span, such as
		// the posted seek bar updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A touch at the bottom of the circle: half of max, clockwise from the top. */
	private static void touchBottom(CircularSeekBar bar) {
		long now = SystemClock.uptimeMillis();
		// The touch is straight below the center and one pixel inside the bottom edge, so the
		// angle is 180 degrees and progress becomes max / 2.
		float x = bar.getWidth() / 2f, y = bar.getHeight() - 1;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Object field(Countdown countdown, String name) throws Exception {
		Field field = Countdown.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(countdown);
	}

	@Test
	public void backStopsTheSeekBarUpdatesAndReleasesThePlayer() throws Exception {
		copyMic(folder("AudioRecorder"), "talk.mp4");
		start(Playback.class).mListView.performItemClick(null, 0, 0);
		// The controller is kept so the activity can be taken through pause, stop and destroy
		// after back.
		ActivityController<Countdown> controller = Robolectric.buildActivity(Countdown.class, next()).setup();
		Countdown countdown = controller.get();
		run(300);

		countdown.onBackPressed();
		controller.pause().stop().destroy();
		Handler handler = (Handler) field(countdown, "mHandler");
		assertFalse(handler.hasCallbacks((Runnable) field(countdown, "moveSeekBarThread")));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field(countdown, "mp")).getState());
	}

	@Test
	public void playsCountsDownPausesSeeksAndPlaysAgain() throws Exception {
		copyMic(folder("AudioRecorder"), "talk.mp4");
		Playback playback = start(Playback.class);
		playback.mListView.performItemClick(null, 0, 0);
		Countdown countdown = start(Countdown.class, next());
		TextView timeLeft = countdown.findViewById(R.id.tvTimeCount);
		ImageButton pause = countdown.findViewById(R.id.imageButton3);
		ImageButton again = countdown.findViewById(R.id.imageButton2);
		CircularSeekBar bar = countdown.findViewById(R.id.circularSeekBar1);

		run(600);
		assertEquals("00:01", timeLeft.getText().toString());
		assertTrue(bar.getProgress() >= 500);

		pause.performClick();
		assertEquals("button_screen5_play_320_480_c", drawableName(pause.getDrawable()));
		// The 100 ms lets any update posted before the pause run; after that, the progress must
		// not move.
		run(100);
		int paused = bar.getProgress();
		run(500);
		assertEquals(paused, bar.getProgress());

		touchBottom(bar);
		run(200);
		// Seeking while paused puts progress within 20 of half of max, and the time label does not
		// change.
		assertEquals(bar.getMax() / 2, bar.getProgress(), 20);
		assertEquals("00:01", timeLeft.getText().toString());

		pause.performClick();
		assertEquals("button_screen5_pause_320_480_c", drawableName(pause.getDrawable()));
		run(300);
		// Play resumes from the seek point rather than from where it was paused.
		assertTrue(bar.getProgress() > bar.getMax() / 2 + 200);

		// Two more seconds runs past the end of the clip, which swaps the pause button for play
		// again.
		run(2000);
		assertEquals(View.VISIBLE, again.getVisibility());
		assertEquals(View.GONE, pause.getVisibility());
		again.performClick();
		run(300);
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals(View.GONE, again.getVisibility());
		// Play again starts from the beginning: 300 ms in, progress is at least 200 but below
		// half.
		assertTrue(bar.getProgress() >= 200 && bar.getProgress() < bar.getMax() / 2);
	}
}
