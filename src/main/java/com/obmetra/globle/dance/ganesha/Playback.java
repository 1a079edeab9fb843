package com.obmetra.globle.dance.ganesha;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays back a voice that Record kept, at twice Record's sample rate so that it comes back raised
 * in pitch. What 0, which starts listening again, is queued for the end of the voice before it
 * plays, so that leaving talk mode, which removes what 0, cancels it.
 */
public class Playback extends Thread {

	static final int RATE = 2 * Record.RATE;

	private final Handler handler;
	private int size;
	private byte[] array;

	public Playback(Handler handler) {
		this.handler = handler;
	}

	public void setData(int size, byte[] array) {
		this.size = size;
		this.array = array;
	}

	@Override
	public void run() {
		// Two bytes a sample, mono: 44100 bytes at 22050 Hz last 1000 ms.
		long duration = 1000L * size / 2 / RATE;
		handler.sendEmptyMessageDelayed(0, duration);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
				AudioTrack.MODE_STATIC);
		// A static track gets its whole buffer before play.
		track.write(array, 0, size);
		track.play();
		try {
			// The track is released only after the voice's length has passed, so the voice plays
			// to its end.
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		track.release();
	}
}
