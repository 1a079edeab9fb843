package com.obmetra.globle.dance.ganesha;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays back a voice that Record kept, at twice Record's sample rate so that it comes back raised
 * in pitch, then sends the handler what 0 so that listening starts again.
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
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
				AudioTrack.MODE_STATIC);
		track.write(array, 0, size);
		track.play();
		try {
			Thread.sleep(1000L * size / 2 / RATE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		track.release();
		handler.sendEmptyMessage(0);
	}
}
