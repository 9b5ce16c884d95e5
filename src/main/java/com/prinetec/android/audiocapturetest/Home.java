/*
 * Each of three image views starts another activity with an explicit intent; Home keeps no state
 * of its own.
 */
package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telmevia.voiceplus.R;

/**
 * The hub of the app: Record, Playback and the Settings screen.
 */
public class Home extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is dropped before content is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, Record.class));
			}
		});
		findViewById(R.id.imageView5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, Playback.class));
			}
		});
		findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, Settings.class));
			}
		});
	}
}
