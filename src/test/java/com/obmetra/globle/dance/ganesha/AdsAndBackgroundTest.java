/*
 * Checks the editor's background change and its interstitial ads, with the editor launched as a
 * user does. Settings go into FastSave before launch, because the editor reads them when it
 * starts. An ad counts as shown when isLoaded turns false after a tap. Where a change should
 * appear on the next onResume, the test calls pause().resume().
 */
package com.obmetra.globle.dance.ganesha;

import static com.obmetra.globle.dance.ganesha.EditorActivityTest.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndBackgroundTest {

	@Test
	public void backgroundPickedOnItsScreenShowsWhenTheEditorResumes() {
		ActivityController<EditorActivity> controller = EditorActivityTest.launch();
		EditorActivity editor = controller.get();
		editor.findViewById(R.id.change_bg).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(SelectBgActivity.class.getName(), next.getComponent().getClassName());

		SelectBgActivity screen = Robolectric.buildActivity(SelectBgActivity.class, next).setup().get();
		// The content view's first child is the picker's layout. Tapping its child 1 makes
		// bg_select pick backgrounds[1], which is bg2.
		ViewGroup backgrounds = (ViewGroup) screen.findViewById(android.R.id.content);
		((ViewGroup) backgrounds.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(screen.isFinishing());
		// The editor applies selected_bg in onResume, so this pause and resume is what makes bg2
		// appear.
		controller.pause().resume();
		assertEquals(R.drawable.bg2, background(editor.main_lay));
	}

	@Test
	public void playStoreUsersSeeTheInterstitialBeforeTheNextScreen() {
		// Each ad test sets this flag before it launches the editor.
		FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
		ActivityController<EditorActivity> controller = EditorActivityTest.launch();
		EditorActivity editor = controller.get();
		assertTrue(editor.ad_mob_interstitial.isLoaded());
		editor.findViewById(R.id.change_bg).performClick();
		// Tapping change_bg shows the loaded ad before it starts the picker, which leaves the ad
		// unloaded.
		assertFalse("shown", editor.ad_mob_interstitial.isLoaded());
		assertEquals(SelectBgActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		// The next resume loads a new ad, and back then shows it before the editor finishes.
		controller.pause().resume();
		assertTrue(editor.ad_mob_interstitial.isLoaded());
		editor.onBackPressed();
		assertFalse("shown", editor.ad_mob_interstitial.isLoaded());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void noAdWhenAdsAreRemovedOrTheDeviceIsOffline() {
		FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
		FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
		EditorActivity editor = EditorActivityTest.launch().get();
		// With ads removed no interstitial is made at all, yet the tap still opens the picker.
		assertNull(editor.ad_mob_interstitial);
		editor.findViewById(R.id.change_bg).performClick();
		assertEquals(SelectBgActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
		Context app = RuntimeEnvironment.getApplication();
		// With no active network WorldGlobalClass.isOnline returns false. The next launch then
		// makes no ad either, even though REMOVE_ADS is cleared.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(EditorActivityTest.launch().get().ad_mob_interstitial);
	}

	@Test
	public void europeanUserIsAskedForConsentAndTheAnswerIsStored() {
		FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
		FastSave.getInstance().saveBoolean("EEA_USER", true);
		ActivityController<EditorActivity> controller = EditorActivityTest.launch();
		// The editor makes no ad until the consent question is answered.
		assertNull(controller.get().ad_mob_interstitial);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// AlertDialog buttons deliver their click through a message on the main looper, so that
		// message must run before the stored answer can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
		// The negative button is Non-personalised, so saveConsent(true) stored both flags as true.
		assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
		controller.pause().resume();
		assertTrue(controller.get().ad_mob_interstitial.isLoaded());
	}
}
