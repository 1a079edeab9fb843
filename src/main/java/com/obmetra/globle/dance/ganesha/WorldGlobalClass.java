/*
 * Sets up the app-wide settings store when the process starts and offers two static helpers the
 * screens share: a network check and an ad consent dialog. FastSave must be initialised here
 * before any screen calls FastSave.getInstance(), since that returns the single instance init
 * creates.
 */
package com.obmetra.globle.dance.ganesha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

public class WorldGlobalClass extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FastSave.init(getApplicationContext());
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Asks on the given activity whether ads may be personalised and stores the answer, so that
	 * the editor loads its ads from the next onResume on.
	 */
	public static void DoConsentProcess(Context context, Activity activity) {
		// The dialog is not cancelable, so it closes only through one of its two buttons, and each
		// button stores an answer.
		new AlertDialog.Builder(activity)
				.setMessage("May ads be personalised to you?")
				.setCancelable(false)
				.setPositiveButton("Personalised", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveConsent(false);
					}
				})
				.setNegativeButton("Non-personalised", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveConsent(true);
					}
				}).show();
	}

	private static void saveConsent(boolean nonPersonalised) {
		FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalised);
		// ADS_CONSENT_SET records that the question was answered, whichever answer was given.
		FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
	}
}
