/*
 * Plays one recording from the AudioRecorder folder on external storage and shows its name, date
 * and length, taken from static fields of Playback. A CountDownTimer writes the remaining time as
 * mm:ss, while a Runnable on mHandler copies the player position into the circular seek bar every
 * 100 ms. The stop button toggles pause and resume, a seek recalculates the remaining time from
 * the bar's fraction, and after completion the start button replays from the beginning.
 * totalTimeCountInMilliseconds is the value each new countdown starts from, and countDownTimer is
 * first built in onCreate, before any handler cancels it.
 */
package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telmevia.voiceplus.R;

import java.io.IOException;

public class Countdown extends Activity implements View.OnClickListener {

	
	/**
	 * Length in ms that the next startTimer call counts down from; setTimer sets it from the file
	 * length, and a seek or resume sets it from the seek bar fraction.
	 */
	private long totalTimeCountInMilliseconds;
	private long timeBlinkInMilliseconds;
	private boolean blink;
	private TextView textViewShowTime;
	ImageButton buttonStartTime, buttonStopTime;
	TextView t3,t4,t5;
	String filename,pausemusic,filetime,datestr,timeminsec;
	/**
	 * Recording length parsed from Playback.finaltym; setTimer uses it as milliseconds.
	 */
	int finaltime1;
	int i = -1;
	/**
	 * Player position in ms, stored when the stop button pauses playback.
	 */
	int length = 0;
		// Media Player
		private  MediaPlayer mp;
		// Handler to update UI timer, progress bar etc,.
		private Handler mHandler = new Handler();
		private Utilities utils;
		private int mediaMax;
		private int mediaPos;
		
		CircularSeekBar seekbar;
		/**
		 * Folder that recordings are played from; the file name taken from Playback is appended to
		 * it.
		 */
		private static final String MEDIA_PATH = Environment.getExternalStorageDirectory() + "/AudioRecorder/";
		ImageView setting;
		
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	mp = new MediaPlayer();
	utils = new Utilities();
	pausemusic="";
	t3 = (TextView)findViewById(R.id.textView3);
	t4 = (TextView)findViewById(R.id.textView4);
	t5 = (TextView)findViewById(R.id.textView5);
	setting = (ImageView)findViewById(R.id.imageView2);
	
