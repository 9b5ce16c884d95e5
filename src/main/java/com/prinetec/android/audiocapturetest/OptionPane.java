/*
 * Static helpers that build and show an AlertDialog on the given context in one call. The three
 * shortest showMessage overloads delegate to the one with a cancel flag, which uses a star icon.
 * The overload without a flag uses the alert icon and keeps the builder's default cancelability. A
 * null listener still lets OK close the dialog.
 */
package com.prinetec.android.audiocapturetest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class OptionPane {
	public static void showMessage(Context mobj_Context,
			CharSequence mstr_Title, CharSequence mstr_Msg,
			boolean mBool_Can, DialogInterface.OnClickListener mClickListener) {
		AlertDialog.Builder mADB_Msg = new AlertDialog.Builder(mobj_Context);
		mADB_Msg.setTitle(mstr_Title);
		mADB_Msg.setMessage(mstr_Msg);
		// With false, neither back nor an outside tap closes the dialog, so only OK dismisses it.
		mADB_Msg.setCancelable(mBool_Can);
		mADB_Msg.setPositiveButton("OK", mClickListener);
		mADB_Msg.setIcon(android.R.drawable.btn_star);
		mADB_Msg.show();
	}

	public static void showMessage(Context mobj_Context,
			CharSequence mstr_Title, CharSequence mstr_Msg,
			DialogInterface.OnClickListener mClickListener) {
		AlertDialog.Builder mADB_Msg = new AlertDialog.Builder(mobj_Context);
		mADB_Msg.setTitle(mstr_Title);
		mADB_Msg.setMessage(mstr_Msg);
		mADB_Msg.setPositiveButton("OK", mClickListener);
		mADB_Msg.setIcon(android.R.drawable.ic_dialog_alert);
		mADB_Msg.show();
	}

	public static void showMessage(Context mobj_Context,
			CharSequence mstr_Title, CharSequence mstr_Msg, boolean mBool_Can) {
		// The null listener means OK only dismisses the dialog.
		showMessage(mobj_Context, mstr_Title, mstr_Msg, mBool_Can, null);
	}

	public static void showMessage(Context mobj_Context,
			CharSequence mstr_Title, CharSequence mstr_Msg) {
		showMessage(mobj_Context, mstr_Title, mstr_Msg, true, null);
	}

	public static void showMessage(Context mobj_Context,
			CharSequence mstr_Msg) {
		showMessage(mobj_Context, "", mstr_Msg, true, null);
	}

	public static void showConfirmMessage(Context mobj_Context,
			CharSequence mstr_Title, CharSequence mstr_Msg,
			DialogInterface.OnClickListener mClickListener) {
		AlertDialog.Builder mADB_Msg = new AlertDialog.Builder(mobj_Context);

		mADB_Msg.setTitle(mstr_Title);
		mADB_Msg.setMessage(mstr_Msg);

		mADB_Msg.setPositiveButton("Yes", mClickListener);
		// One listener serves both buttons: which is DialogInterface.BUTTON_POSITIVE for Yes and
		// BUTTON_NEGATIVE for No.
		mADB_Msg.setNegativeButton("No", mClickListener);
		mADB_Msg.setIcon(android.R.drawable.ic_dialog_alert);

		mADB_Msg.show();
	}

}
