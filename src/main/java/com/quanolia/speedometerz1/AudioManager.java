/*
 * Lazily created singleton that plays the speed-limit alert as a beep on the alarm stream at full
 * volume.
 */
package com.quanolia.speedometerz1;

import android.content.Context;
import android.media.ToneGenerator;

/**
 * Plays the speed limit alert as a short beep.
 */
public class AudioManager {

	private static AudioManager instance;

	private ToneGenerator toneGenerator;

	public static synchronized AudioManager getInstance() {
		if (instance == null) {
			instance = new AudioManager();
		}
		return instance;
	}

	public void playAlert(Context context) {
		// The generator is built on the first alert and then reused by every later one.
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
		}
		// startTone returns at once, and the tone ends by itself after 200 ms.
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}
}
