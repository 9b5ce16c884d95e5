/*
 * Lists the audio files in the AudioRecorder folder on external storage, showing each file's name,
 * duration, size and modification date. The user can filter, open, share, delete or rename the
 * files. The list is built by near-identical loops in onCreate, in the getaddinfo refresh task and
 * after a rename. Each loop calls getdur and then reads that method's result back from the shared
 * finaltime field. One MediaPlayer is shared by getdur and playSong and is released in onDestroy.
 * Tapping a row stores that file's details in static fields and starts Countdown.
 */
package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.telmevia.voiceplus.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Playback extends Activity {

	private CustomListAdapter adapter;

	/**
	 * Created with the activity and reused for every duration probe; it is released in onDestroy,
	 * after which it cannot be used again.
	 */
	private MediaPlayer mp = new MediaPlayer();

	private int mediaPos, mediaMax;
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";

	private int currentFormat = 0;
	private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_MP3 };
    static String fileName;
    static String filename2;
    static String datenext;
    static String timenew;
    static String finaltym;
    static String filename3;
	private List<Movie> movieList = new ArrayList<Movie>();
	private Handler mHandler = new Handler();
    String finaltime;
    EditText e1;
    ListView  mListView;
    Movie movie;
	ImageView refresh;
	ImageView setting;
    private File file;
    /**
     * Ends with a slash, so a bare file name can be appended directly, as the list loops and the
     * delete handler do.
     */
    private static final String MEDIA_PATH = Environment
            .getExternalStorageDirectory() + "/" + AUDIO_RECORDER_FOLDER + "/";
    Handler handler;
    static String timel;
     int position2;


    private List<String> myList = new ArrayList<String>();
	
    static String dateString;
	 /**
	  * Orders strings case-insensitively, so for example "b.mp3" and "B.mp3" compare as equal.
	  */
	 public static Comparator<String> StringAscComparator = new Comparator<String>() {

			@Override
			public int compare(String app1, String app2) {
            
	              return app1.compareToIgnoreCase(app2);
            }};

	// Directories first, then everything by case-insensitive name
	Comparator<? super File> filecomparatorByAlphabetically = new Comparator<File>() {
	    @Override
	    public int compare(File f1, File f2) {
			// If f1 is a directory and f2 is not, the result is -1; if only f2 is a directory, it
			// is 1. If both or neither are directories, the lowercased names decide.
			return f1.isDirectory() ? f2.isDirectory() ?
					f1.getName().toLowerCase().compareTo(
					f2.getName().toLowerCase())
					: -1 : f2.isDirectory() ? 1 :
					f1.getName().toLowerCase().compareTo(
					f2.getName().toLowerCase());
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Window features must be requested before any content is set, so this call has to come
		 // before setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);
		
		// Clears the selection left in the static field by an earlier instance of this activity.
		filename2="";
		
		e1 = (EditText) findViewById(R.id.editText1);
		setting = (ImageView) findViewById(R.id.imageView2);
		setting.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			public void onClick(View v) 
			{
				PopupMenu popup = new PopupMenu(Playback.this,setting);
				
				//Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						
						// Items are matched by their displayed title, so renaming a title in the
						// menu resource stops that item from doing anything.
						if(item.getTitle().toString().contentEquals("About"))
						{
							Intent mint = new Intent(Playback.this, About.class);
						startActivity(mint);
						}
						else if(item.getTitle().toString().contentEquals("Feedback"))
						{
							Intent mint = new Intent(Playback.this, Feedback.class);
							startActivity(mint);
						}
						
						else if(item.getTitle().toString().contentEquals("Bluetooth Settings"))
						{
							
							Intent intentOpenBluetoothSettings = new  Intent();
							intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
							intentOpenBluetoothSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intentOpenBluetoothSettings, 1);
						}
						return true;
					}
				});

				popup.show();//showing popup menu
			}
		});//closing the setOnClickListener method
		mListView = (ListView)findViewById(R.id.listView1);
		// A long press on a row then goes through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(mListView);
		file =  new File (MEDIA_PATH);
	    if (!file.exists())
	    {
	    	// mkdir creates only the last folder, so this works only when the storage root already
	    	// exists.
	    	file.mkdir();
	    }
	    
	    File[] list = file.listFiles();
	    
	    // Sorting puts directories first and then orders everything by case-insensitive name, so
	    // row positions match this order.
	    Arrays.sort(list, filecomparatorByAlphabetically); 
	    for(int i=0;i<list.length;i++) 
        {
	    	
        	movie = new Movie();
            long lastTime = list[i].lastModified();
            fileName = list[i].getName();
           
            movie.setTitle(fileName);
            // getdur writes into finaltime, so it must run before the next line. If it fails,
            // finaltime is "00:00 ".
            getdur(MEDIA_PATH +fileName);
            timel= finaltime.toString();
             movie.setGenre(timel);

            long fileSizeInBytes = list[i].length();
	        if (fileSizeInBytes> 0)
            { 
            // Human-readable size using 1024-based units
            long size = fileSizeInBytes;
            String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
            // The integer part of log base 1024 picks the unit; for example, 1536 bytes gives
            // 1.05, so index 1 (KB), and 1536/1024 shows as "1.5 KB". Empty files skip this step
            // and get no size.
            int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
            String finalSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];   
              movie.setYear(finalSize);
            }
          // The date is the file's last-modified time, formatted as month/day/year in local time.
          dateString = DateFormat.format("MM/dd/yyyy", new Date(lastTime)).toString();
          movie.setRating(dateString);
            movieList.add(movie);
        }
	    
	adapter = new CustomListAdapter(this, movieList);
		mListView.setAdapter(adapter);
		mListView.setCacheColorHint(0);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Blocking focus on the rows' child views lets a tap on a row reach the item click
		// listener.
		mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		
		
		refresh = (ImageView)findViewById(R.id.imageView3);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new getaddinfo().execute();
			}
		});
		
		  e1.addTextChangedListener(new TextWatcher() {
		        @Override
		        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) 
		        {
		            // When user changed the Text
		            String text = e1.getText().toString().toLowerCase(Locale.getDefault());
		           // The typed text is lowercased with the default locale before it is handed to
		           // the adapter's filter.
		           adapter.filter(text);
		        }

		        @Override
		        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
		                int arg3) 
		        {
		        }

				@Override
				public void afterTextChanged(Editable s) {
				}
		    });
		  

		  mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		      {
		    	  
		    	  position2=position;
             // The position indexes movieList directly, so it assumes the row order matches the
             // list.
             filename2 = movieList.get(position).getTitle();
             datenext = movieList.get(position).getRating();
   		     timenew = movieList.get(position).getGenre();
		     // Duration text is "mm:ss "; convert it to milliseconds
		     long min = Integer.parseInt(timenew.substring(0,2)); 
		     long sec = Integer.parseInt(timenew.substring(3,5));
		     final long t = (min*60) + sec;
		     long result = TimeUnit.SECONDS.toMillis(t);
		     finaltym = String.valueOf(result);
		     filename3 = filename2.toString();
		   // Countdown is started only after the static fields above have been filled in.
		   Intent intent1 = new Intent(Playback.this, Countdown.class);
		   startActivity(intent1);
		     }
		 });
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The file menu is inflated only for long presses on the recordings list.
		if (v.getId()==R.id.listView1) 
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.popuplistmenu, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		
		 boolean result = true;
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		  // The row object is kept in a final variable so the delete dialog can remove exactly
		  // that entry later.
		  final Movie m = movieList.get(info.position);
		  filename2 = movieList.get(info.position).getTitle();
		   switch (item.getItemId()) {
        case R.id.one:
        	String newfile= filename2.toString();
        	 String textfilename = Environment.getExternalStorageDirectory().getPath() + "/AudioRecorder/" + newfile.toString();
             // A file Uri pointing at the recording is attached as the stream extra of a generic
             // audio share, and the system chooser picks the target app.
             Uri uri = Uri.fromFile(new File(textfilename));

             Intent share = new Intent(Intent.ACTION_SEND); 
             share.setType("audio/*");
             share.putExtra(Intent.EXTRA_STREAM, uri);
             startActivity(Intent.createChooser(share, "Share Sound File"));   
               break;
        case R.id.two:
        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			switch (which) {
        			case DialogInterface.BUTTON_POSITIVE:
        				// The row is removed only when the file is.
        				File file3 = new File(MEDIA_PATH + filename2);
        				if (!file3.delete()) {
        					Toast.makeText(getApplicationContext(), "File not deleted", Toast.LENGTH_SHORT).show();
        					break;
        				}
        				movieList.remove(m);
        				adapter.notifyDataSetChanged();
        				Toast.makeText(getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT).show();
        				break;
        			default:
        				break;
        			}
        		}
        	};
        	AlertDialog.Builder ab = new AlertDialog.Builder(this);
        	// Both buttons share one listener; only the positive button acts, and the negative
        	// button just closes the dialog.
        	ab.setMessage("Are you sure to delete" + filename2 + "?").setPositiveButton("Yes", dialogClickListener)
        	        .setNegativeButton("No", dialogClickListener).show();
               break;
        case R.id.three:
        	  AlertDialog.Builder alert = new AlertDialog.Builder(
                      this);
              
              alert.setTitle("Rename");
              alert.setMessage("Do you want to rename this file?");
              // Set an EditText view to get user input 
              final EditText input = new EditText(this);
              alert.setView(input);

            alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            String value = input.getText().toString();
              String filepath1 = Environment.getExternalStorageDirectory().getPath();
              String fromFullPath = filepath1 + "/" + "/AudioRecorder/" + filename2.toString();
              File file1 = new File(filepath1, "AudioRecorder"); 
              // The new name always gets the .mp3 extension, whatever the user typed.
              String toFullPath= file1.getAbsolutePath() + "/" + value.toString() + AUDIO_RECORDER_FILE_EXT_MP3;
            	
            	File from = new File( fromFullPath );
      			File to = new File( toFullPath);
      			from.renameTo(to);
      			
      			  // The list is rebuilt unsorted, and then the activity is started again in place of
      			  // this one, with a newly sorted list.
      			  movieList.clear();
            
		            File[] list = file.listFiles();
	          for(int i=0;i<list.length;i++) 
	           {
	            	movie = new Movie();
	                long lastTime = list[i].lastModified();
	                fileName = list[i].getName();
	                movie.setTitle(fileName);
	                getdur(MEDIA_PATH +fileName);
	                timel= finaltime.toString();
	                movie.setGenre(timel);
	           
	                long fileSizeInBytes = list[i].length();
			        if (fileSizeInBytes> 0)
		            { 
		            long size = fileSizeInBytes;
		            String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		            int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
		            String finalSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];   
		              movie.setYear(finalSize);
		            }
	                dateString = DateFormat.format("MM/dd/yyyy", new Date(lastTime)).toString();
	                movie.setRating(dateString);
	                movieList.add(movie);
	          }
	
	            adapter.notifyDataSetChanged();
	            mListView.setAdapter(adapter); 
              // The activity restarts itself and then finishes, so the newly created copy rebuilds
              // and sorts the list in onCreate.
              Intent mint = new Intent(Playback.this, Playback.class);
		         startActivity(mint);
		         finish();
            }
            });

            alert.show();
               break;
        default:
               result = super.onContextItemSelected(item);
               break;
		   }

       return result;
	}

	 @SuppressWarnings("unused")
	@Override 
     public void onBackPressed() 
	{
	    // super is not called, so Back does not close this screen itself. Instead it starts Home,
	    // and CLEAR_TOP removes the activities stacked above an existing Home.
	    Intent mint = new Intent(Playback.this, Home.class);
	    mint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(mint);
	}

	private class getaddinfo extends AsyncTask<String, Void, Object> {

		private Exception mException;
    private ProgressDialog dialog;
		@Override
		protected Object doInBackground(String... urls) {
			try {

				// All the list and adapter work is posted to the UI thread, because views may only
				// be touched there. This means the background method returns almost at once.
				runOnUiThread(new Runnable() {
					public void run() {
	        movieList.clear();
        
	            File[] list = file.listFiles(); 
	            Arrays.sort(list, filecomparatorByAlphabetically);
	            
          for(int i=0;i<list.length;i++) 
           {
            	movie = new Movie();
                long lastTime = list[i].lastModified();
                fileName = list[i].getName();
                movie.setTitle(fileName);
                getdur(MEDIA_PATH +fileName);
                timel= finaltime.toString();
                movie.setGenre(timel);
           
                long fileSizeInBytes = list[i].length();
		        if (fileSizeInBytes> 0)
	            { 
	            long size = fileSizeInBytes;
	            String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	            int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
	            String finalSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];   
	              movie.setYear(finalSize);
	            }
                dateString = DateFormat.format("MM/dd/yyyy", new Date(lastTime)).toString();
                movie.setRating(dateString);
                movieList.add(movie);
          }
						adapter.notifyDataSetChanged();
				         mListView.setAdapter(adapter);
					}
				});
			
			}
			 catch (Exception e) {
					}
			      return urls;
	         }

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The dialog cannot be cancelled, so it blocks the screen until the timer in
	            // onPostExecute dismisses it.
	            dialog = new ProgressDialog(Playback.this);
	            dialog.setMessage("Please wait while we refresh the list...");
	            dialog.setIndeterminate(false);
	            dialog.setCancelable(false);
	            dialog.show();
	        }

	        @Override
	        protected void onCancelled() {
	            super.onCancelled();
	            Toast.makeText(Playback.this,"Canceld",Toast.LENGTH_SHORT).show();    
	        }

	        @Override
	        protected void onProgressUpdate(Void... values) {
	            super.onProgressUpdate(values);
	            Toast.makeText(Playback.this,"OnProgress",Toast.LENGTH_SHORT);    
	        }

	        @Override
	        protected void onPostExecute(Object mObj_Result) {
	            super.onPostExecute(mObj_Result);
	                // Keep the progress dialog up for a few seconds before dismissing it
	                long delayInMillis = 5000;
	                final Timer timer = new Timer();
	                // TimerTask runs on the timer's own thread, not the UI thread. Each refresh
	                // creates a new Timer, cancelled once its one task has run.
	                timer.schedule(new TimerTask() {
	                    @Override
	                    public void run() {
	                        dialog.dismiss();
	                        timer.cancel();
	                    }
	                }, delayInMillis);
	        }
	    }

