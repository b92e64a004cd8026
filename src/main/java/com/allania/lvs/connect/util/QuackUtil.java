/*
 * Plays a short notification beep through one lazily created singleton; onToyConnected only
 * delegates to play.
 */
package com.allania.lvs.connect.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short sound for the J01 toy when it is found or connects.
 */
public class QuackUtil {
    private static QuackUtil instance;
    private ToneGenerator toneGenerator;

    public static synchronized QuackUtil getInstance() {
        if (instance == null) {
            instance = new QuackUtil();
        }
        return instance;
    }

    public void onToyConnected() {
        play();
    }

    public synchronized void play() {
        try {
            // The generator is built on the first play, at volume 80 on the notification stream,
            // and reused afterwards.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 200);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
