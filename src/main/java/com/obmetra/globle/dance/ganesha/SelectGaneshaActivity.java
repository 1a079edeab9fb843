package com.obmetra.globle.dance.ganesha;

import android.app.Activity;

/**
 * Holds the figure chosen before the editor opens. Nothing starts this screen, so the editor
 * starts on figure 0.
 */
public class SelectGaneshaActivity extends Activity {

	/**
	 * Static, so the index lasts for the process, not one screen.
	 */
	public static int mPagerIndex = 0;

	public static Activity select_ganesha_activity;
}
