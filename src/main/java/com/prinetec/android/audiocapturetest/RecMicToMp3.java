/*
 * start sets the volatile flag and starts a thread that runs record; stop clears the flag and
 * joins that thread, so the file is complete when stop returns normally. record reads PCM chunks
 * in a loop and writes each encoded chunk straight to the file, then writes the encoder's tail. An
 * IOException is only logged, so stop cannot tell whether the recording worked.
 */
package com.prinetec.android.audiocapturetest;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into an MP3 file: 16-bit mono PCM from an AudioRecord, encoded with
 * jump3r on a thread of its own until stop.
 */
public class RecMicToMp3 {
	private final String mFilePath;
	private final int mSampleRate;
	private volatile boolean mIsRecording;
	private Thread mThread;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void start() {
		mIsRecording = true;
		mThread = new Thread() {
			@Override
			public void run() {
				try {
					record();
				} catch (IOException e) {
					Log.e("RecMicToMp3", "Recording failed", e);
				}
			}
		};
		mThread.start();
	}

	public void stop() {
		mIsRecording = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; stop then returns while the thread may still be
			// writing.
			Thread.currentThread().interrupt();
		}
	}

	private void record() throws IOException {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		// The source format must match what AudioRecord delivers: signed 16-bit mono,
		// little-endian, at the same rate.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
				32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		File file = new File(mFilePath);
		file.getParentFile().mkdirs();
		FileOutputStream output = new FileOutputStream(file);
		byte[] pcm = new byte[minBufferSize];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			audioRecord.startRecording();
			while (mIsRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				// A zero or negative result writes nothing, and the loop carries on.
				if (read > 0) {
					output.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
				}
			}
			output.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			// This finally block releases the microphone, the encoder and the file even when a
			// write fails.
			audioRecord.stop();
			audioRecord.release();
			encoder.close();
			output.close();
		}
	}
}
