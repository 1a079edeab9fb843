/*
 * Runs talk mode end to end: a scripted microphone feeds Record, and an AudioTrack listener
 * catches what Playback writes. For each phrase, the figure must switch to its talk animation, the
 * phrase must play back at twice Record's rate, and listening must then resume. Record and
 * Playback run on their own threads, so idleUntil advances real time and the paused main looper
 * together.
 */
package com.obmetra.globle.dance.ganesha;

import static com.obmetra.globle.dance.ganesha.EditorActivityTest.background;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	/** The microphone: loudReads reads of a loud tone (samples of 0x4000), then silence. */
	static volatile int loudReads;

	static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			// The sleep paces the reads, so Record's loop does not spin and the test thread has
			// time to change loudReads.
			SystemClock.sleep(10);
			boolean loud = loudReads > 0;
			if (loud) {
				loudReads--;
			}
			for (int i = offset; i < offset + size; i++) {
				// Low bytes of 0 and high bytes of 0x40 make little-endian samples of 0x4000 =
				// 16384, well above THRESHOLD's 2000.
				data[i] = (byte) (loud && i % 2 == 1 ? 0x40 : 0);
			}
			return size;
		}
	};

	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Tries for up to 300 rounds of 10 ms real sleep plus 10 ms of looper time, about three
		// seconds in all, then fails if the condition still does not hold.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void talkPlaysEachSpokenPhraseBackRaisedAndListensAgain() throws Exception {
		ShadowAudioRecord.setSourceProvider(record -> MICROPHONE);
		List<byte[]> played = new CopyOnWriteArrayList<>();
		List<Integer> rates = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played.add(data);
			rates.add(format.getSampleRate());
		});
		EditorActivity editor = EditorActivityTest.launch().get();
		Record record = EditorActivityTest.record(editor);

		editor.btntalk.performClick();
		assertEquals(View.VISIBLE, editor.popup.getVisibility());
		idleUntil(record::isRec);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Only silence has been read, so Record has kept no voice and sent nothing.
		assertTrue("silence plays nothing", played.isEmpty());

		for (int phrase : new int[] { 1, 2 }) {
			loudReads = 3;
			idleUntil(() -> background(editor.img_ganesha) == R.drawable.anim_talk_ganesha1 && played.size() == phrase);
			// Record keeps three loud reads of 2048 bytes and then five silent reads, so the
			// phrase is 8 × 2048 bytes. Only its first 6144 bytes must match the tone.
			byte[] tone = new byte[3 * 2048];
			for (int i = 1; i < tone.length; i += 2) {
				tone[i] = 0x40;
			}
			assertArrayEquals(tone, Arrays.copyOf(played.get(phrase - 1), tone.length));
			assertEquals(2 * Record.RATE, rates.get(phrase - 1).intValue());
			// Playback queues what 0 for 8192 samples / 22050 Hz ≈ 371 ms later. After it runs,
			// the figure must be still again and listening.
			idleUntil(() -> background(editor.img_ganesha) == R.drawable.g1_normal1 && record.isRec());
		}

		editor.btntalk.performClick();
		assertEquals(View.GONE, editor.popup.getVisibility());
		assertFalse(record.isRec());

		// Talk turned off while the figure talks: listening does not start again afterwards.
		editor.btntalk.performClick();
		loudReads = 3;
		// Waits for this third phrase to play, then turns talk off within its roughly 371 ms
		// playback.
		idleUntil(() -> played.size() == 3);
		editor.btntalk.performClick();
		Thread.sleep(600);
		// A full second of idling passes that delay, and listening must stay off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(record.isRec());

		// Sound off in talk mode stops listening.
		editor.btntalk.performClick();
		idleUntil(record::isRec);
		editor.findViewById(R.id.sound).performClick();
		assertFalse(record.isRec());
	}
}
