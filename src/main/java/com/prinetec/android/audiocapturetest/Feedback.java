/*
 * Collects a name, e-mail, comments and star rating from a feedback form and sends them as one
 * message off the UI thread. The click listener copies the form into activity fields and starts a
 * getRegister task, whose doInBackground reads those fields. The task shows a progress dialog
 * before sending. Afterwards it shows either a retry toast that keeps the form open or a thank-you
 * dialog that closes the activity.
 */
package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.voiceplus.R;

public class Feedback extends Activity {
	EditText e1, e2, e3;
	Button b1;
	float rating;
	/**
	 * Each click overwrites these before a new task starts.
	 */
	String name, email, comments;
	RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);
		e1 = (EditText) findViewById(R.id.editText1);
		e2 = (EditText) findViewById(R.id.editText2);
		e3 = (EditText) findViewById(R.id.editText3);
		b1 = (Button) findViewById(R.id.button1);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		TextView yourtextview = (TextView) findViewById(R.id.textView1);
		// Html.fromHtml turns the font tags into styled spans, so only the first letter of the
		// heading is red.
		String text = "<font color=#FF0000>F</font>"
				+ "<font color=#FFFFFF>eedback</font>";
		yourtextview.setText(Html.fromHtml(text));

		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rating and the texts are read on the UI thread and stored in fields,
				// because the background task must not touch the views themselves.
				rating = ((RatingBar) findViewById(R.id.ratingBar1)).getRating();
				name = e1.getText().toString();
				email = e2.getText().toString();
				comments = e3.getText().toString();

				// A new task is created per click because an AsyncTask instance can be executed
				// only once.
				new getRegister().execute();
			}
		});

	}

	private class getRegister extends AsyncTask<String, Void, Object> {
		private ProgressDialog dialog;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible on the UI thread.
		 */
		private Exception mException = null;

		@Override
		protected Object doInBackground(String... args) {

			try {
				GMailSender sender = new GMailSender(
						"sender@mail.example", "YOUR_PASSWORD");
				// The subject is the fixed prefix plus the name, and the body has one labelled
				// line per field; a 4.5-star rating ends the body with "Rating : 4.5".
				sender.sendMail("Voice++ FeedBack: "
						+ name, "Name : "
						+ name + "\n" + "E-mail : "
						+ email + "\n" + "Comments : "
						+ comments + "\n" + "Rating : "
						+ String.valueOf(rating), "feedback@mail.example",
						"feedback@mail.example");

			} catch (Exception e) {
				// A send failure is logged and kept for onPostExecute.
				mException = e;
				Log.e("SendMail", e.getMessage(), e);
			}

			// The result is ignored by onPostExecute, which tells success from failure by
			// mException.
			return args;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Feedback.this);
			dialog.setMessage("Please wait.. Storing the information..");
			dialog.setIndeterminate(true);
			// Cancelling hides only the dialog. The task is not cancelled, so it still reaches
			// onPostExecute.
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(Feedback.this, "Canceld", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Toast.makeText(Feedback.this, "OnProgress", Toast.LENGTH_SHORT);

		}

		@Override
		protected void onPostExecute(Object mObj_Result) {
			super.onPostExecute(mObj_Result);

			// Dismissed before either branch, so the spinner is gone after success and after
			// failure.
			dialog.dismiss();
			if (mException != null) {
				// The form stays open with its text, so the user can send it again.
				Toast.makeText(Feedback.this, "Feedback not sent, please try again",
						Toast.LENGTH_LONG).show();
				return;
			}

			OptionPane.showMessage(Feedback.this, "Thank You",
					"Thank You for sending us the feedback", false,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog was built non-cancelable, so OK is the only way to close
							// this screen.
							finish();
						}
					});
		}
	}
}
