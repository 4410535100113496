package cn.lansatec.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Stand-in for the LansaTec liveness UI kit's voice helper: plays one raw prompt at a time through
 * MediaPlayer (a new prompt stops the one playing) and stops it.
 */
public final class VoiceUtil {
    private static MediaPlayer player;

    private VoiceUtil() {
    }

    public static synchronized void playVoice(Context context, int rawResId) {
        stopVoice();
        player = MediaPlayer.create(context, rawResId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(mp);
                }
            });
            player.start();
        }
    }

    public static synchronized void stopVoice() {
        if (player != null) {
            player.stop();
            release(player);
        }
    }

    private static synchronized void release(MediaPlayer mp) {
        mp.release();
        if (player == mp) {
            player = null;
        }
    }
}
