/*
 * Each test begins with two copies of the stub clip, b_talk.mp4 and a_note.mp4, in the emptied
 * AudioRecorder folder. It then drives Playback through its rows, filter box, refresh button and
 * long-press menu. The tests expect rows in name order, so a_note is row 0 and b_talk row 1 until
 * one is removed. Row contents are read back as Movie objects from the list's adapter.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.voiceplus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;

public class PlaybackTest extends AppTest {
	private File folder;

	@Before
	public void recordings() throws Exception {
		folder = folder("AudioRecorder");
		copyMic(folder, "b_talk.mp4");
		copyMic(folder, "a_note.mp4");
	}

	private static ListView list(Playback playback) {
		return playback.findViewById(R.id.listView1);
	}

	private static Movie row(Playback playback, int position) {
		return (Movie) list(playback).getAdapter().getItem(position);
	}

	/** Long-presses the row and picks the item of its context menu; gives the dialog that follows. */
	private static AlertDialog contextMenu(Playback playback, int position, String item) {
		ListView list = list(playback);
		// idle lets the list lay out its rows first, so getChildAt finds the row to long-press.
		idle();
		list.showContextMenuForChild(list.getChildAt(position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The context menu shows as an alert dialog whose list holds the item titles, and the item
		// is clicked by matching its title.
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		idle();
		// Returns the dialog the pick opened, such as the delete confirmation or the rename box.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listsTheRecordingsByNameWithLengthSizeAndDate() throws Exception {
		// A fixed date on b_talk lets its row's date column be checked exactly.
		new File(folder, "b_talk.mp4").setLastModified(new SimpleDateFormat("MM/dd/yyyy").parse("03/04/2026").getTime());
		// A zero-byte file is still listed, as the third row, but with no size.
		new File(folder, "c_empty.mp4").createNewFile();
		Playback playback = start(Playback.class);

		assertEquals(3, list(playback).getCount());
		TextView title = list(playback).getAdapter().getView(0, null, list(playback)).findViewById(R.id.title);
		assertEquals("a_note.mp4", title.getText().toString());
		// For the stub clip the length reads 00:02 with a trailing space, and the size reads 9.1
		// KB.
		assertEquals("00:02 ", row(playback, 1).getGenre());
		assertEquals("9.1 KB", row(playback, 1).getYear());
		assertEquals("03/04/2026", row(playback, 1).getRating());
		assertEquals("c_empty.mp4", row(playback, 2).getTitle());
		assertNull(row(playback, 2).getYear());
	}

	@Test
	public void anUnreadableFirstFileIsListedWithNoLength() throws Exception {
		// The 0_ prefix sorts the empty file first. It shows 00:00, and the next row still gets
		// its own length, so one unreadable file does not spoil the others.
		new File(folder, "0_empty.mp4").createNewFile();
		Playback playback = start(Playback.class);

		assertEquals(3, list(playback).getCount());
		assertEquals("00:00 ", row(playback, 0).getGenre());
		assertEquals("00:02 ", row(playback, 1).getGenre());
	}

	@Test
	public void filterNarrowsTheListAndItsFirstRowOpensCountdownWithThatFile() {
		Playback playback = start(Playback.class);
		EditText filter = playback.findViewById(R.id.editText1);

		// Matching ignores case, so TALK keeps only b_talk; tapping position 0 of the narrowed
		// list must open b_talk, not the first file overall.
		filter.setText("TALK");
		assertEquals(1, list(playback).getCount());
		list(playback).performItemClick(null, 0, 0);
		Countdown countdown = start(Countdown.class, next());
		assertEquals("b_talk.mp4", ((TextView) countdown.findViewById(R.id.textView3)).getText().toString());

		// Clearing the text brings both rows back.
		filter.setText("");
		assertEquals(2, list(playback).getCount());
	}

	@Test
	public void refreshListsAFileAddedSince() throws Exception {
		Playback playback = start(Playback.class);
		// The file is added after Playback loaded, so it appears only after a refresh, which the
		// test waits for.
		copyMic(folder, "c_new.mp4");

		playback.findViewById(R.id.imageView3).performClick();
		waitFor(() -> list(playback).getCount() == 3);
		assertEquals("c_new.mp4", row(playback, 2).getTitle());
	}

	@Test
	public void shareSendsTheFileToTheChooser() {
		Playback playback = start(Playback.class);
		contextMenu(playback, 1, "Share");

		Intent chooser = next();
		// Share wraps a send intent in a chooser, and the stream extra points at row 1's file.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(new File(folder, "b_talk.mp4")), stream);
	}

	@Test
	public void deleteRemovesTheFileAndRowOnYesOnly() {
		Playback playback = start(Playback.class);

		// No leaves the file and row alone; Yes then deletes both, and b_talk moves up to row 0.
		contextMenu(playback, 0, "Delete").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(folder, "a_note.mp4").exists());
		assertEquals(2, list(playback).getCount());

		contextMenu(playback, 0, "Delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(folder, "a_note.mp4").exists());
		assertEquals(1, list(playback).getCount());
		assertEquals("b_talk.mp4", row(playback, 0).getTitle());
	}

	@Test
	public void deleteAndRefreshWhileFilteredHoldWhenTheFilterIsCleared() throws Exception {
		Playback playback = start(Playback.class);
		EditText filter = playback.findViewById(R.id.editText1);

		filter.setText("talk");
		// Deleting under a filter removes b_talk from the full list too, so clearing the filter
		// shows only a_note.
		contextMenu(playback, 0, "Delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		filter.setText("");
		assertEquals(1, list(playback).getCount());
		assertEquals("a_note.mp4", row(playback, 0).getTitle());

		filter.setText("note");
		copyMic(folder, "c_new.mp4");
		// Refresh rebuilds the list from every file in the folder despite the note filter, so the
		// count reaches 2, and that list is the full one left after clearing.
		playback.findViewById(R.id.imageView3).performClick();
		waitFor(() -> list(playback).getCount() == 2);
		filter.setText("");
		assertEquals(2, list(playback).getCount());
		assertEquals("c_new.mp4", row(playback, 1).getTitle());
	}

	@Test
	public void renameGivesTheFileTheNewNameAndMp3() {
		Playback playback = start(Playback.class);
		AlertDialog rename = contextMenu(playback, 1, "Rename");

		((EditText) shadowOf(rename).getView()).setText("memo");
		// The rename box is an EditText. The file takes the typed name plus .mp3, and the next
		// activity Playback starts is Playback again.
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(new File(folder, "b_talk.mp4").exists());
		assertTrue(new File(folder, "memo.mp3").exists());
		assertEquals(Playback.class.getName(), next().getComponent().getClassName());
	}
}