@SuppressWarnings("unused")
private void playSong(String songPath) 
{
	try 
	{ 
		// reset puts the player back in its idle state so a new data source can be set, whatever
		// it was doing before.
		mp.reset();
		mp.setDataSource(songPath);
		mp.prepare();
		mp.start();
		
	} 
	catch(IOException e) 
	{
		Log.v(getString(R.string.app_name), e.getMessage());
	}
}

// Stores the file's duration as "mm:ss " in finaltime
private void getdur(String songPath) 
{
	try 
	{
		// Each probe resets the shared player, which stops anything that playSong had started.
		mp.reset();
		mp.setDataSource(songPath);
		mp.prepare();
		// getDuration is only meaningful after prepare succeeds. An IO failure gives "00:00 ";
		// any other failure propagates to the caller.
		final int dur = mp.getDuration();
		
		 // For 125000 ms, the minutes are 2 and the seconds are 125 - 120 = 5, giving "02:05 ",
		 // which the row click handler parses by character position.
		 finaltime =  String.format("%02d:%02d ", 
				 
				  TimeUnit.MILLISECONDS.toMinutes(dur),
				  TimeUnit.MILLISECONDS.toSeconds(dur) - 
				  TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur)));
				
	} 
	catch(IOException e) 
	{
		finaltime = "00:00 ";
		Log.v(getString(R.string.app_name), e.getMessage());
	}
}

@Override
protected void onDestroy() 
{               
	// The player is released before the superclass teardown, freeing its native resources.
	mp.release();
	super.onDestroy(); 
}

}
