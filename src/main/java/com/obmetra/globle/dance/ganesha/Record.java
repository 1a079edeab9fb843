package com.obmetra.globle.dance.ganesha;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

/**
 * Listens to the microphone for the talk mode. While listening, it keeps what the user says from
 * the moment the level rises over THRESHOLD; once the user has been silent for SILENT_READS reads
 * it stops listening and sends the handler what 1 with the voice under "size" and "array".
 */
public class Record extends Thread {

	/**
	 * Playback plays at twice this rate, so changing it changes the playback rate too.
	 */
	static final int RATE = 11025;
	static final int THRESHOLD = 2000;
	static final int SILENT_READS = 5;

	private final Handler handler;
	private AudioRecord audioRecord;
	private volatile boolean rec = false, closed = false;

	public Record(Handler handler) {
		this.handler = handler;
	}

	public synchronized void startRecord() {
		// One recorder is made on the first start and reused for every later listen.
		if (audioRecord == null) {
			int size = AudioRecord.getMinBufferSize(RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(size, 4096));
		}
		audioRecord.startRecording();
		rec = true;
		// Wakes run, which waits while not listening.
		notifyAll();
	}

	public boolean isRec() {
		return rec;
	}

	public synchronized void stopRecord() {
		if (rec) {
			rec = false;
			audioRecord.stop();
		}
	}

	/** Ends the thread, which then releases the recorder. */
	public synchronized void close() {
		stopRecord();
		closed = true;
		notifyAll();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[2048];
		ByteArrayOutputStream voice = new ByteArrayOutputStream();
		int silent = 0;
		try {
			while (true) {
				synchronized (this) {
					// Each wait clears the last voice and silence count, so every phrase starts
					// empty.
					while (!rec && !closed) {
						voice.reset();
						silent = 0;
						wait();
					}
					if (closed) {
						break;
					}
				}
				int read = audioRecord.read(buffer, 0, buffer.length);
				// A read that ends after stopRecord is dropped, so no sound is kept once listening
				// stops.
				if (read <= 0 || !rec) {
					continue;
				}
				boolean loud = level(buffer, read) > THRESHOLD;
				// Quiet reads before the first loud one are not kept; after it, every read is
				// kept.
				if (loud || voice.size() > 0) {
					voice.write(buffer, 0, read);
				}
				// Counts quiet reads in a row: 5 full reads of 1024 samples at 11025 Hz are about
				// 0.46 s.
				silent = loud ? 0 : silent + 1;
				if (voice.size() > 0 && silent >= SILENT_READS) {
					// Listening stops before the voice is sent, so playback is not recorded.
					stopRecord();
					Bundle data = new Bundle();
					data.putInt("size", voice.size());
					data.putByteArray("array", voice.toByteArray());
					Message message = handler.obtainMessage(1);
					message.setData(data);
					handler.sendMessage(message);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Null when listening was never started.
		if (audioRecord != null) {
			audioRecord.release();
		}
	}

	/** The highest absolute value among the 16-bit little-endian samples. */
	private static int level(byte[] pcm, int length) {
		int max = 0;
		// An odd trailing byte is skipped.
		for (int i = 0; i + 1 < length; i += 2) {
			// The low byte is masked and the high byte keeps its sign: 0x00, 0x40 gives 0x4000 =
			// 16384.
			max = Math.max(max, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		}
		return max;
	}
}
