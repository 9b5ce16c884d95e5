/*
 * Computes two constants once from the device's API level: a flag that is true from Honeycomb on,
 * and the recorder encoder, which is AAC from level 10 and the default otherwise.
 */
package com.prinetec.android.audiocapturetest;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Build;

public class ApiHelper {
	 
	 public static final boolean HAS_EXECUTE_ON_EXECUTOR_METHOD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	 @SuppressLint("InlinedApi")
	public static final int DEFAULT_AUDIO_ENCODER = Build.VERSION.SDK_INT >= 10
	  ? MediaRecorder.AudioEncoder.AAC
	  : MediaRecorder.AudioEncoder.DEFAULT;

	}
