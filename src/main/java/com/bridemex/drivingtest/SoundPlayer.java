/*
 * Plays a short sound resource at half volume when the sound preference is on, and releases the
 * player when playback ends. Exceptions are swallowed, including the one a null player from
 * MediaPlayer.create would cause, so a sound failure does not reach the caller.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

    public static void playSound(int resource, Context context) {
        try {
            AppPreferences pref = AppPreferences.getInstance(context);
            if (pref.isSoundEnabled()) {
                MediaPlayer player = MediaPlayer.create(context, resource);
                player.setVolume(0.5F, 0.5F);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            mp.reset();
                            mp.release();
                        } catch (Exception e) {
                        }
                    }
                });
                player.start();
            }
        } catch (Exception e) {
        }
    }
}
