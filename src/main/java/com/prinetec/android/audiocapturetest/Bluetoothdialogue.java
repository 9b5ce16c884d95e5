/*
 * Shows a title-less screen with a custom two-button dialog: yes turns Bluetooth on if it is off,
 * opens Home and then the system Bluetooth settings, while no opens Home and dismisses the dialog.
 */
package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.telmevia.voiceplus.R;

public class Bluetoothdialogue extends Activity 
{

	BluetoothAdapter bluetoothAdapter = null;
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.bluetoothscreen);
	final Dialog dialog = new Dialog(this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialogue);
	// onBluetooth reads this from the yes handler, so it is set before the dialog is shown and can
	// be clicked.
	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	dialog.show();
	ImageButton no = (ImageButton)dialog.findViewById(R.id.imageButton2);
	ImageButton yes = (ImageButton) dialog.findViewById(R.id.imageButton1);
	yes.setOnClickListener(new View.OnClickListener() 
	{
	@Override public void onClick(View v) 
	{
	onBluetooth();
	Intent intentOpenBluetoothSettings = new Intent();

	// Home is started before the settings screen, so settings is shown on top of it.
	startActivity(new Intent(Bluetoothdialogue.this, Home.class));
	
	intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
	intentOpenBluetoothSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivityForResult(intentOpenBluetoothSettings, 1);
	}
	});

	no.setOnClickListener(new View.OnClickListener() 
	{
	@Override public void onClick(View v) 
	{
	startActivity(new Intent(Bluetoothdialogue.this, Home.class));
	dialog.dismiss();
	}
	});
	}
	private void onBluetooth() 
	{
	// enable is only requested when the adapter is off; the change happens asynchronously, so the
	// log line does not mean Bluetooth is already on.
	if (bluetoothAdapter.isEnabled() == false) 
	{
	bluetoothAdapter.enable();
	Log.i("Log", "Bluetooth is Enabled");
	}
	}
	}
