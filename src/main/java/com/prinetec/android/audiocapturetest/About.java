/*
 * Shows the about layout on a screen with no title bar.
 */
package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.telmevia.voiceplus.R;

/**
 * Shows the app's name and what it does.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
