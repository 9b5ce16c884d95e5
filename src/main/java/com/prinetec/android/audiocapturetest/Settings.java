/*
 * Shows a settings screen with two table rows: one opens the Feedback screen and the other opens
 * the About screen.
 */
package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;

import com.telmevia.voiceplus.R;

public class Settings extends Activity{
	private TableRow tr_tasks,tr_meet;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // This must come before setContentView, because window features cannot be requested after
		 // content is added.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		tr_meet = (TableRow) findViewById(R.id.tr_More2);
		tr_meet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent mint = new Intent(Settings.this, Feedback.class);
					startActivity(mint);
				}
			});
		
		// Despite its field name, this row opens About.
		tr_tasks = (TableRow) findViewById(R.id.tr_More1);
		tr_tasks.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent mint = new Intent(Settings.this, About.class);
					startActivity(mint);
				}
			});
		
	}
}
