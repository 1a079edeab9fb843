/*
 * Drives the editor screen through its launcher intent and checks what each button does, using the
 * drawables, tags and media players that its fields expose. The helpers launch, background and
 * record are shared with the other test classes. ShadowShortAudioTrack applies to every test here
 * through @Config. It records each short[] write and the track's sample rate, and the playRecord
 * test compares these with what it wrote to storage.
 */
package com.obmetra.globle.dance.ganesha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorActivityTest.ShadowShortAudioTrack.class)
public class EditorActivityTest {

	/** Launches the manifest's launcher activity as a user does. */
	static ActivityController<EditorActivity> launch() {
		// Gives every media source a 1000 ms duration and no preparation delay, so that the
		// players the editor prepares can be used at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher is not EditorActivity, since every test depends
		// on starting there.
		assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume and makes the window visible. Idling the main
		// looper then runs whatever the editor posted in the meantime.
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static int background(View view) {
		// Returns the drawable resource the background was created from, so tests can compare it
		// with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static Record record(EditorActivity editor) throws Exception {
		// Reads the private field record1 by reflection, so renaming that field breaks every test
		// that calls this.
		Field field = EditorActivity.class.getDeclaredField("record1");
		field.setAccessible(true);
		return (Record) field.get(editor);
	}

	@Test
	public void launchShowsFigureZeroRunningWithMainMusic() throws Exception {
		EditorActivity editor = launch().get();
		assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(SelectBgActivity.selected_bg, background(editor.main_lay));
		assertEquals(R.drawable.anim_normal_ganesha1, background(editor.img_ganesha));
		assertTrue(((AnimationDrawable) editor.img_ganesha.getBackground()).isRunning());
		// Figure 0 takes three quarters of each side: on a screen 480 wide, 480/2 + 480/4 = 360.
		assertEquals(editor.width / 2 + editor.width / 4, editor.img_ganesha.getWidth());
		assertEquals(editor.height / 2 + editor.height / 4, editor.img_ganesha.getHeight());
		assertTrue(editor.mediaPlayernormal.isPlaying() && editor.mediaPlayernormal.isLooping());
		assertEquals(R.drawable.normal_hover, background(editor.btnnormal));
		// The listening thread is running right after launch, before talk mode is chosen.
		assertTrue(record(editor).isAlive());
	}

	@Test
	public void bellRingsAndASecondTapStopsIt() {
		EditorActivity editor = launch().get();
		editor.img_bell.performClick();
		// The tag tracks the bell's state: Move while it rings and swings, Stand after the second
		// tap.
		assertEquals("Move", editor.img_bell.getTag());
		assertTrue(editor.mediaPlayerbell.isPlaying());
		assertTrue(editor.img_bell.getAnimation() != null);
		editor.img_bell.performClick();
		assertEquals("Stand", editor.img_bell.getTag());
		assertFalse(editor.mediaPlayerbell.isPlaying());
		assertNull("the swing stops too", editor.img_bell.getAnimation());
		MediaPlayer first = editor.mediaPlayerbell;
		// A third tap rings the bell again with a new player, and the player from the first ring
		// must have been released.
		editor.img_bell.performClick();
		assertEquals("the old bell player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void soundSwitchStopsEverythingAndBringsBackTheModeLoop() {
		EditorActivity editor = launch().get();
		View sound = editor.findViewById(R.id.sound);
		MediaPlayer first = editor.mediaPlayernormal;
		// Sound off stops the mode loop. Sound on builds a new looping player for the current mode
		// and releases the old one.
		sound.performClick();
		assertEquals("Off", sound.getTag());
		assertEquals(R.drawable.sound_off, background(sound));
		assertFalse(editor.mediaPlayernormal.isPlaying());
		sound.performClick();
		assertEquals("On", sound.getTag());
		assertTrue(editor.mediaPlayernormal.isPlaying() && editor.mediaPlayernormal.isLooping());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		// Dance chosen while the sound is off starts no loop; sound on brings back the dance loop.
		sound.performClick();
		editor.btndance.performClick();
		// No dance player exists while sound is off, so the field stays null until sound comes
		// back on.
		assertNull(editor.mediaPlayer_dance);
		sound.performClick();
		assertTrue(editor.mediaPlayer_dance.isPlaying() && editor.mediaPlayer_dance.isLooping());
		assertFalse(editor.mediaPlayernormal.isPlaying());
	}

	@Test
	public void danceAnimatesWithItsLoopAndASecondTapStops() {
		EditorActivity editor = launch().get();
		// Dance swaps in its own animation and loop, and it resets normal's button and tag to the
		// unselected look.
		editor.btndance.performClick();
		assertEquals(R.drawable.anim_dance_ganesha1, background(editor.img_ganesha));
		assertTrue(((AnimationDrawable) editor.img_ganesha.getBackground()).isRunning());
		assertTrue(editor.mediaPlayer_dance.isPlaying() && editor.mediaPlayer_dance.isLooping());
		assertFalse(editor.mediaPlayernormal.isPlaying());
		assertEquals(R.drawable.dance_hover, background(editor.btndance));
		assertEquals("not_normal", editor.btnnormal.getTag());
		assertEquals(R.drawable.normal, background(editor.btnnormal));
		editor.btndance.performClick();
		// A second tap leaves the still frame g1_normal1 and sets the tag to not_dance.
		assertEquals(R.drawable.g1_normal1, background(editor.img_ganesha));
		assertFalse(editor.mediaPlayer_dance.isPlaying());
		assertEquals("not_dance", editor.btndance.getTag());
		MediaPlayer first = editor.mediaPlayer_dance;
		// Choosing dance again makes a fresh player and releases the stopped one.
		editor.btndance.performClick();
		assertTrue(editor.mediaPlayer_dance.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void blessAnimatesWithItsLoopAndASecondTapStops() {
		EditorActivity editor = launch().get();
		editor.btnbless.performClick();
		assertEquals(R.drawable.anim_bless_ganesha1, background(editor.img_ganesha));
		assertTrue(editor.mediaPlayer_bless.isPlaying() && editor.mediaPlayer_bless.isLooping());
		assertEquals(R.drawable.bless_hover, background(editor.btnbless));
		// Bless toggles like dance: the second tap stops its loop and shows the still frame.
		editor.btnbless.performClick();
		assertEquals(R.drawable.g1_normal1, background(editor.img_ganesha));
		assertFalse(editor.mediaPlayer_bless.isPlaying());
	}

	@Test
	public void normalComesBackAfterDanceAndASecondTapStops() {
		EditorActivity editor = launch().get();
		MediaPlayer first = editor.mediaPlayernormal;
		editor.btndance.performClick();
		// Choosing normal after dance replaces the player made at launch, so that player ends up
		// released.
		editor.btnnormal.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(R.drawable.anim_normal_ganesha1, background(editor.img_ganesha));
		assertTrue(editor.mediaPlayernormal.isPlaying() && editor.mediaPlayernormal.isLooping());
		assertFalse(editor.mediaPlayer_dance.isPlaying());
		assertEquals(R.drawable.dance, background(editor.btndance));
		editor.btnnormal.performClick();
		assertEquals(R.drawable.g1_normal1, background(editor.img_ganesha));
		assertFalse(editor.mediaPlayernormal.isPlaying());
	}

	@Test
	public void changeFigureCyclesThroughFiveSizedByTheTable() {
		EditorActivity editor = launch().get();
		View change = editor.findViewById(R.id.change_ganesha);
		// Dance is chosen first so that the test shows a figure change keeps the current mode's
		// animation.
		editor.btndance.performClick();
		change.performClick();
		assertEquals(R.drawable.anim_dance_ganesha2, background(editor.img_ganesha));
		for (int i = 0; i < 3; i++) {
			change.performClick();
		}
		// Runs the pending layout, so the sizes read next are the ones set for the fifth figure.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.anim_dance_ganesha5, background(editor.img_ganesha));
		// The fifth figure uses other fractions: on a 480 by 800 screen, 480/2 + 480/3 = 400 wide
		// and 800/2 + 800/5 = 560 high.
		assertEquals(editor.width / 2 + editor.width / 3, editor.img_ganesha.getWidth());
		assertEquals(editor.height / 2 + editor.height / 5, editor.img_ganesha.getHeight());
		// After the fifth figure the cycle wraps back to the first.
		change.performClick();
		assertEquals(R.drawable.anim_dance_ganesha1, background(editor.img_ganesha));
	}

	@Test
	public void backStopsLoopsAndRecordingAndFinishes() throws Exception {
		EditorActivity editor = launch().get();
		Record record = record(editor);
		// Back arrives as a down key event followed by an up key event, as from the hardware key.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(editor.isFinishing());
		assertFalse(editor.mediaPlayernormal.isPlaying());
		// The Record thread must end, so join waits up to two seconds before the check.
		record.join(2000);
		assertFalse(record.isAlive());

		// Destroyed by the system, without back: the same stop, and the players are released.
		ActivityController<EditorActivity> other = launch();
		record = record(other.get());
		other.pause().stop().destroy();
		// After destroy the normal player must be in the released END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(other.get().mediaPlayernormal).getState());
		record.join(2000);
		assertFalse(record.isAlive());
	}

	@Test
	public void fileDetailGivesTheDurationOrZero() {
		EditorActivity editor = launch().get();
		// Registers a 215000 ms duration for this path only. The other path has no metadata, and
		// for it the editor must return 0.
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "215000");
		assertEquals(Long.valueOf(215000), editor.getFileDetail("/sdcard/song.mp3"));
		assertEquals(Long.valueOf(0), editor.getFileDetail("/sdcard/missing.mp3"));
	}

	@Test
	public void playRecordPlaysTheSamplesAtTheEffectRateOrReversed() throws Exception {
		EditorActivity editor = launch().get();
		// With no recording on storage yet, playRecord writes nothing to an AudioTrack.
		editor.playRecord(3);
		assertTrue("a missing recording plays nothing", ShadowShortAudioTrack.writes.isEmpty());

		short[] samples = { 100, -200, 300, -400, 500, -600, 700, -800 };
		File file = new File(Environment.getExternalStorageDirectory(), "myrecording.3gp");
		// DataOutputStream writes each sample big-endian in two bytes, so these eight samples take
		// 16 bytes. The editor must hand the same shorts to AudioTrack.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			for (short sample : samples) {
				out.writeShort(sample);
			}
		}
		editor.playRecord(3);
		// Effect 3 plays the samples in order at 16000 Hz. copyOf compares only the first eight,
		// so a longer write still passes.
		assertEquals(16000, ShadowShortAudioTrack.rates.get(0).intValue());
		assertArrayEquals(samples, Arrays.copyOf(ShadowShortAudioTrack.writes.get(0), samples.length));

		editor.playRecord(10);
		// Effect 10 plays at 22025 Hz, and its whole write must be exactly the samples in reverse.
		assertEquals(22025, ShadowShortAudioTrack.rates.get(1).intValue());
		short[] reversed = { -800, 700, -600, 500, -400, 300, -200, 100 };
		assertArrayEquals(reversed, ShadowShortAudioTrack.writes.get(1));
	}

	/** Hears what AudioTrack.write(short[]...) sends, which Robolectric's own shadow does not. */
	@Implements(AudioTrack.class)
	public static class ShadowShortAudioTrack extends ShadowAudioTrack {
		/**
		 * Entries are kept in write order, so the nth write made is entry n-1.
		 */
		static final List<short[]> writes = new ArrayList<>();
		static final List<Integer> rates = new ArrayList<>();

		@RealObject
		AudioTrack track;

		@Implementation
		protected int write(short[] data, int offset, int size) {
			// Copies only the written range, because the caller may pass a larger buffer with an
			// offset.
			writes.add(Arrays.copyOfRange(data, offset, offset + size));
			// The rate comes from the real AudioTrack the editor built, reached through
			// @RealObject.
			rates.add(track.getSampleRate());
			// Reports every sample as written.
			return size;
		}
	}
}
