/*
 * Shows a splash layout for about two seconds on a worker thread, then picks the next screen from
 * the available audio routes. If Bluetooth is on or a wired headset is plugged in, it opens Home;
 * otherwise it opens Bluetoothdialogue. On both of these paths the AudioRecorder folder on
 * external storage is created first. A device with no Bluetooth adapter gets no next screen.
 */
package com.prinetec.android.audiocapturetest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import com.telmevia.voiceplus.R;

import java.io.File;

public class Firstscreen extends Activity {
	AudioManager am = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		
		
		//hides the status bar on the android screen
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.firstscreen);
		final Activity activity = this;
		Thread logoTimer = new Thread(){

			@TargetApi(18)
			public void run(){

				try{
					int logoTimer = 0;
					// Sleeps in twenty 100 ms steps, 2000 ms in total; an interrupt jumps to the
					// catch and skips the routing.
					while(logoTimer < 2000){
						sleep(100);
						logoTimer = logoTimer +100;
					};
					BluetoothAdapter mBluetoothAdapter = null;

					// BluetoothManager exists from API 18, hence the @TargetApi(18) on run; older
					// releases use the static default adapter.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {

						BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
						mBluetoothAdapter = bluetoothManager.getAdapter();

					} else {

						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

					}		
					if (mBluetoothAdapter == null) {
						// Device does not support Bluetooth
						return;
					}
					else {
						if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
							File dir = new File(Environment.getExternalStorageDirectory(), File.separator+"AudioRecorder/");
							dir.mkdirs();
							startActivity(new Intent(Firstscreen.this,Home.class));
						}
						else {
							File dir = new File(Environment.getExternalStorageDirectory(), File.separator+"AudioRecorder/");
							dir.mkdirs();
							// With Bluetooth off, a wired headset is the other route that leads
							// straight to Home.
							am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
							if (am.isWiredHeadsetOn()) {
								startActivity(new Intent(Firstscreen.this,Home.class));
							} else {
								Intent intent = new Intent(Firstscreen.this,Bluetoothdialogue.class);


								startActivity(intent);
							}
						}

					}
				}catch (InterruptedException e){
					e.printStackTrace();
				}finally {

					// Runs after the early return and after an interrupt too, so the splash never
					// stays on screen.
					finish();

				}

			}

		};
		logoTimer.start(); // Start the timer
	}
}