	setting.setOnClickListener(new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {
            //Creating the instance of PopupMenu  
            PopupMenu popup = new PopupMenu(Countdown.this, setting);
            //Inflating the Popup using xml file  
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

            //registering popup with OnMenuItemClickListener  
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
            {
                 public boolean onMenuItemClick(MenuItem item) 
                 {
                     // Items are told apart by their title text, so the titles in the menu
                     // resource must match these strings exactly.
                     if(item.getTitle().toString().contentEquals("About"))
                     {
                         Intent mint = new Intent(Countdown.this, About.class);
                     startActivity(mint);              

                     }
                     else if(item.getTitle().toString().contentEquals("Feedback"))
                     {
                             Intent mint = new Intent(Countdown.this, Feedback.class);
                         startActivity(mint);                     
                     }
                     else if(item.getTitle().toString().contentEquals("Bluetooth Settings"))
                     {
                     	Intent intentOpenBluetoothSettings = new Intent();
                         intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                         intentOpenBluetoothSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    		
                    	 startActivityForResult(intentOpenBluetoothSettings, 1);

                     }
                    // Returns true for every item, matched or not, so each click counts as
                    // handled.
                    return true;  
                 }  
             });
            popup.show();
        }
    });
	// Playback's static fields must be set and non-null before this activity starts, since
	// toString is called on each.
	filename = Playback.filename2.toString();
	filetime = Playback.finaltym.toString();
	timeminsec = Playback.timenew.toString();
	datestr = Playback.datenext.toString();
	
	// Integer.valueOf throws NumberFormatException unless the stored length is a plain integer.
	finaltime1=Integer.valueOf(filetime);

	t3.setText(filename);
	t4.setText(datestr);
	t5.setText(timeminsec);
	
	buttonStartTime = (ImageButton) findViewById(R.id.imageButton2);
	buttonStopTime = (ImageButton) findViewById(R.id.imageButton3);
	textViewShowTime = (TextView) findViewById(R.id.tvTimeCount);
	

	// The start button stays hidden until playback completes; until then the stop button serves as
	// pause and resume.
	buttonStartTime.setVisibility(View.GONE);
	buttonStartTime.setOnClickListener(this);
	buttonStopTime.setOnClickListener(this);
	
	seekbar=(CircularSeekBar)findViewById(R.id.circularSeekBar1);
	seekbar.setProgress(0);
	seekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener()
	{

		@Override

		public void onStopTrackingTouch(CircularSeekBar seekbar) 
		{
		}

		@Override

		public void onStartTrackingTouch(CircularSeekBar seekBar)
		{
		}
		@Override
		public void onProgressChanged(CircularSeekBar seekbar, int progress,
		boolean fromUser) 
		{
			if(fromUser)
			{
				// Progress is in ms because the bar's max is set to the player's duration, so it
				// can be passed straight to seekTo.
				mp.seekTo(progress);
				seekbar.setProgress(progress);
				
				int totalDuration = mp.getDuration();

				// While paused, only the label changes; no timer runs until resume.
				if(pausemusic.contentEquals("yes"))
				{
					

					// Remaining time is the duration minus the seek fraction: a 60000 ms duration
					// with progress 15000 of max 60000 gives val 0.25, current 15000 and 45000 ms
					// left, shown as 00:45.
					double val=(double)seekbar.getProgress()/(double)seekbar.getMax();
					int currentDuration = (int) (totalDuration * val);
					int finaldur = totalDuration -currentDuration;
					
					totalTimeCountInMilliseconds = finaldur;

					long seconds = totalTimeCountInMilliseconds / 1000;
					
					textViewShowTime.setText(String.format("%02d", seconds / 60)
					+ ":" + String.format("%02d", seconds % 60));
				}
				else
				{
				
					// While playing, the old countdown is cancelled and a fresh one is started
					// from the new remaining time.
					millisUntilFinished=0;
				
					double val=(double)seekbar.getProgress()/(double)seekbar.getMax();
					int currentDuration = (int) (totalDuration * val);
					int finaldur = totalDuration -currentDuration;
					
				totalTimeCountInMilliseconds = finaldur;

				textViewShowTime.setText("");
				countDownTimer.cancel();
				startTimer();

				
			}
		}
		}
	});
	
	if(mp!=null)
	{
		playSong(MEDIA_PATH + filename);
	}
	
	textViewShowTime.setTextAppearance(getApplicationContext(), R.style.AppBaseTheme);

	setTimer();
	
	// millisUntilFinished is still 0 at creation, so this always builds countDownTimer, which the
	// seek, completion and button handlers later cancel.
	if(millisUntilFinished==0)
	{
	startTimer();

	}
	
	// The bar's max equals the duration in ms, so progress values match player positions directly.
	mediaPos = mp.getCurrentPosition();
	mediaMax = mp.getDuration();
    seekbar.setMax(mediaMax);
    seekbar.setProgress(mediaPos);
    
    // Removing any pending callback first keeps a single polling loop on the handler.
    mHandler.removeCallbacks(moveSeekBarThread);
    mHandler.postDelayed(moveSeekBarThread,100);
    
    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	{
				
				
			public void onCompletion(MediaPlayer mp)
			{
				// After completion the next start press builds a fresh full-length timer; the
				// timer is cancelled first so no late tick changes that.
				countDownTimer.cancel();
				millisUntilFinished=0;
				// reset returns the player to idle; the start button's playSong gives it a data
				// source again.
				mp.reset();
				buttonStopTime.setVisibility(View.GONE);
				buttonStartTime.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Both branches reschedule every 100 ms, so the loop keeps running after pause or completion
	 * until onDestroy removes it.
	 */
	private Runnable moveSeekBarThread = new Runnable()
	{
	    public void run() 
	    {
	    	 
	    	if(mp.isPlaying())
	    	{
		        // Position and duration are both in ms, so the bar's range follows the player each
		        // time it polls.
		        int mediaPos_new = mp.getCurrentPosition();
		        int mediaMax_new = mp.getDuration();
			    seekbar.setMax(mediaMax_new);
			    seekbar.setProgress(mediaPos_new);
			    mHandler.postDelayed(this, 100);
	     
	    	}
	    	
	    	else
	    		{
	    		
	    	        int mediaPos_new = mp.getCurrentPosition();
			        int mediaMax_new = mp.getDuration();
				    seekbar.setMax(mediaMax_new);
				    seekbar.setProgress(mediaPos_new);
				    mHandler.postDelayed(this, 100); 
				    
				    
	    		}
			 
	    }
	};

	/**
	* Click on Start and Stop Button Events
	*/
	public void onClick(View v) {

	// Start button: replays the file from the beginning with a full-length countdown.
	if (v.getId() == R.id.imageButton2) {
		
		// Hide start button and show stop button
		buttonStopTime.setVisibility(View.VISIBLE);
		// A timer that a seek started is cancelled, so only the new one writes the label.
		countDownTimer.cancel();
		
		if(mp!=null)
		{
			playSong(MEDIA_PATH + filename);
		}
		
		textViewShowTime.setTextAppearance(getApplicationContext(), R.style.AppBaseTheme);
		// setTimer restores the whole file length before the timer is rebuilt.
		setTimer();
		if(millisUntilFinished==0)
		{
			startTimer();
		}
		else
		{
			// Otherwise the second timer counts down from millisUntilFinished1.
			startTimer1();
		}
		buttonStartTime.setVisibility(View.GONE);

	}

	else if (v.getId() == R.id.imageButton3)
	{
		
		countDownTimer.cancel();
		// Stop button toggle: a playing file is paused and a paused one resumed.
		if(mp.isPlaying()){
		      if(mp!=null){
		        length = mp.getCurrentPosition();
		        countDownTimer.cancel();
		        mp.pause();
		        // This flag makes later seeks only update the label instead of starting a timer.
		        pausemusic="yes";
		     // Changing button image to play button
				buttonStopTime.setImageResource(R.drawable.button_screen5_play_320_480_c);
			}
		    }else{
		      if(mp!=null)
		      {
		    	  pausemusic="";
		    	  // Changing button image to pause button
					buttonStopTime.setImageResource(R.drawable.button_screen5_pause_320_480_c);
			
		    			// Resume recomputes the remaining time from the bar position, the same way
		    			// a seek does, before restarting the player.
		    			int totalDuration = mp.getDuration();

						double val=(double)seekbar.getProgress()/(double)seekbar.getMax();
						int currentDuration = (int) (totalDuration * val);
						int finaldur = totalDuration -currentDuration;
						
						totalTimeCountInMilliseconds = finaldur;

						
						textViewShowTime.setText("");
						countDownTimer.cancel();
						startTimer();

		        mp.start();
		      }
		    }

	}
	}

	

	
	private void setTimer()
	{

		// Resets the countdown length to the whole recording, using the length parsed from
		// Playback.
		totalTimeCountInMilliseconds = finaltime1;

	timeBlinkInMilliseconds = 30 * 1000;

	}

	private CountDownTimer countDownTimer;
	private long millisUntilFinished = 0;


	private void startTimer() {
	  // Builds and starts a new timer from totalTimeCountInMilliseconds, ticking every 500 ms; any
	  // earlier timer keeps writing the label unless the caller has cancelled it.
	  countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds,
	500) {

	// This function will be called every 500 milli seconds
	public void onTick(long leftTimeInMilliseconds) {

	// Integer division truncates, so 45700 ms left gives 45 s, shown as 00:45.
	long seconds = leftTimeInMilliseconds / 1000;
	
	// Stored so the start button can tell whether a countdown was under way; completion and seeks
	// reset it to 0.
	millisUntilFinished = leftTimeInMilliseconds;

	
	
	
	textViewShowTime.setTextAppearance(getApplicationContext(), R.style.AppBaseTheme);
	textViewShowTime.setText(String.format("%02d", seconds / 60)
	+ ":" + String.format("%02d", seconds % 60));

	}

	// Called when the countdown is finished
	public void onFinish() 
	{
		// The label is cleared at the end instead of showing 00:00.
		textViewShowTime.setText("");
		textViewShowTime.setVisibility(View.VISIBLE);
		
	}
	}.start();

	}

	private CountDownTimer countDownTimer1;
	private long millisUntilFinished1= 0;

	private void startTimer1() 
	{
	  // Same countdown as startTimer, but it starts from millisUntilFinished1, which only this
	  // timer's own ticks update.
	  countDownTimer1 = new CountDownTimer(millisUntilFinished1,
	500) 
	{

	// This function will be called every 500 milli seconds

	public void onTick(long leftTimeInMilliseconds1) {

	long seconds1 = leftTimeInMilliseconds1 / 1000;
	millisUntilFinished1 = leftTimeInMilliseconds1;

	textViewShowTime.setText("");
	textViewShowTime.setTextAppearance(getApplicationContext(), R.style.AppBaseTheme);
	textViewShowTime.setText(String.format("%02d", seconds1 / 60)
	+ ":" + String.format("%02d", seconds1 % 60));

	}

	// Called when the countdown is finished
	
	public void onFinish() 
	{
		textViewShowTime.setText("");
		textViewShowTime.setVisibility(View.VISIBLE);
		
	}

	}.start();

	}

/**
 * Function to play a song
 * @param recordingPath - path of the recording
 * */
	private void playSong(String recordingPath){
							// Play song
			try {
				// reset lets the same player be reused after completion or a previous file;
				// setDataSource, prepare and start must follow in this order.
				mp.reset();
				mp.setDataSource(recordingPath);
				mp.prepare();
				mp.start();
			
				} catch (IOException e) {
					// A failed load is only logged, which leaves the player without a source.
					Log.v(getString(R.string.app_name), e.getMessage());
			}
	}
	public void onBackPressed() 
	{
		super.onBackPressed();
	// Playback stops on back; the player itself is released later in onDestroy.
	mp.stop();
	

	}
	@Override
	protected void onDestroy()
	{
		// The polling loop is removed before release because it calls the player every 100 ms and
		// would otherwise run against a released player.
		mHandler.removeCallbacks(moveSeekBarThread);
		mp.release();
		super.onDestroy();
	}
	
	
}
