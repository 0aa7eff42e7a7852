package app.notch2

import android.text.TextUtils
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    internal class ArtworkRefresher(private val packageName: String?) {
        suspend fun execute() {
            try {
                val musicSession = IslandController.instance.musicSession
                // The flag is cleared before fetching, so a concurrent run sees it false and skips
                // a second fetch.
                if (musicSession != null && musicSession.isArtworkLoaded) {
                    IslandController.instance.musicSession?.isArtworkLoaded = false
                    val service = MyAccesibilityService.HourlyWorkCoroutine.getServiceContext()
                    if (service != null) {
                        val artwork = withContext(Dispatchers.IO) {
                            try { IslandController.instance.musicSession?.fetchArtwork() } catch (e: Exception) { null }
                        }
                        val appIcon = withContext(Dispatchers.IO) {
                            // A null package name yields a null icon rather than an exception.
                            try { packageName?.let { service.packageManager?.getApplicationIcon(it) } } catch (e: Exception) { null }
                        }
                        IslandController.instance.refreshArt(service, artwork, appIcon)
                    }
                }
            } catch (e: Exception) {
            }

            val artist = IslandController.instance.currentArtist
            val song = IslandController.instance.currentSong

            // Artist wins over song; with both empty or null the label falls back to "Unknown".
            // Text is only written when it differs.
            when {
                artist != null && !TextUtils.isEmpty(artist) -> {
                    if (NotchLayoutHolder.notchStartText?.text != artist) {
                        NotchLayoutHolder.notchStartText?.text = artist
                    }
                }
                song != null && !TextUtils.isEmpty(song) -> {
                    if (NotchLayoutHolder.notchStartText?.text != song) {
                        NotchLayoutHolder.notchStartText?.text = song
                    }
                }
                else -> {
                    if (NotchLayoutHolder.notchStartText?.text != "Unknown") {
                        NotchLayoutHolder.notchStartText?.text = "Unknown"
                    }
                }
            }
        }
    }
