/*
 * Robolectric tests of the Record screen that drive it with view clicks, then check files, player
 * state, started intents and threads. Toggling records segments that must end up joined into a
 * single MP4 in the AudioRecorder folder. The resume and finish buttons append tone segments to
 * one MP3 in the Voiceplus folder, and mp3Frames checks that file frame by frame. Playback, share
 * and delete act on a recording copied into AudioRecorder. Private state is read by reflection
 * (myPlayer) or through the activity's record and track fields, and threadsIn counts threads by
 * stack frame to show that background work has ended.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.telmevia.voiceplus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.MicAudioRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/** Each Record keeps a thread busy until it is destroyed: few Records here. */
public class RecordTest extends AppTest {

	/**
	 * Length in milliseconds, as reported by a newly made MediaPlayer after prepare on that path.
	 */
	private static int duration(String path) throws Exception {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		return player.getDuration();
	}

	private static MediaPlayer player(Record record) throws Exception {
		// The name must match Record's private field, or getDeclaredField throws
		// NoSuchFieldException and every test using this helper fails.
		Field field = Record.class.getDeclaredField("myPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(record);
	}

	/** Turns the toggle on and off, then waits until the segment is joined onto the file. */
	private static void recordSegment(Record record) throws Exception {
		ToggleButton toggle = record.findViewById(R.id.toggleButton1);
		toggle.performClick();
		toggle.performClick();
		// The test takes an empty cache directory as the sign that the joining has finished.
		waitFor(() -> record.getCacheDir().listFiles().length == 0);
	}

	@Test
	public void togglingOnOffOnOffLeavesOneMp4AsLongAsBothSegments() throws Exception {
		File folder = folder("AudioRecorder"); // as the splash makes it
		Record record = start(Record.class);
		recordSegment(record);
		recordSegment(record);

		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".mp4"));
		// Each segment holds the whole mic file, so the joined MP4 should last twice as long
		// within 100 ms: a 3000 ms mic file must give 5900 to 6100 ms.
		assertEquals(2 * duration(MIC.toString()), duration(files[0].getPath()), 100);
	}

	@Test
	public void playPausesAndPlaysOnAndHomeStopsIt() throws Exception {
		copyMic(folder("AudioRecorder"), "talk.mp4");
		Record record = start(Record.class);
		ImageView pause = record.findViewById(R.id.imageButtonpause);

		record.findViewById(R.id.imageButton3).performClick();
		assertTrue(player(record).isPlaying());
		pause.performClick();
		assertFalse(player(record).isPlaying());
		// While paused, the pause button shows the play drawable; the second click must resume the
		// same player.
		assertEquals("play1_button_selector", drawableName(pause.getDrawable()));
		pause.performClick();
		assertTrue(player(record).isPlaying());

		// Going home must stop playback and start Home with CLEAR_TOP, so that the screens above
		// Home are cleared rather than stacked.
		record.findViewById(R.id.imageView1).performClick();
		assertFalse(player(record).isPlaying());
		Intent home = next();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void shareSendsTheRecordingAndDeleteRemovesItOnYesOnly() throws Exception {
		Record record = start(Record.class);
		// With no recording in the folder yet, share starts nothing and delete shows no dialog.
		record.findViewById(R.id.imageButton1).performClick();
		record.findViewById(R.id.imageButton5).performClick();
		assertNull(next());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		File talk = copyMic(folder("AudioRecorder"), "talk.mp4");
		record.findViewById(R.id.imageButton1).performClick();
		// Share starts a wrapper intent whose EXTRA_INTENT is the ACTION_SEND carrying the file's
		// URI as its stream.
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(talk), send.getParcelableExtra(Intent.EXTRA_STREAM));

		record.findViewById(R.id.imageButton5).performClick();
		// The negative button must keep the file and only the positive one deletes it, so the
		// order no-then-yes checks both.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(talk.exists());
		record.findViewById(R.id.imageButton5).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(talk.exists());
	}

	/** Counts the MPEG audio frames, each header giving the length of its frame, to the file's end. */
	private static int mp3Frames(byte[] mp3) {
		int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
		int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
		int[] rates = {44100, 48000, 32000};
		int frames = 0;
		for (int pos = 0; pos < mp3.length; frames++) {
			int h = (mp3[pos] & 0xff) << 24 | (mp3[pos + 1] & 0xff) << 16 | (mp3[pos + 2] & 0xff) << 8 | (mp3[pos + 3] & 0xff);
			assertEquals("frame sync at " + pos, 0x7FF, h >>> 21);
			assertEquals("layer III at " + pos, 1, (h >>> 17) & 3);
			int version = (h >>> 19) & 3;
			int bitRate = (version == 3 ? v1 : v2)[(h >>> 12) & 15] * 1000;
			int sampleRate = rates[(h >>> 10) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			pos += (version == 3 ? 144 : 72) * bitRate / sampleRate + ((h >>> 9) & 1);
		}
		return frames;
	}

	/** How many live threads are running that method of that class. */
	private static long threadsIn(Class<?> cls, String method) {
		// A thread counts once if any frame on its stack matches the class and method name, so
		// overloads with that name count too.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(cls.getName()) && f.getMethodName().equals(method))).count();
	}

	@Test
	public void resumeThenFinishJoinsEachSegmentOntoOneMp3InOrder() throws Exception {
		// Installed before start, so the AudioRecord that the Record makes hears the tone.
		MicAudioRecord.install();
		Record record = start(Record.class);
		File voiceplus = folder("Voiceplus");
		byte[] before = new byte[0];
		for (int i = 0; i < 4; i++) { // segments of other lengths, so that their order shows
			record.findViewById(R.id.ImageView02).performClick();
			// The sleeps are 1000, 1500, 2000 and 2500 ms for i from 0 to 3.
			Thread.sleep(500 * (i + 2));
			if (i == 3) { // a second resume before finish
				record.findViewById(R.id.ImageView02).performClick();
				Thread.sleep(1200);
			}
			record.findViewById(R.id.ImageView04).performClick();
			// After each finish there must be exactly one file. It must gain more than 10 frames
			// and keep the earlier bytes as an exact prefix, so segments are appended in order,
			// never rewritten.
			assertEquals(1, voiceplus.listFiles().length);
			byte[] joined = Files.readAllBytes(voiceplus.listFiles()[0].toPath());
			assertTrue(mp3Frames(joined) > mp3Frames(before) + 10);
			assertArrayEquals(before, Arrays.copyOf(joined, before.length));
			before = joined;
		}
		// Once finished, no thread may still be inside RecMicToMp3.record.
		assertEquals(0, threadsIn(RecMicToMp3.class, "record"));
	}

	@Test
	public void leavingEndsTheEchoThreadAndReleasesTheAudio() throws Exception {
		// Threads of Records from earlier tests may still be running, so the count is taken
		// relative to this baseline.
		long running = threadsIn(Record.class, "recordAndPlay");
		ActivityController<Record> controller = Robolectric.buildActivity(Record.class).setup();
		waitFor(() -> threadsIn(Record.class, "recordAndPlay") == running + 1);

		controller.pause().stop().destroy();
		waitFor(() -> threadsIn(Record.class, "recordAndPlay") == running);
		// Destroying the activity must release both: a released AudioRecord and AudioTrack report
		// STATE_UNINITIALIZED.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, controller.get().record.getState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, controller.get().track.getState());
	}
}
