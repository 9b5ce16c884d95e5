/*
 * Records voice clips from the screen's record toggle through an AudioRecorder taken from
 * RecorderApplication, and times each take on a chronometer that keeps its elapsed time between
 * takes. It plays back, shares or deletes the newest file in the AudioRecorder folder, using one
 * MediaPlayer that is reset after each use. Resume writes extra RecMicToMp3 segments to the
 * Voiceplus folder, and finish joins those segments oldest first into one file. Three string flags
 * set by the click handlers (pausebuttonclicked, recording, pauseclicked) decide what the toggle,
 * home and back do. A background thread started in onCreate pipes microphone PCM from AudioRecord
 * into AudioTrack while isRecording is set, until onDestroy sets destroyed and releases both.
 */
package com.prinetec.android.audiocapturetest;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telmevia.voiceplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class Record extends Activity {
	 LinearLayout optionsLayout;
	Thread thread;
	 ImageView bdelete;
	 long offset= 0;
	 /**
	  * The single player shared by play, pause, the completion listener, home and back; each path
	  * resets it so that the next setDataSource call finds it idle.
	  */
	 private MediaPlayer myPlayer = new MediaPlayer();
	 ImageView bshare,playButton,bcancel,bresume,pausebtn1,bfinish,imageOne,imageTwo,imageThree,imageFive;
	LinearLayout secondaryLayout;
	 TimerTask mTimerTask;
	 /**
	  * lastModifiedFile is set as a side effect of getLatestFilefromDir, and play, share and
	  * delete read it right after that call.
	  */
	 File lastModifiedFile,file;
	 String finaltime,pauseclicked;
	  EditText editText;
	  private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";
	  private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	    /**
	     * The timestamp is read once, when the class is initialized, so every instance gets the
	     * same path.
	     */
	    private static final String mRcordFilePath=Environment.getExternalStorageDirectory() 
	            + "/" + AUDIO_RECORDER_FOLDER + "/" + System.currentTimeMillis() + ".pcm";
	    private String mActiveRecordFileName;
	    /**
	     * The segment that resume is recording; it stays null until the first resume.
	     */
	    private RecMicToMp3 mRecMicToMp31;
	    private AcousticEchoCanceler echoCancler;
	    /**
	     * Volatile because the background loop reads it on another thread while onDestroy writes
	     * it on the main thread.
	     */
	    private volatile boolean destroyed;
	    FileOutputStream paused_file;
	    Animation blink1;
	    private Animation anim;
	    Handler handler1;
	    boolean isRecording=false;
	    Chronometer mChronometer;
	    AudioManager am=null;
	    ImageView menuButton,mPlayPause;
	    String file_path=null;
	    /**
	     * Holds chronometer base minus now, which is zero or negative. Stopping at 15 s stores
	     * -15000; a later restart sets the base to now - 15000, so the display resumes at 00:15.
	     */
	    long timeWhenStopped = 0;
	    ToggleButton playpause1;
	    AudioRecord record=null;
	    String recording,pausebuttonclicked;
	    AudioTrack track=null;
	    ImageView homeButton;
	    /**
	     * Counts checked clicks on the toggle; startRecording restarts from zero on the first take
	     * only.
	     */
	    int count=0;
	    private boolean blink;
	    final Handler handler = new Handler();
	    
	    Timer timer = new Timer();
        
	    int minute = 0;
        int seconds = 0;
        int hour = 0;
        
	    private int nCounter=0;

		private AudioRecorder mAudioRecorder;
		String outputfile;
		private MediaRecorder recorder = null;
		
	    private int currentFormat = 0;
	    private int[] output_formats = {MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.OutputFormat.THREE_GPP};
	    /**
	     * currentFormat indexes this one-entry array, so every name built from it ends in .mp3.
	     */
	    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP3};
	    /**
	     * The path is built when the activity is constructed, with an 8000 Hz rate.
	     */
	    private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3(Environment.getExternalStorageDirectory() 
	            + "/" + AUDIO_RECORDER_FOLDER + "/" + System.currentTimeMillis() + file_exts[currentFormat], 8000);
	    /**
	     * Both listeners only toast the raw what and extra codes they receive.
	     */
	    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
	        @Override
	        public void onError(MediaRecorder mr, int what, int extra) {
	            Toast.makeText(Record.this, "Error: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
	        }
	    };
	    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
	        @Override
	        public void onInfo(MediaRecorder mr, int what, int extra) {
	            Toast.makeText(Record.this, "Warning: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
	        }
	    };
		    
		    
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onCreate(Bundle savedInstanceState)
		{ 
			// A window feature has to be requested before setContentView, so this call comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			super.onCreate(savedInstanceState);
			setContentView(R.layout.record); 
			
			// The flags start as empty strings so later contentEquals checks never see null.
			pausebuttonclicked="";
			recording="";
			pauseclicked="";
			final ToggleButton tb = (ToggleButton)findViewById(R.id.toggleButton1);
			tb.setText("");
			// A fresh start creates a recorder for a new file name; a recreated activity takes the
			// recorder the application already holds instead of creating another.
			mAudioRecorder = (savedInstanceState == null)
					? RecorderApplication.getApplication(getApplication()).createRecorder(getNextFileName())
							: RecorderApplication.getApplication(getApplication()).getRecorder();	
			// record and track must exist before the thread at the end of onCreate starts reading
			// them.
			initRecordAndTrack();
			mChronometer=(Chronometer)findViewById(R.id.chronometer1);
			blink1 = AnimationUtils.loadAnimation(this, R.anim.blink);
			optionsLayout=(LinearLayout)findViewById(R.id.linearLayout3);
			secondaryLayout = (LinearLayout)findViewById(R.id.LinearLayout01);
			// The options bar, secondary bar and timer stay hidden until a take is stopped.
			optionsLayout.setVisibility(View.GONE);
			secondaryLayout.setVisibility(View.GONE);
			mChronometer.setVisibility(View.GONE);
			playButton=(ImageView)findViewById(R.id.imageButton3);
			bshare=(ImageView)findViewById(R.id.imageButton1);
			bdelete=(ImageView)findViewById(R.id.imageButton5);
			bcancel=(ImageView)findViewById(R.id.ImageView03);
			bresume=(ImageView)findViewById(R.id.ImageView02);
			bfinish=(ImageView)findViewById(R.id.ImageView04);
			pausebtn1=(ImageView)findViewById(R.id.imageButtonpause);
			pausebtn1.setVisibility(View.GONE);
			// When playback ends, the play button returns, the player goes idle for the next file,
			// and the chronometer blinks again.
			myPlayer.setOnCompletionListener(new OnCompletionListener() {
			   @Override
			   public void onCompletion(MediaPlayer mp) {
			     pausebuttonclicked="";
			     pausebtn1.setVisibility(View.GONE);
			     playButton.setVisibility(View.VISIBLE);
			     myPlayer.reset();
			     startBlinkText();	
			       }
		});
			
			bresume.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Hiding the toggle leaves resume, which starts a new segment, as the only way
					// to record from here.
					tb.setVisibility(View.GONE);
					startRecording1();	
				}
			});
			pausebtn1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				// This flag makes home and back take their first branch, and pause switches
				// playback between paused and playing.
				pausebuttonclicked="clicked";
				  pause(v);
				  pausebtn1.setVisibility(View.VISIBLE);
				  playButton.setVisibility(View.GONE);
				}
			});
			bfinish.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) {
					try{
						// A segment that resume is still writing is finished first, so it is joined whole.
						if (mRecMicToMp31 != null) stopRecording1();
						// mkdir creates only the last folder level, below the external storage
						// root.
						file = new File(Environment.getExternalStorageDirectory() + "/Voiceplus/");
						 if(!file.exists())
					      {
					          file.mkdir();
					      }
						 // The condition re-lists the folder on every pass, so the loop ends when
						 // one file is left. With segments A, B and C, pass 0 writes X from A+B
						 // and pass 1 writes Y from X+C. j only keeps names apart when two passes
						 // fall in the same millisecond.
						 for (int j=0;file.listFiles().length>=2;j++)
							 {
							 // Each pass re-lists the folder and joins its two oldest entries into a
							 // new combinedfile, which takes the time of its later part, then deletes
							 // both inputs, until one file is left: the segments keep their order.
							 File[] fOldFiles = file.listFiles();
							 Arrays.sort(fOldFiles, new Comparator<File>() {
								 @Override
								 public int compare(File f1, File f2) {
									 return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
								 }
							 });
							 String fromFileName = fOldFiles[0].getName();
							 String toFileName = fOldFiles[1].getName();  
							 FileInputStream fistream1= new FileInputStream(Environment.getExternalStorageDirectory() + "/Voiceplus/" + fromFileName);  
							 FileInputStream fistream2= new FileInputStream(Environment.getExternalStorageDirectory() + "/Voiceplus/" +toFileName);  
							 SequenceInputStream sistream=new SequenceInputStream(fistream1, fistream2);  
							 File combined = new File(Environment.getExternalStorageDirectory() + "/Voiceplus/" +"combinedfile" +System.currentTimeMillis()+"_"+j+".mp3");
							 FileOutputStream fostream= new FileOutputStream(combined);  
							 int temp;
								  // Bytes are copied one at a time and the segment files are
								  // joined raw, with no re-encoding.
								  while((temp=sistream.read())!=-1)
							  {
								  fostream.write(temp);   
							  }
								  fostream.close();   
								  combined.setLastModified(fOldFiles[1].lastModified());
								  sistream.close();   
								  fistream1.close();   
								  fistream2.close();  
								  // The inputs are deleted only after the output and every stream
								  // are closed.
								  File source= new File(Environment.getExternalStorageDirectory() + "/Voiceplus/" +fromFileName);
								  source.delete();
								  File dest =new File(Environment.getExternalStorageDirectory() + "/Voiceplus/" +toFileName);
								  dest.delete();
									 }
				        }catch(FileNotFoundException ex){  
				           ex.printStackTrace();   
				        }catch(IOException ex){  
				           ex.printStackTrace();  
				        }  
				}});
			homeButton=(ImageView)findViewById(R.id.imageView1);
			menuButton=(ImageView)findViewById(R.id.ImageView01);
			homeButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The four branches are tried in order: paused by the pause button, playing,
					// recording, then anything else. Each stops the player and opens Home with
					// CLEAR_TOP, which drops the activities above an existing Home.
					if(pausebuttonclicked.contentEquals("clicked"))
					{
						// The elapsed time is kept in timeWhenStopped before the chronometer
						// stops.
						timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
						mChronometer.stop();
						myPlayer.stop();
						myPlayer.reset();
						Intent mint=new Intent(Record.this,Home.class);
						mint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mint);	
					}
					else if(myPlayer.isPlaying())
					{
						myPlayer.stop();
						myPlayer.reset();
						timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
						mChronometer.stop();
						Intent mint=new Intent(Record.this,Home.class);
						mint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mint);
					}
					else if(recording.contentEquals("yes"))
					{
						// stopRecording pauses the AudioRecorder and saves the elapsed time
						// itself, so this branch does not compute it.
						stopRecording();
						myPlayer.stop();
						myPlayer.reset();
						optionsLayout.setVisibility(View.GONE);
						Intent mint=new Intent(Record.this,Home.class);
						mint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mint);
					}
					else
					{
						timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
						mChronometer.stop();
						myPlayer.stop();
						myPlayer.reset();
						optionsLayout.setVisibility(View.GONE);
						Intent mint=new Intent(Record.this,Home.class);
						mint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mint);
					}
		      
		}});
			menuButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@SuppressLint("NewApi")
				public void onClick(View v)
				{

					// The popup is anchored to the menu button, and items are routed by title
					// text, so renaming an item in the menu resource changes its routing.
					PopupMenu popup = new PopupMenu(Record.this, menuButton);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.popup_menu, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
						  if((item.getTitle().toString()).contentEquals("About"))
						  {
							  Intent mint=new Intent(Record.this,About.class);
								startActivity(mint);
						  }
						  else if((item.getTitle().toString()).contentEquals("Feedback"))
						  {
							  Intent mint=new Intent(Record.this,Feedback.class);
								startActivity(mint);
						  }
						  else if((item.getTitle().toString()).contentEquals("Bluetooth Settings"))
						  {
							  Intent intentOpenBluetoothSettings = new Intent();
							  intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
							  intentOpenBluetoothSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							  // The Bluetooth settings screen is opened with request code 1.
							  startActivityForResult(intentOpenBluetoothSettings, 1);
						  }
							return true;
						}
					});
					popup.show();
				
					
	    }
				
	});
			 tb.setText("");
			tb.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					pausebuttonclicked="";
					// recording is set to yes on every click; both stop branches clear it again.
					recording="yes";
					if(tb.isChecked()) 
					{
						count++;
						// Playback is stopped first so the take never starts while a clip is
						// playing.
						if(myPlayer.isPlaying())
						{
							myPlayer.stop();
							myPlayer.reset();
						}
						tb.setText("");
						// The background image shows the toggle's state; its text stays empty.
						tb.setBackgroundResource(R.drawable.button_screen6_rec_start_480_720);
						mChronometer.setVisibility(View.VISIBLE);
						startRecording();
						}
					 else if(pauseclicked.contentEquals("yes"))
					 {
						 // This branch runs when the toggle is unchecked after playback was
						 // paused; it stops that player before stopping the take.
						 myPlayer.stop();
							myPlayer.reset();
							recording="";
							pausebuttonclicked="";
							tb.setText("");		
							pausebtn1.setVisibility(View.GONE);
							playButton.setVisibility(View.VISIBLE);
							tb.setBackgroundResource(R.drawable.button_screen6_rec_over_480_720);
							stopRecording();
					 }
					else 
					{
						recording="";
						pausebuttonclicked="";
						tb.setText("");
						pausebtn1.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
						tb.setBackgroundResource(R.drawable.button_screen6_rec_over_480_720);
						stopRecording();
					}
				}
			});
			bdelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// The newest file in the AudioRecorder folder is the one offered for deletion.
					String filepath1 = Environment.getExternalStorageDirectory().getPath();
					// An empty or missing folder has nothing to delete.
					if (getLatestFilefromDir(filepath1 + "/"+ "/AudioRecorder/") == null) return;
					// The path is read before the dialog opens, so the file chosen now is the one
					// deleted, even if the folder changes meanwhile.
					final String sharePath = lastModifiedFile.toString();
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
					    @Override
					    public void onClick(DialogInterface dialog, int which)
					    {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					        	File file = new File(sharePath);
					  		  // A failed delete leaves the screen as it is.
					  		  if (!file.delete()) {
					  			  Toast.makeText(getApplicationContext(), "File not deleted", Toast.LENGTH_SHORT).show();
					  			  break;
					  		  }
					  		  Toast.makeText(getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT).show();
					  		  optionsLayout.setVisibility(View.GONE);
					  		  // On success the screen goes back to its first state. With
					  		  // timeWhenStopped at 0, the next startRecording sets the base to now
					  		  // + 0 and counts from zero, even though count is already above 1.
					  		  tb.setChecked(false);
					  		  tb.setBackgroundResource(R.drawable.button_screen6_record_480_720);
					  		  tb.setText("");		
					  		  mChronometer.stop();
					  		  mChronometer.setBase(SystemClock.elapsedRealtime());
					  		  stopBlinkText();
					  		  mChronometer.setVisibility(View.GONE);
					  		  offset=0;
					  		  timeWhenStopped=0;
					            break;

					        case DialogInterface.BUTTON_NEGATIVE:
					        	
					            break;
					        }
					    }
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(Record.this);
					builder.setMessage("Are you sure you want to delete this file?").setPositiveButton("Yes", dialogClickListener)
					    .setNegativeButton("No", dialogClickListener).show();
					
					 
				}
			});
			bshare.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) {
					String filepath1 = Environment.getExternalStorageDirectory().getPath();
					// The double slash in the path is normalized by File, so the lookup reads the
					// AudioRecorder folder.
					if (getLatestFilefromDir(filepath1 + "/"+ "/AudioRecorder/") == null) return;
					Uri uri = Uri.fromFile(lastModifiedFile);
					// The newest file is sent as a file Uri through a chooser with the generic
					// audio type.
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("audio/*");
					share.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(share, "Share Sound File"));	
				}
			});
			playButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The buttons are swapped before play, and play swaps them back if it fails.
					pausebtn1.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
					pausebtn1.setImageResource(R.drawable.pause_button_selector);
					stopBlinkText();
					play(v);
				}
			});
			am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			// Speakerphone is turned on for the whole screen, which affects where the loopback
			// audio is heard.
			am.setSpeakerphoneOn(true);
			// The background thread runs recordAndPlay until onDestroy sets destroyed.
			new Thread() {
				@Override
				public void run() {
					recordAndPlay();
				}
			}.start();
		}
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void initRecordAndTrack() {
			// Capture and playback both use 8000 Hz, mono and 16-bit PCM, each with the smallest
			// buffer the device allows.
			int min = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// The voice communication source is used so that the echo canceler below can attach to
			// the session.
			record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min);
			// The echo canceler is created only where the device reports one, so echoCancler can
			// stay null, and onDestroy checks for that.
			if (AcousticEchoCanceler.isAvailable()) {				
				echoCancler = AcousticEchoCanceler.create(record.getAudioSessionId());
				echoCancler.setEnabled(true);
			}

			int maxJitter = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Stream mode lets the loop below feed the track with chunks as they are read.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, maxJitter,
					AudioTrack.MODE_STREAM);
		}

		private void recordAndPlay() {
			short[] lin = new short[1024];
			// Communication mode is set on the background thread before the first read.
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			int num = 0;
			// This loop spins even while isRecording is false; it runs on the background thread
			// started at the end of onCreate until the activity is destroyed.
			while (!destroyed) {
				if (isRecording) {
					// Up to 1024 samples are read per pass, and exactly the count returned is
					// written to the track.
					num = record.read(lin, 0, 1024);
					track.write(lin, 0, num);
				}
			}
		}

		/**
		 * The recorder and track are started before the flag is raised, so the loop never reads
		 * from a stopped recorder.
		 */
		private void startRecordAndPlay() {
			record.startRecording();
			track.play();
			isRecording = true;
		}

		/**
		 * After record.stop() the flag is lowered and the loop stops reading; pause keeps the
		 * track's state for the next play.
		 */
		private void stopRecordAndPlay() {
			record.stop();
			track.pause();
			isRecording = false;
		}
		/**
		 * Creates the AudioRecorder folder with mkdirs if it is missing, then returns a
		 * millisecond-stamped path with the current extension and also keeps one such path in
		 * outputfile.
		 */
		private String getFilename(){
		    String filepath = Environment.getExternalStorageDirectory().getPath();
		    File file = new File(filepath,AUDIO_RECORDER_FOLDER);
		    if(!file.exists()){
		    file.mkdirs();
		}
		     outputfile= (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);

		    return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);

		}

		protected void setMenuBackground(){
			// The factory handles only icon menu item views: it creates each one and posts a blue
			// background change for after inflation. Any other view name returns null, which
			// leaves it to the default inflater.
			getLayoutInflater().setFactory( new Factory() {
				@Override
				public View onCreateView(String name, Context context, AttributeSet attrs) {

					if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
						try { // Ask our inflater to create the view
							LayoutInflater f = getLayoutInflater();
							final View[] view = new View[1];
							try {
								view[0] = f.createView( name, null, attrs );
							}
							catch (InflateException e){}
							new Handler().post(new Runnable() {
							    @Override
							    public void run() {
							        // sets the background color
							        view[0].setBackgroundColor(Color.BLUE);
							    }
							});
							return view[0];
						}
						catch ( InflateException e ) {}
						catch ( ClassNotFoundException e ) {}
					}
					return null;
				}
			});
		}
		private void startRecording()
		{
			// A second or later take continues the chronometer from timeWhenStopped; the first
			// take starts from zero.
			if(count > 1)
			{
				mChronometer.setVisibility(View.VISIBLE);
				optionsLayout.setVisibility(View.GONE);
				stopBlinkText();
				mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
				mChronometer.start();
			}
			else
			{
				mChronometer.setBase(SystemClock.elapsedRealtime());
				mChronometer.start();
			}
			// The start callbacks are empty, so a failed start does not show on screen.
			mAudioRecorder.start(new AudioRecorder.OnStartListener() {
				@Override
				public void onStarted() {
				}

				@Override
				public void onException(Exception e) {
				}

			});
		}
		/**
		 * Each resume writes a new segment named by the current millisecond in the Voiceplus
		 * folder, which the finish handler joins later.
		 */
		private void startRecording1()
		{
			// A segment that an earlier resume is still recording is finished first.
			if (mRecMicToMp31 != null) mRecMicToMp31.stop();
			long timesystem = System.currentTimeMillis();
            mRecMicToMp31 = new RecMicToMp3(Environment.getExternalStorageDirectory() + "/Voiceplus/" + timesystem + file_exts[currentFormat], 8000);
            mRecMicToMp31.start();
		}
		private void stopRecording1()
		{
			// Stops both the chronometer and the current segment.
			mChronometer.stop();
			mRecMicToMp31.stop();
		}
		/**
		 * Stops the MediaRecorder, sets it up again for MIC with AMR_NB, opens a new file from
		 * getFilename and makes that file's descriptor the recorder's output.
		 */
		public void pauseRecording(){
			recorder.stop();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		    try {
		    	paused_file = new FileOutputStream(getFilename());
				} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				}
		    try{
		    	recorder.setOutputFile(paused_file.getFD());
		     } catch (IllegalStateException e) {
		     	e.printStackTrace();   
		     } catch (IOException e) {
		     	e.printStackTrace();
		     } 
			}
		private void stopRecording()
		{
			// Shows the options bar with play ready, saves the elapsed time for the next take,
			// starts the blink, and pauses the AudioRecorder; the callback stores the name of the
			// file it was writing.
			optionsLayout.setVisibility(View.VISIBLE);
			pausebtn1.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
			mChronometer.stop();
			startBlinkText();
			mAudioRecorder.pause(new AudioRecorder.OnPauseListener() {
				@Override
				public void onPaused(String activeRecordFileName) {
					mActiveRecordFileName = activeRecordFileName;
				}

				@Override
				public void onException(Exception e) {
				}

			});
			
		}
		
		public void play(View view) {
		    try {
		        stopBlinkText();
		        String filepath1 = Environment.getExternalStorageDirectory().getPath();
				getLatestFilefromDir(filepath1 + "/"+ "/AudioRecorder/");
				// If the folder has never had a file, lastModifiedFile is null here, and the catch
				// below handles the resulting exception.
				String sharePath = lastModifiedFile.toString();
		        // setDataSource is valid only on an idle player, so a play after a pause without
		        // reset throws, and the catch below resets it.
		        myPlayer.setDataSource(sharePath);
		        myPlayer.prepare();
		        myPlayer.start();
		    }
		    
		    catch(Exception e) {
		        e.printStackTrace();
		        // Nothing plays: the play button comes back, and the player is idle for the next try.
		        myPlayer.reset();
		        pausebtn1.setVisibility(View.GONE);
		        playButton.setVisibility(View.VISIBLE);
		    }
		}
		public void stopPlay(View view) {
		    try {
		        // After this call myPlayer is null, and the other handlers that use it expect a
		        // player object.
		        if (myPlayer != null) {
		            myPlayer.stop();
		            myPlayer.release();
		            myPlayer = null;
		        }
		    }
		    catch(Exception e) {
		        e.printStackTrace();
		    }
		}
		public void pause(View view) {
		    try {
		        // Pausing sets pauseclicked, shows the play icon and starts the blink; otherwise
		        // the paused clip resumes with the pause icon and no blink.
		        if(myPlayer.isPlaying()==true) {
		            if(myPlayer != null) {
		                startBlinkText();
		                pauseclicked="yes";
		                myPlayer.pause();
		                pausebtn1.setImageResource(R.drawable.play1_button_selector);
		            }
		        }
		        else{
		            if(myPlayer != null) {
		                stopBlinkText();
		                pausebtn1.setImageResource(R.drawable.pause_button_selector);
		                myPlayer.start();
		            }
		        }
		    }
		    catch(Exception e) {
		        e.printStackTrace();
		    }
		}
		/**
		 * Returns the entry with the newest lastModified and stores it in lastModifiedFile. A
		 * missing or empty folder returns null and leaves the field unchanged. With times 100, 300
		 * and 200 it returns the second entry; on a tie, the earlier one in the list is kept.
		 */
		private File getLatestFilefromDir(String dirPath){
		 	    File dir = new File(dirPath);
		 	    File[] files = dir.listFiles();
		 	    if (files == null || files.length == 0) {
		 	        return null;
		 	    }
		 	
		 	    lastModifiedFile = files[0];
		 	    for (int i = 1; i < files.length; i++) {
		 	       if (lastModifiedFile.lastModified() < files[i].lastModified()) {
		 	           lastModifiedFile = files[i];
		 	       }
		 	    }
		 	    return lastModifiedFile;
		 		} 
		/**
		 * Names the AudioRecorder's file in the AudioRecorder folder after the current
		 * millisecond, with an .mp4 extension.
		 */
		private String getNextFileName() {
		    return Environment.getExternalStorageDirectory() + "/" + AUDIO_RECORDER_FOLDER + File.separator + System.currentTimeMillis() + ".mp4";
		}
		private void blink(){        
		    // The handler binds to the looper of the calling thread. Each tick sleeps one second
		    // on a new thread, then toggles the chronometer between visible and invisible and
		    // calls blink again, so the cycle keeps running.
		    handler1 = new Handler();
		    thread = new Thread(new Runnable() {
		        @Override
		        public void run() {
		           try {
		               int timeToBlink = 1000;
						Thread.sleep(timeToBlink);
		           } catch (Exception e) {}
		           handler1.post(new Runnable() {
		                @Override
		                public void run() {
		                    if (mChronometer.getVisibility() == View.VISIBLE){
		                    	mChronometer.setVisibility(View.INVISIBLE);
		                    } else {
		                    	mChronometer.setVisibility(View.VISIBLE);
		                    }
		                    blink();
		                }
		            });
		        }
		    });
		    thread.start();            
		}
		public void startBlinkText() {
		    // The alpha goes from 0 to 1 over 500 ms and reverses forever, so one fade in and out
		    // takes about a second after the 20 ms offset.
		    anim = new AlphaAnimation(0.0f, 1.0f);
		    anim.setDuration(500); //You can manage the blinking time with this parameter
		    anim.setStartOffset(20);
		    anim.setRepeatMode(Animation.REVERSE);
		    anim.setRepeatCount(Animation.INFINITE);
		    mChronometer.startAnimation(anim);
		}
		public void stopBlinkText() {
		    try{
		        // anim is null until startBlinkText first runs, so an early call throws here and
		        // the catch absorbs it.
		        anim.cancel();
		        anim.reset();
		        mChronometer.clearAnimation();
		    }
		    catch(Exception e){
		        e.printStackTrace();
		    }
		}
		private void getdur(String songPath) {
		    try {
		        myPlayer.reset();
		        myPlayer.setDataSource(songPath);
		        myPlayer.prepare();
		        long duur = myPlayer.getDuration();
		        // Formats the duration as mm:ss with a trailing space. 125000 ms gives 2 minutes
		        // and 125 - 120 = 5 seconds, so "02:05 ". Minutes are not wrapped into hours.
		        finaltime = String.format("%02d:%02d ", 
		        		 TimeUnit.MILLISECONDS.toMinutes(duur),
		        		 TimeUnit.MILLISECONDS.toSeconds(duur) - 
		        		 TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duur)));
		    } catch (IOException e) {
		        Log.v(getString(R.string.app_name), e.getMessage());
		    }
		}
		@Override
		public void onBackPressed() {
			// The branches mirror the home button in the same order, but each ends with the
			// default back action instead of starting Home.
			if(pausebuttonclicked.contentEquals("clicked"))
			{
				timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
				mChronometer.stop();
				myPlayer.stop();
				myPlayer.reset();
				super.onBackPressed();
			}
			else if(myPlayer.isPlaying())
			{
				myPlayer.stop();
				myPlayer.reset();
				timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
				mChronometer.stop();
				
				super.onBackPressed();
			}
			else if(recording.contentEquals("yes"))
			{
				stopRecording();
				myPlayer.stop();
				myPlayer.reset();
				optionsLayout.setVisibility(View.GONE);
				super.onBackPressed();
			}
			else
			{
				timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
				mChronometer.stop();
				myPlayer.stop();
				myPlayer.reset();
				optionsLayout.setVisibility(View.GONE);
				super.onBackPressed();
			}
		    return;
		}		
		@Override
		protected void onDestroy() {
			// destroyed is set first so the background loop exits, then the timer, the capture and
			// playback objects and the echo canceler are released.
			destroyed = true;
			timer.cancel();
			record.release();
			track.release();
			if (echoCancler != null) echoCancler.release();
			super.onDestroy();
		}

		}
