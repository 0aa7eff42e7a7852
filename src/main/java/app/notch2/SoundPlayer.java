package app.notch2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zentenix.notchscreenview.utils.AppSettings;
import com.zentenix.notchscreenviex.utils.NotchPreferences;

public final class SoundPlayer {
    public static Uri notificationSoundUri;

    public static MediaPlayer mediaPlayer;
    public static boolean playbackActive;
    public static final SoundPlayer INSTANCE = new SoundPlayer();

    public static final void playSound$lambda$0(MediaPlayer it) {
        // Reset playback flag and release player when sound finishes
        playbackActive = false;
        INSTANCE.releasePlayer();
    }

    public static final boolean playSound$lambda$1(MediaPlayer mp, int what, int extra) {
        // On error, mark playback as inactive and release resources
        playbackActive = false;
        INSTANCE.releasePlayer();
        // Returning false lets MediaPlayer also call the completion listener after an error.
        return false;
    }

    public final void releasePlayer() {
        // Release the player and clear the playback state
        try {
            MediaPlayer it = mediaPlayer;
            if (it != null) {
                // Release is followed by clearing the field so a released player is never reused.
                it.release();
            }
            mediaPlayer = null;
            playbackActive = false;
        } catch (Exception e) {
            // Ignore release errors
        }
    }

    public final void setNotificationSoundUri(Uri uri) {
        notificationSoundUri = uri;
    }

    public final void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }

    public final void setPlaybackActive(boolean active) {
        playbackActive = active;
    }

    public final void stopSound() {
        // Stop and release any currently playing sound
        try {
            MediaPlayer it = mediaPlayer;
            if (it != null) {
                try {
                    // Also stops a player that is still preparing, when playbackActive may be set
                    // but isPlaying is false.
                    if (it.isPlaying() || playbackActive) {
                        try {
                            it.stop();
                            it.release();
                        } catch (Exception e) {
                            // Ignore stop/release errors
                        }
                        // The field is cleared once the player is stopped and released.
                        mediaPlayer = null;
                    } else {
                        // A player that is not playing yet is released as well.
                        it.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                    // Ignore state check errors
                }
            }
            playbackActive = false;
        } catch (Exception e) {
            // Ignore any other errors
        }
    }

    public final void playSound(Context context, boolean isPlayNotificationSound) {
        // Stop any current sound before starting new one
        stopSound();

        // Check user preference
        boolean isSound = AppSettings.Companion.isClearAllSoundEnabled(context);
        // Nothing plays when the user disabled sound, even after stopping the previous one.
        if (!isSound) {
            return;
        }

        // Use default notification sound if not set
        if (notificationSoundUri == null) {
            // The default notification sound is cached in the static field for later calls.
            notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Create new MediaPlayer instance and configure stream type
        if (context != null) {
            try {
                mediaPlayer = new MediaPlayer();
                // The bundled sound plays on the music stream; the system sound uses the
                // notification stream.
                int streamType = isPlayNotificationSound ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_NOTIFICATION;
                mediaPlayer.setAudioStreamType(streamType);

                // Use the bundled swoosh sound
                if (isPlayNotificationSound) {
                    try {
                        MediaPlayer player = mediaPlayer;
                        if (player != null) {
                            String packageName = context.getPackageName();
                            Uri customUri = Uri.parse("android.resource://" + packageName + "/raw/swoosh_2");
                            // A data source failure is swallowed; prepareAsync then fails and the
                            // player is released in the setup error handler.
                            player.setDataSource(context, customUri);
                        }
                    } catch (Exception e) {
                        // Ignore data source error
                    }
                } else {
                    // Set system notification sound
                    try {
                        MediaPlayer player = mediaPlayer;
                        if (player != null) {
                            Uri uri = notificationSoundUri != null ? notificationSoundUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            player.setDataSource(context, uri);
                        }
                    } catch (Exception e) {
                        // Ignore data source error
                    }
                }

                // Add event listeners to handle playback lifecycle
                MediaPlayer it = mediaPlayer;
                if (it != null) {
                    it.setOnCompletionListener(mp -> playSound$lambda$0(mp));
                }
                MediaPlayer it2 = mediaPlayer;
                if (it2 != null) {
                    it2.setOnErrorListener((mp, what, extra) -> playSound$lambda$1(mp, what, extra));
                }

                // Prepare asynchronously
                MediaPlayer it3 = mediaPlayer;
                if (it3 != null) {
                    // prepareAsync returns at once; the prepared listener is set next, before the
                    // main thread can deliver the callback.
                    it3.prepareAsync();
                }

                // Start playback when ready
                MediaPlayer it4 = mediaPlayer;
                if (it4 != null) {
                    it4.setOnPreparedListener(mp -> onPlaybackPrepared(mp));
                }
            } catch (Exception e) {
                // Handle errors during playback setup
                e.printStackTrace();
                playbackActive = false;
                releasePlayer();
            }
        }
    }

    public static void onPlaybackPrepared(@NonNull MediaPlayer mp) {
        // Playback starts only once preparation finishes, and playbackActive becomes true only
        // then.
        mp.start();
        playbackActive = true;
    }
}
