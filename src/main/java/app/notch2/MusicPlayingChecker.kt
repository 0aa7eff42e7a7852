/*
 * Decides whether music counts as playing: a true per-package preference wins outright, otherwise
 * the audio-only setting defers to the session's playing state, and anything else is false.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import app.recorder.AppPreferences

class MusicPlayingChecker {

    suspend fun run(): Boolean {
        // Without a service context no preferences can be read, so the answer is false.
        val ctx = MyAccesibilityService.HourlyWorkCoroutine.getServiceContext() ?: return false
        val isMediaPlaying = NotchPreferences.isMusicAudioOnly(ctx)
        val islandController = MediaArtUpdater

        // An empty or missing session package name falls back to lastKey for the per-package
        // lookup.
        var packageName = islandController.musicSession?.getPackageNameOrEmpty()
        if (packageName.isNullOrEmpty()) {
            packageName = islandController.lastKey
        }

        // The key is "music_" plus the package name, e.g. music_com.example.player.
        return if (packageName != null && AppPreferences.instance.getBoolean(ctx, "music_$packageName", false)) {
            true
        } else if (isMediaPlaying) {
            islandController.musicSession?.isMediaPlaying() == true
        } else {
            false
        }
    }
}
