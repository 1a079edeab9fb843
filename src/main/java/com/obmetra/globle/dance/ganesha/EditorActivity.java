/*
 * Drives a full-screen screen where an animated figure, chosen by
 * SelectGaneshaActivity.mPagerIndex over a background from SelectBgActivity.selected_bg, switches
 * between normal, dance, bless and talk modes, each with its own frame animation and looping
 * MediaPlayer. Button tags and the boolean mode flags hold the current state; each mode click
 * stops the other players and recording, resets the other buttons, then toggles its own button by
 * tag. Talk mode works through record1 and recordHandler: message 0 shows a still frame and starts
 * recording, and message 1 starts the talk animation and a Playback built from the message's
 * bundle. A bell image toggles a rotate animation and sound. Back and background navigation may
 * first show an interstitial, and action_name decides in NextScreen where to go once it closes or
 * if none is ready.
 */
package com.obmetra.globle.dance.ganesha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * At most one of flagnormal, flagdance, flagbless and flagtalk is true at a time: onCreate sets
 * flagnormal, and each mode click sets its own flag and clears the other three.
 */
@SuppressLint("NewApi")
public class EditorActivity extends Activity implements View.OnClickListener {

	/**
	 * Each button's tag is a state string such as "dancing" or "not_dance", and the click handlers
	 * compare it to decide whether the mode turns on or off. Only btnnormal's tag is set in this
	 * class's onCreate.
	 */
	Button btndance, btnbless, btntalk, btnnormal;

	/**
	 * One player per mode. A stopped player is never restarted; it is released and replaced by
	 * MediaPlayer.create when its mode is turned on again.
	 */
	MediaPlayer mediaPlayer_bless, mediaPlayernormal, mediaPlayer_dance,
			mediaPlayer_talk;

	Handler handler;

	ImageView img_bell;
	MediaPlayer mediaPlayerbell;
	/**
	 * Sample rates in Hz, indexed by the effect argument of playRecord, so effect must be 0 to 10;
	 * for example effect 3 plays at 16000 Hz.
	 */
	static Integer[] freqset = { 8000, 11025, 12000, 16000, 22050, 24000,
			28000, 32000, 36000, 44100, 48000 };
	/**
	 * height and width are the display size in pixels, used to size img_ganesha; selectedganesha
	 * picks one of five image sets, 0 to 4.
	 */
	int height, width, selectedganesha;

	ImageView img_ganesha;

	ImageView popup;

	/**
	 * Set in onCreate and passed to WorldGlobalClass.DoConsentProcess from AdMobConsent.
	 */
	public static Activity editor_activity;

	ViewGroup.LayoutParams params;
	RelativeLayout main_lay;

	InterstitialAd ad_mob_interstitial;
	AdRequest interstitial_adRequest;
	/**
	 * Read by NextScreen after an interstitial closes or when none can be shown: BACK leads to
	 * BackScreen and SELECT_BG to BGSelectionScreen.
	 */
	String action_name = "back";
	String BACK = "back";
	String SELECT_BG = "select_bg";

	/**
	 * flagsound mirrors the sound button: when false, no mode click creates or starts a player.
	 */
	Boolean flagsound = true, flagbless = false, flagnormal = false,
			flagdance = false, flagtalk = false, flagrecord = false;

