/*
 * start and pause must alternate. start opens a fresh MediaRecorder that writes a new cache file
 * named by the current time in milliseconds. pause stops and releases that recorder, then merges
 * its file into the target on an AsyncTask. The two methods share mMediaRecorder and
 * mSegmentFileName. Results go to the listener passed in: onStarted, onPaused with the target path
 * once the merge is done, or onException with whatever failed.
 */
package com.prinetec.android.audiocapturetest;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import org.mp4parser.Container;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone into one .mp4 file across pauses: each start records a segment into the
 * cache folder, and each pause joins that segment onto the target file.
 */
public class AudioRecorder {

	public interface OnStartListener {
		void onStarted();

		void onException(Exception e);
	}

	public interface OnPauseListener {
		void onPaused(String activeRecordFileName);

		void onException(Exception e);
	}

	private final Context mContext;
	private final String mTargetRecordFileName;
	private MediaRecorder mMediaRecorder;
	private String mSegmentFileName;

	AudioRecorder(Context context, String targetRecordFileName) {
		mContext = context;
		mTargetRecordFileName = targetRecordFileName;
	}

	public void start(OnStartListener listener) {
		try {
			mSegmentFileName = new File(mContext.getCacheDir(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(ApiHelper.DEFAULT_AUDIO_ENCODER);
			mMediaRecorder.setOutputFile(mSegmentFileName);
			// MediaRecorder needs its source, then its format, then its encoder and output file
			// before prepare, and prepare before start; any failure along the way goes to
			// onException.
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			listener.onStarted();
		} catch (Exception e) {
			listener.onException(e);
		}
	}

	public void pause(final OnPauseListener listener) {
		try {
			// A pause with no start before it finds mMediaRecorder null, and that exception also
			// goes to onException with nothing merged.
			mMediaRecorder.stop();
			mMediaRecorder.release();
		} catch (Exception e) {
			listener.onException(e);
			return;
		}
		final String segment = mSegmentFileName;
		AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					appendToTarget(segment);
					return null;
				} catch (Exception e) {
					// The exception is returned rather than thrown, so onPostExecute can hand it
					// to the listener on the main thread.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				if (e == null) {
					listener.onPaused(mTargetRecordFileName);
				} else {
					listener.onException(e);
				}
			}
		};
		if (ApiHelper.HAS_EXECUTE_ON_EXECUTOR_METHOD) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/** The first segment becomes the target file; each later one is appended to its audio. */
	private void appendToTarget(String segment) throws IOException {
		File target = new File(mTargetRecordFileName);
		File joined = new File(mTargetRecordFileName + ".part");
		List<String> parts = new ArrayList<String>();
		// On the first pause there is no target yet, so the segment alone is written out as the
		// target; on the third pause the target already holds segments one and two.
		if (target.exists()) {
			parts.add(target.getPath());
		}
		parts.add(segment);
		List<Track> tracks = new ArrayList<Track>();
		for (String part : parts) {
			for (Track track : MovieCreator.build(part).getTracks()) {
				if ("soun".equals(track.getHandler())) {
					tracks.add(track);
				}
			}
		}
		org.mp4parser.muxer.Movie movie = new org.mp4parser.muxer.Movie();
		movie.addTrack(new AppendTrack(tracks.toArray(new Track[tracks.size()])));
		Container container = new DefaultMp4Builder().build(movie);
		// The result goes to a .part file, since the target is itself one of the inputs being
		// read.
		FileOutputStream out = new FileOutputStream(joined);
		try {
			container.writeContainer(out.getChannel());
		} finally {
			out.close();
			for (Track track : tracks) {
				track.close();
			}
		}
		// The old target goes first so the rename can take its place; if the rename fails, the
		// joined audio stays in the .part file and the segment is not deleted.
		target.delete();
		if (!joined.renameTo(target)) {
			throw new IOException("Cannot write " + target);
		}
		new File(segment).delete();
	}
}
