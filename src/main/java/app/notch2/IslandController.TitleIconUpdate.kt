package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    /**
     * Updates the counter text with a new title and refreshes artwork and app icon, returning
     * early when nothing changed.
     */
    internal class TitleIconUpdate(private val title: String, private val packageName: String) {
        suspend fun execute() {
            if (NotchLayoutHolder.counterTextView == null) return
            // Same title as shown means no redraw and no artwork fetch; this guard keeps repeated
            // calls cheap.
            if (NotchLayoutHolder.counterTextView?.text.toString() == title) return

            NotchLayoutHolder.counterTextView?.text = title

            val service = MyAccesibilityService.HourlyWorkCoroutine.getServiceContext()
            // Without a service context no package manager is available, so only the source name
            // is recorded.
            if (service == null) {
                IslandController.instance.sourceName = title
                return
            }
            try {
                // Each fetch runs on the IO dispatcher and falls back to null on failure, so one
                // missing image never blocks the other.
                val artwork = withContext(Dispatchers.IO) {
                    try { IslandController.instance.musicSession?.fetchArtwork() } catch (e: Exception) { null }
                }
                val appIcon = withContext(Dispatchers.IO) {
                    try { service.packageManager.getApplicationIcon(packageName) } catch (e: Exception) { null }
                }
                IslandController.instance.refreshArt(service, artwork, appIcon)
            } catch (e: Exception) {
            }
            // Reached whether or not the art refresh threw, so the source name always tracks the
            // displayed title.
            IslandController.instance.sourceName = title
        }
    }