	/**
	 * Setup runs inside one try block; an exception ends setup at that step and is not rethrown,
	 * so later fields stay unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_editor);
			editor_activity = EditorActivity.this;
			main_lay = (RelativeLayout) findViewById(R.id.main_lay);
			main_lay.setBackgroundResource(SelectBgActivity.selected_bg);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;
			selectedganesha = SelectGaneshaActivity.mPagerIndex;

			img_ganesha = (ImageView) findViewById(R.id.img_ganesha);
			params = img_ganesha.getLayoutParams();

			// The image is sized per set with integer division on each term. On a 1080x1920
			// display, sets 0 and 1 get 540+270 = 810 by 960+480 = 1440, sets 2 and 3 get the full
			// 1080 width, and set 4 gets 540+360 = 900 by 960+384 = 1344. The background is then
			// cast to AnimationDrawable and started, so each of these resources must be an
			// animation.
			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha4);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha5);
				params.width = (width / 2) + (width / 3);
				params.height = (height / 2) + (height / 5);
			}
			((AnimationDrawable) img_ganesha.getBackground()).start();

			// Normal mode is the starting mode and sound starts on, so the main loop begins
			// playing at once.
			mediaPlayernormal = MediaPlayer.create(getApplicationContext(),
					R.raw.mainmusic);
			mediaPlayernormal.start();
			mediaPlayernormal.setLooping(true);

			img_bell = (ImageView) findViewById(R.id.imageViewbell);
			img_bell.setOnClickListener(this);

			btndance = (Button) findViewById(R.id.button_dance);
			btnbless = (Button) findViewById(R.id.button_bless);
			btnnormal = (Button) findViewById(R.id.button_normal);
			btntalk = (Button) findViewById(R.id.button_talk);
			popup = (ImageView) findViewById(R.id.imageView_popup);

			// Matches btnnormal's "normal" tag and hover background set just below, so the normal
			// button starts in its on state.
			flagnormal = true;

			handler = new Handler();

			btnnormal.setTag("normal");
			btnnormal.setBackgroundResource(R.drawable.normal_hover);

			// record1 receives recordHandler, which belongs to the main thread because it is
			// created in a field initializer, so its messages are handled on the UI thread. It is
			// started here; talk_click starts it again only if isAlive() is false.
			record1 = new Record(recordHandler);
			record1.start();

		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Handles clicks on the bell image, the only view this class registers with the listener. The
	 * tag "Stand" means idle: a click starts the swing and bell sound and sets "Move". Any other
	 * tag stops the sound, clears the animation and goes back to "Stand".
	 */
	@Override
	public void onClick(View v) {

		try {

			// A fresh Animation is loaded on every click, so its end listener is attached to this
			// click's animation only. When the swing ends, the listener stops the bell and
			// restores the idle tag and image.
			Animation anim_rotate = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.rotate);

			// Setup animation with an listener to get the event when animation
			// ends
			anim_rotate.setAnimationListener(new Animation.AnimationListener() {
				// When animation ends
				public void onAnimationEnd(Animation animation) {

					if (mediaPlayerbell != null) {
						mediaPlayerbell.stop();
					}

					img_bell.setTag("Stand");
					img_bell.setBackgroundResource(R.drawable.bell);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});

			if (v.getTag().toString().equalsIgnoreCase("Stand")) {
				img_bell.startAnimation(anim_rotate);

				// The previous bell player is released before a new one replaces it, so each click
				// leaves at most one bell player.
				if (mediaPlayerbell != null) {
					mediaPlayerbell.release();
				}
				mediaPlayerbell = MediaPlayer.create(getApplicationContext(),
						R.raw.bell);
				mediaPlayerbell.start();

				v.setTag("Move");

				mediaPlayerbell
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
							}
						});
			} else {

				if (mediaPlayerbell != null) {
					mediaPlayerbell.stop();
				}

				img_bell.clearAnimation();
				v.setTag("Stand");
				v.setBackgroundResource(R.drawable.bell);
			}
		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		}
	}

	public void Sound_Click(View v) {

		// Any sound toggle first hides the talk popup.
		if (popup.getVisibility() == View.VISIBLE) {
			popup.setVisibility(View.GONE);
		}

		// The view's tag, "On" or "Off", holds the sound state shown on the button. Turning sound
		// off stops every player and the recording. Turning it on recreates the loop for the current
		// mode, except in talk mode, where recording is stopped and the players are stopped.
		if (v.getTag().toString().equalsIgnoreCase("On")) {

			flagsound = false;

			v.setBackgroundResource(R.drawable.sound_off);
			v.setTag("Off");

			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}
			if (mediaPlayer_dance != null) {
				mediaPlayer_dance.stop();
			}
			if (mediaPlayer_talk != null) {
				mediaPlayer_talk.stop();
			}
			if (mediaPlayerbell != null) {
				mediaPlayerbell.stop();
			}
			if (mediaPlayernormal != null) {
				mediaPlayernormal.stop();
			}
			// Removing messages 0, 1 and 2 drops queued steps so that a pending message 0 cannot
			// call startRecord again after recording has been stopped.
			if (record1 != null && record1.isAlive()) {
				record1.stopRecord();
				recordHandler.removeMessages(0);
				recordHandler.removeMessages(2);
				recordHandler.removeMessages(1);
			}

		} else {
			// flagsound is set in both sub-branches below, so later mode clicks create players
			// even if nothing starts now in talk mode.
			flagsound = true;

			v.setBackgroundResource(R.drawable.sound_on);
			v.setTag("On");

			if (flagtalk != true) {

				if (flagnormal == true) {
					if (mediaPlayernormal != null) {
						mediaPlayernormal.release();
					}
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.mainmusic);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				}

				if (flagbless == true) {
					if (mediaPlayer_bless != null) {
						mediaPlayer_bless.release();
					}
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.blessaarati);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				}

				if (flagdance == true) {
					if (mediaPlayer_dance != null) {
						mediaPlayer_dance.release();
					}
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dancing);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}
			}

			else {

				if (record1 != null && record1.isAlive()) {
					record1.stopRecord();
					recordHandler.removeMessages(0);
					recordHandler.removeMessages(2);
					recordHandler.removeMessages(1);

					if (mediaPlayer_bless != null) {
						mediaPlayer_bless.stop();
					}
					if (mediaPlayer_dance != null) {
						mediaPlayer_dance.stop();
					}
					if (mediaPlayer_talk != null) {
						mediaPlayer_talk.stop();
					}
					if (mediaPlayerbell != null) {
						mediaPlayerbell.stop();
					}
					if (mediaPlayernormal != null) {
						mediaPlayernormal.stop();
					}
				}

			}

		}

	}

	/**
	 * Switches to dance mode or toggles it off. Recording and its queued messages stop first, the
	 * flags are set to dance, the other three players stop, and the other buttons get their "not_"
	 * tags and plain images. The dance button's own tag then picks the direction. An
	 * IllegalStateException from a player is caught and printed.
	 */
	public void dance_click(View v) {

		try {
			popup.setVisibility(View.GONE);

			if (record1 != null && record1.isAlive()) {
				record1.stopRecord();
				recordHandler.removeMessages(0);
				recordHandler.removeMessages(2);
				recordHandler.removeMessages(1);

			}

			flagdance = true;
			flagbless = false;
			flagnormal = false;
			flagtalk = false;
			flagrecord = false;

			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}

			if (mediaPlayernormal != null) {
				mediaPlayernormal.stop();
			}

			if (mediaPlayer_talk != null) {

				mediaPlayer_talk.stop();
			}

			btnbless.setTag("not_bless");
			btntalk.setTag("not_talk");
			btnnormal.setTag("not_normal");

			btnbless.setBackgroundResource(R.drawable.bless);
			btnnormal.setBackgroundResource(R.drawable.normal);
			btntalk.setBackgroundResource(R.drawable.talk);

			// "not_dance" means dance is off, so this click turns it on; any other tag turns it
			// off.
			if (v.getTag().toString().equalsIgnoreCase("not_dance")) {

				v.setTag("dancing");
				v.setBackgroundResource(R.drawable.dance_hover);

				if (selectedganesha == 0) {
					img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha1);
				} else if (selectedganesha == 1) {
					img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha2);
				} else if (selectedganesha == 2) {
					img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha3);
				} else if (selectedganesha == 3) {
					img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha4);
				} else if (selectedganesha == 4) {
					img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha5);
				}

				((AnimationDrawable) img_ganesha.getBackground()).start();
				if (flagsound == true) {

					// A MediaPlayer that has been stopped cannot start again without being
					// prepared, so a fresh player is created whenever the old one is missing or
					// not playing, and the old one is released. The same pattern is used for the bless
					// and normal players.
					if (mediaPlayer_dance == null) {
						mediaPlayer_dance = MediaPlayer.create(
								getApplicationContext(), R.raw.dancing);
						mediaPlayer_dance.start();
						mediaPlayer_dance.setLooping(true);
					} else if (mediaPlayer_dance.isPlaying() == false) {
						mediaPlayer_dance.release();
						mediaPlayer_dance = MediaPlayer.create(
								getApplicationContext(), R.raw.dancing);
						mediaPlayer_dance.start();
						mediaPlayer_dance.setLooping(true);
					}
				} // End if (flagsound == true)
			} else {

				// Turning off shows the first still frame of the current set instead of an
				// animation.
				if (selectedganesha == 0) {
					img_ganesha.setBackgroundResource(R.drawable.g1_normal1);
				} else if (selectedganesha == 1) {
					img_ganesha.setBackgroundResource(R.drawable.g2_normal1);
				} else if (selectedganesha == 2) {
					img_ganesha.setBackgroundResource(R.drawable.g3_normal1);
				} else if (selectedganesha == 3) {
					img_ganesha.setBackgroundResource(R.drawable.g4_normal1);
				} else if (selectedganesha == 4) {
					img_ganesha.setBackgroundResource(R.drawable.g5_normal1);
				}

				// No player exists if the sound was off the whole time
				if (mediaPlayer_dance != null) {
					mediaPlayer_dance.stop();
				}

				v.setTag("not_dance");
				v.setBackgroundResource(R.drawable.dance);
			}
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Same order of steps as dance_click, for bless mode and the blessaarati loop. Unlike
	 * dance_click and talk_click, it has no try block.
	 */
	public void bless_click(View v) {

		if (record1 != null && record1.isAlive()) {
			record1.stopRecord();
			recordHandler.removeMessages(0);
			recordHandler.removeMessages(2);
			recordHandler.removeMessages(1);

		}

		popup.setVisibility(View.GONE);

		flagdance = false;
		flagbless = true;
		flagnormal = false;
		flagtalk = false;

		if (mediaPlayernormal != null) {
			mediaPlayernormal.stop();
		}

		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.stop();
		}

		if (mediaPlayer_talk != null) {

			mediaPlayer_talk.stop();
		}

		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btnnormal.setTag("not_normal");

		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btntalk.setBackgroundResource(R.drawable.talk);

		// "not_bless" means bless is off, so this click turns it on; any other tag turns it off
		// and shows the still frame.
		if (v.getTag().toString().equalsIgnoreCase("not_bless")) {

			v.setTag("bless");
			v.setBackgroundResource(R.drawable.bless_hover);

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha1);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha2);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha3);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha4);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha5);
			}

			((AnimationDrawable) img_ganesha.getBackground()).start();

			if (flagsound == true) {

				// A player that is missing or not playing is replaced by a new looping one; one
				// that is still playing is left as it is.
				if (mediaPlayer_bless == null) {
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.blessaarati);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				} else if (mediaPlayer_bless.isPlaying() == false) {
					mediaPlayer_bless.release();
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.blessaarati);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				}
			}

		} else {

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.g1_normal1);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.g2_normal1);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.g3_normal1);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.g4_normal1);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.g5_normal1);
			}

			// No player exists if the sound was off the whole time
			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}

			v.setTag("not_bless");
			v.setBackgroundResource(R.drawable.bless);
		}

	}

	/**
	 * Same order of steps as bless_click, for normal mode and the mainmusic loop.
	 */
	public void normal_click(View v) {

		if (record1 != null && record1.isAlive()) {
			record1.stopRecord();
			recordHandler.removeMessages(0);
			recordHandler.removeMessages(2);
			recordHandler.removeMessages(1);

		}

		popup.setVisibility(View.GONE);

		flagdance = false;
		flagbless = false;
		flagnormal = true;
		flagtalk = false;

		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.stop();
		}

		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.stop();
		}

		if (mediaPlayer_talk != null) {

			mediaPlayer_talk.stop();
		}

		btnbless.setTag("not_bless");
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");

		btndance.setBackgroundResource(R.drawable.dance);
		btntalk.setBackgroundResource(R.drawable.talk);
		btnbless.setBackgroundResource(R.drawable.bless);

		// "not_normal" means normal mode is off, so this click turns it on; any other tag turns it
		// off.
		if (v.getTag().toString().equalsIgnoreCase("not_normal")) {
			v.setTag("normal");

			v.setBackgroundResource(R.drawable.normal_hover);

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha4);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha5);
			}

			((AnimationDrawable) img_ganesha.getBackground()).start();

			if (flagsound == true) {

				if (mediaPlayernormal == null) {
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.mainmusic);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				} else if (mediaPlayernormal.isPlaying() == false) {
					mediaPlayernormal.release();
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.mainmusic);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				}
			}

		} else {

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.g1_normal1);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.g2_normal1);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.g3_normal1);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.g4_normal1);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.g5_normal1);
			}

			// There is no null check here; this relies on onCreate having created
			// mediaPlayernormal.
			mediaPlayernormal.stop();

			v.setTag("not_normal");
			v.setBackgroundResource(R.drawable.normal);
		}

	}

	MediaPlayer mediaplayer_record;
	/**
	 * Created and started in onCreate and driven by recordHandler messages; stopRecord and the
	 * removal of messages 0 to 2 are the steps that stop it.
	 */
	private Record record1 = null;
	/**
	 * Replaced with a new Playback for each message 1 that recordHandler handles.
	 */
	private Playback playback = null;

	/**
	 * Switches to talk mode or toggles it off. It stops the normal, dance and bless players and
	 * resets their buttons, but it does not stop recording first as the other mode clicks do.
	 * Turning on sends message 0 and shows the popup; turning off hides the popup, stops recording
	 * and clears the queued messages.
	 */
	public void talk_click(View v) {

		try {

			popup.setVisibility(View.GONE);

			flagdance = false;
			flagbless = false;
			flagnormal = false;
			flagrecord = false;

			flagtalk = true;

			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}

			if (mediaPlayer_dance != null) {
				mediaPlayer_dance.stop();
			}

			if (mediaPlayernormal != null) {
				mediaPlayernormal.stop();
			}

			btndance.setTag("not_dance");
			btnbless.setTag("not_bless");
			btnnormal.setTag("not_normal");

			btndance.setBackgroundResource(R.drawable.dance);
			btnnormal.setBackgroundResource(R.drawable.normal);
			btnbless.setBackgroundResource(R.drawable.bless);

			if (v.getTag().toString().equalsIgnoreCase("not_talk")) {
				// record1 is started only when isAlive() is false, since it may already be running
				// from onCreate.
				if (!record1.isAlive())
					record1.start();

				// Message 0 is handled later on the main thread, where it shows the still frame
				// and calls startRecord if isRec() is false.
				recordHandler.sendEmptyMessage(0);

				v.setTag("talk");
				v.setBackgroundResource(R.drawable.talk_hover);
				popup.setVisibility(View.VISIBLE);

			} else {
				popup.setVisibility(View.GONE);

				v.setTag("not_talk");
				v.setBackgroundResource(R.drawable.talk);
				if (record1 != null && record1.isAlive()) {
					record1.stopRecord();
					recordHandler.removeMessages(0);
					recordHandler.removeMessages(2);
					recordHandler.removeMessages(1);
				}

			}
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Message 0 shows the current set's still frame and starts recording if it is not already
	 * running. Message 1 switches to the talk animation and starts a Playback with the "size" int
	 * and "array" bytes from the message's bundle, and passes this handler on to it. Any other
	 * what, including 2, does nothing in this switch. An exception is reported in a long Toast
	 * showing its text.
	 */
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {

				switch (message.what) {
				case 0:
					if (selectedganesha == 0) {
						img_ganesha.setBackgroundResource(R.drawable.g1_normal1);
					} else if (selectedganesha == 1) {
						img_ganesha.setBackgroundResource(R.drawable.g2_normal1);
					} else if (selectedganesha == 2) {
						img_ganesha.setBackgroundResource(R.drawable.g3_normal1);
					} else if (selectedganesha == 3) {
						img_ganesha.setBackgroundResource(R.drawable.g4_normal1);
					} else if (selectedganesha == 4) {
						img_ganesha.setBackgroundResource(R.drawable.g5_normal1);
					}

					if (record1 != null) {
						if (!record1.isRec())
							record1.startRecord();
					}
					break;

				case 1:
					if (selectedganesha == 0) {
						img_ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha1);
					} else if (selectedganesha == 1) {
						img_ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha2);
					} else if (selectedganesha == 2) {
						img_ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha3);
					} else if (selectedganesha == 3) {
						img_ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha4);
					} else if (selectedganesha == 4) {
						img_ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha5);
					}

					((AnimationDrawable) img_ganesha.getBackground()).start();

					// Playback gets the same handler, so it can post messages back into this
					// switch.
					playback = new Playback(recordHandler);
					playback.setData(message.getData().getInt("size"),
							message.getData().getByteArray("array"));
					playback.start();
					break;
				}

			} catch (Exception e) {

				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + e.toString(), Toast.LENGTH_LONG)
						.show();
			}
		}

	};

	/**
	 * Moves to the next image set in a cycle: 4 wraps to 0 and 0 to 3 go up by one, so 2 becomes 3
	 * and 4 becomes 0. It then redraws the image for the current mode flag at the same sizes as
	 * onCreate, and in talk mode shows a still frame without starting an animation. Only this
	 * activity's copy of the index changes, not SelectGaneshaActivity.mPagerIndex.
	 */
	public void ChangeGanesha_Click(View v) {

		params = img_ganesha.getLayoutParams();
		if (this.selectedganesha == 4) {
			this.selectedganesha = 0;
		} else if (this.selectedganesha < 5) {
			this.selectedganesha++;
		}

		if (flagnormal == true) {

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha4);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha5);
				params.width = (width / 2) + (width / 3);
				params.height = (height / 2) + (height / 5);
			}

			((AnimationDrawable) img_ganesha.getBackground()).start();

		} else if (flagbless == true) {

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha1);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha2);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha3);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha4);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha5);
				params.width = (width / 2) + (width / 3);
				params.height = (height / 2) + (height / 5);
			}

			((AnimationDrawable) img_ganesha.getBackground()).start();

		} else if (flagdance == true) {

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha1);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha2);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha3);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha4);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha5);
				params.width = (width / 2) + (width / 3);
				params.height = (height / 2) + (height / 5);
			}

			((AnimationDrawable) img_ganesha.getBackground()).start();

		} else if (flagtalk == true) {

			if (selectedganesha == 0) {
				img_ganesha.setBackgroundResource(R.drawable.g1_normal1);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 1) {
				img_ganesha.setBackgroundResource(R.drawable.g2_normal1);
				params.width = (width / 2) + (width / 4);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 2) {
				img_ganesha.setBackgroundResource(R.drawable.g3_normal1);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 3) {
				img_ganesha.setBackgroundResource(R.drawable.g4_normal1);
				params.width = (width);
				params.height = (height / 2) + (height / 4);
			} else if (selectedganesha == 4) {
				img_ganesha.setBackgroundResource(R.drawable.g5_normal1);
				params.width = (width / 2) + (width / 3);
				params.height = (height / 2) + (height / 5);
			}
		}
		// Setting the changed params back on the view triggers a new layout at the new size.
		img_ganesha.setLayoutParams(params);

	}

	/**
	 * Shows the first set's still frame whatever the current selection is, then removes any
	 * further posts of itself from handler.
	 */
	Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			img_ganesha.setBackgroundResource(R.drawable.g1_normal1);
			handler.removeCallbacks(resetRunnable);
		}
	};

	/**
	 * Opens the background chooser. When ads are not removed, the interstitial is tried first, and
	 * NextScreen opens the chooser when the ad closes or when none is loaded.
	 */
	public void bg_click(View v) {

		Constants.IsMain = true;

		action_name = SELECT_BG;

		if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
			ShowAdMobInterstitialAd();

		} else {
			BGSelectionScreen();
		}
	}

	/**
	 * Returns the media duration that MediaMetadataRetriever reports, in milliseconds. Any
	 * failure, such as a missing file or a null duration string that Long.valueOf cannot parse, is
	 * caught and leaves the result at 0.
	 */
	public Long getFileDetail(String filePath) {
		Long duration = 0L;

		try {
			MediaMetadataRetriever m = new MediaMetadataRetriever();
			m.setDataSource(filePath);

			duration = Long.valueOf(m
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

		} catch (Exception ex) {
			ex.toString();
		}

		return duration;
	}

	/**
	 * Reads the recording file as big-endian 16-bit samples with DataInputStream and plays them
	 * through an AudioTrack at freqset[effect]. Effect 0 uses a stereo track, effect 10 plays the
	 * samples in reverse at 22025 Hz, and 6, 7 and every other index use the mono track as. An
	 * index outside 0 to 10 throws ArrayIndexOutOfBoundsException, which neither catch handles. If
	 * the file is missing, FileNotFoundException is caught before any track is made.
	 */
	public void playRecord(int effect) {

		File recordingFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/myrecording" + ".3gp");

		// The number of 16-bit samples in the file, two bytes each. It sizes shortArray and is
		// the count passed to write().
		int length = (int) recordingFile.length() / 2;

		// For a 10000-byte file, length is 5000 and the array holds 5000 samples; an odd trailing
		// byte is dropped by the integer division.
		short[] shortArray = new short[length];
		int count = 0;
		try {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(recordingFile)));

			// The minimum buffer for the chosen rate in mono 16-bit is used as the buffer size of
			// track as.
			int bufferSize = AudioTrack.getMinBufferSize(
					freqset[effect], AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			AudioTrack as = new AudioTrack(AudioManager.STREAM_MUSIC,
					freqset[effect],
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize, AudioTrack.MODE_STREAM);

			// Each pass reads one sample into shortArray[count] and stops once available() reports
			// no bytes left. On an empty file the first readShort throws EOFException before the
			// array index is checked, and the IOException catch handles it, so nothing plays.
			while (true) {
				shortArray[count] = dis.readShort();

				if (dis.available() <= 0) {

					break;
				}
				count++;
			}
			dis.close();
			if (effect == 0) {

				// This track is stereo with a fixed 44100-byte buffer, unlike as, which is mono
				// and sized by getMinBufferSize.
				AudioTrack stereoTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						freqset[effect],
						AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
						44100, AudioTrack.MODE_STREAM);

				stereoTrack.play();
				stereoTrack.write(shortArray, 0, length);

			} else if (effect == 6) {

				as.play();
				as.write(shortArray, 0, length);

			} else if (effect == 7) {

				as.play();
				as.write(shortArray, 0, length);

			} else if (effect == 10) {
				// Read the recording again and play it reversed
				int i = (int) (recordingFile.length() / 2);
				short[] revShortArray = new short[i];

				try {
					FileInputStream fileInputStream = new FileInputStream(
							recordingFile);

					BufferedInputStream bis = new BufferedInputStream(
							fileInputStream);
					DataInputStream dataInputStream = new DataInputStream(bis);
					int r = 0;

					while (dataInputStream.available() > 0) {
						revShortArray[i - 1 - r] = dataInputStream.readShort();
						r++;
					}

					dataInputStream.close();

					// The sample count i is also passed as this track's buffer size. Any Throwable
					// from this reversed path is caught and ignored.
					AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC,
							22025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, i,
							AudioTrack.MODE_STREAM);
					at.play();
					at.write(revShortArray, 0, i);
				} catch (Throwable t) {

				}

			}

			else {
				as.play();
				as.write(shortArray, 0, length);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-applies SelectBgActivity.selected_bg so a background chosen on that screen shows on
	 * return, then runs the ad consent check. Exceptions after super.onResume are caught and not
	 * rethrown.
	 */
	@Override
	public void onResume() {
		try {

			super.onResume();

			main_lay.setBackgroundResource(SelectBgActivity.selected_bg);

			//Load consent and show ads if required
			//check internet, no remove ads
			AdMobConsent();

		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * With ads not removed and the device online, a non-EEA user, or an EEA user whose consent is
	 * saved, goes to AdsProcess, and an EEA user without saved consent goes to the consent
	 * process. Offline or with ads removed it calls HideViews, which is empty, so no interstitial
	 * is loaded and navigation later goes straight to NextScreen.
	 */
	private void AdMobConsent() {
		if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) //If ads is shown
		{
			if (WorldGlobalClass.isOnline(this)) {
				if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
					if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
						//If EEA User and Consent set by User
						AdsProcess();
					} else {
						//If EEA User and Consent not set
						WorldGlobalClass.DoConsentProcess(this, editor_activity);
					}

				} else //If Not EEA User can show ads
				{
					AdsProcess();
				}
			} else {
				HideViews();
			}
		} else {
			HideViews();
		}
	}

	/**
	 * An interstitial is loaded only when the GOOGLE_PLAY_STORE_USERS_ONLY preference is true; it
	 * defaults to false.
	 */
	private void AdsProcess() {
		if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) // Show Google Ad
		{
			LoadAdMobInterstitialAd();
		} else {
			HideViews();
		}
	}

	/**
	 * Builds a new request on each call, adding the "npa" extras bundle for the AdMob adapter only
	 * when SHOW_NON_PERSONALIZE_ADS is set, and creates a new InterstitialAd for the stored unit
	 * id. Only onAdClosed does anything: it calls NextScreen, which finishes the navigation that
	 * ShowAdMobInterstitialAd put off. A failed load leaves isLoaded false, so
	 * ShowAdMobInterstitialAd later navigates at once.
	 */
	private void LoadAdMobInterstitialAd() {

		try {

			Bundle extras = new Bundle();

			extras.putString("npa", "1");

			if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
				interstitial_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			} else {
				interstitial_adRequest = new AdRequest.Builder().build();
			}

			ad_mob_interstitial = new InterstitialAd(this);
			ad_mob_interstitial.setAdUnitId(WorldGlobalHelper.ad_mob_interstitial_ad_id);
			// Load ads into Interstitial Ads
			ad_mob_interstitial.loadAd(interstitial_adRequest);

			ad_mob_interstitial.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();
					// Proceed to the next screen.
					NextScreen();
				}

				public void onAdFailedToLoad(int errorCode) {

				}

				public void onAdLoaded() {

				}

				public void onAdOpened() {
					super.onAdOpened();

				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * super.onBackPressed runs first, then the mode players and recording are stopped, and only
	 * then is the ad shown or BackScreen called, with action_name set to BACK for NextScreen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		DestroyPlaying();

		action_name = BACK;

		if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
			ShowAdMobInterstitialAd();
		} else {
			BackScreen();
		}
	}

	/**
	 * A missing or not yet loaded ad falls through to NextScreen at once; a shown ad defers
	 * navigation to its onAdClosed callback.
	 */
	private void ShowAdMobInterstitialAd() {
		if (ad_mob_interstitial != null) {
			if (ad_mob_interstitial.isLoaded()) {
				ad_mob_interstitial.show();
			} else {
				NextScreen();
			}
		} else {
			NextScreen();
		}
	}

	/**
	 * Any action_name other than BACK or SELECT_BG does nothing here.
	 */
	private void NextScreen() {

		if (action_name.equalsIgnoreCase(BACK))
			BackScreen();
		else if (action_name.equalsIgnoreCase(SELECT_BG))
			BGSelectionScreen();

	}

	/**
	 * Finishes the selection screens through their static references when they are set, then this
	 * activity.
	 */
	private void BackScreen() {

		if (SelectGaneshaActivity.select_ganesha_activity != null)
			SelectGaneshaActivity.select_ganesha_activity.finish();

		if (SelectBgActivity.select_bg_activity != null)
			SelectBgActivity.select_bg_activity.finish();

		finish();


	}

	/**
	 * Any SelectBgActivity already open is finished before a new one starts, so the earlier
	 * instance does not stay behind this screen.
	 */
	private void BGSelectionScreen() {

		if (SelectBgActivity.select_bg_activity != null)
			SelectBgActivity.select_bg_activity.finish();

		startActivity(new Intent(EditorActivity.this,
				SelectBgActivity.class));

	}

	/**
	 * Stops the players and recording through DestroyPlaying, then releases every non-null player,
	 * including the bell, which DestroyPlaying does not stop. The fields keep their references
	 * after release.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DestroyPlaying();
		for (MediaPlayer player : new MediaPlayer[] { mediaPlayernormal, mediaPlayer_dance,
				mediaPlayer_talk, mediaPlayer_bless, mediaPlayerbell }) {
			if (player != null) {
				player.release();
			}
		}
	}

	/**
	 * Stops the normal, dance, talk and bless players and, if record1 is alive, stops recording,
	 * calls close on it and drops queued messages 0 to 2. It is shared by onBackPressed and
	 * onDestroy.
	 */
	private void DestroyPlaying() {

		if (mediaPlayernormal != null) {
			mediaPlayernormal.stop();
		}

		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.stop();
		}

		if (mediaPlayer_talk != null) {
			mediaPlayer_talk.stop();
		}

		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.stop();
		}

		if (record1 != null && record1.isAlive()) {
			record1.stopRecord();
			record1.close();
			recordHandler.removeMessages(0);
			recordHandler.removeMessages(2);
			recordHandler.removeMessages(1);

		}
	}

	/**
	 * Called where no interstitial will be loaded; its body is empty.
	 */
	private void HideViews() {

	}

}
