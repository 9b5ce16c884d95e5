package com.prinetec.android.audiocapturetest;

import android.app.Application;
import android.content.Context;

/**
 * Keeps one AudioRecorder for the process, so a recording goes on in the same file while Record
 * is recreated.
 */
public class RecorderApplication extends Application {
	private AudioRecorder mAudioRecorder;

	public static RecorderApplication getApplication(Context context) {
		// Requires the manifest to name this class as the application, otherwise the cast throws.
		return (RecorderApplication) context.getApplicationContext();
	}

	/**
	 * Replaces any earlier recorder without stopping it.
	 */
	public AudioRecorder createRecorder(String targetFileName) {
		mAudioRecorder = new AudioRecorder(this, targetFileName);
		return mAudioRecorder;
	}

	/**
	 * Null until createRecorder has been called in this process.
	 */
	public AudioRecorder getRecorder() {
		return mAudioRecorder;
	}
}
