package com.obmetra.globle.dance.ganesha;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the backgrounds side by side. A tap on one makes it the editor's background and returns
 * to the editor, which shows it in onResume.
 */
public class SelectBgActivity extends Activity {

	static final int[] backgrounds = { R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3 };

	public static int selected_bg = backgrounds[0];

	public static Activity select_bg_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bg);
		// Static, so it stays set after this screen finishes.
		select_bg_activity = SelectBgActivity.this;
	}

	public void bg_select(View v) {
		// The tapped view's place among its siblings picks the entry, so the layout must hold only
		// these views in this order.
		selected_bg = backgrounds[((ViewGroup) v.getParent()).indexOfChild(v)];
		finish();
	}
}
