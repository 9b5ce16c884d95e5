package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.telmevia.voiceplus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.MicAudioRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Each Record keeps a thread busy for as long as the process lives: few Records here. */
public class RecordTest extends AppTest {

	private static int duration(String path) throws Exception {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		return player.getDuration();
	}

	private static MediaPlayer player(Record record) throws Exception {
		Field field = Record.class.getDeclaredField("myPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(record);
	}

	/** Turns the toggle on and off, then waits until the segment is joined onto the file. */
	private static void recordSegment(Record record) throws Exception {
		ToggleButton toggle = record.findViewById(R.id.toggleButton1);
		toggle.performClick();
		toggle.performClick();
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
		assertEquals("play1_button_selector", drawableName(pause.getDrawable()));
		pause.performClick();
		assertTrue(player(record).isPlaying());

		record.findViewById(R.id.imageView1).performClick();
		assertFalse(player(record).isPlaying());
		Intent home = next();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void shareSendsTheRecordingAndDeleteRemovesItOnYesOnly() throws Exception {
		File talk = copyMic(folder("AudioRecorder"), "talk.mp4");
		Record record = start(Record.class);

		record.findViewById(R.id.imageButton1).performClick();
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(talk.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		record.findViewById(R.id.imageButton5).performClick();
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

	@Test
	public void resumeThenFinishJoinsEachSegmentOntoOneMp3() throws Exception {
		MicAudioRecord.install();
		Record record = start(Record.class);
		File voiceplus = folder("Voiceplus");
		int frames = 0;
		for (int i = 0; i < 3; i++) {
			record.findViewById(R.id.ImageView02).performClick();
			Thread.sleep(1000);
			record.findViewById(R.id.ImageView04).performClick();
			assertEquals(1, voiceplus.listFiles().length);
			int joined = mp3Frames(Files.readAllBytes(voiceplus.listFiles()[0].toPath()));
			assertTrue(joined > frames + 10);
			frames = joined;
		}
	}
}
