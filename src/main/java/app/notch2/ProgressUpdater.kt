package app.notch2

import kotlin.jvm.internal.Ref

class ProgressUpdater(
    private val total: Ref.LongRef,
    private val position: Ref.LongRef
) {
    suspend fun run() {

        if (IslandController.getInstance().isArtEnabled()) {
            // With art enabled, the text shows time remaining with a leading minus, e.g. 200000
            // minus 50000 gives 150000 ms left.
            val observedArtistName = total.element - position.element
            val formatted = TimeFormatter.getInstance().formatDuration(observedArtistName)
            NotchLayoutHolder.getInstance().getArtistText()?.text = "-$formatted"
        } else {
            val formatted = TimeFormatter.getInstance().formatDuration(total.element)
            NotchLayoutHolder.getInstance().getArtistText()?.text = formatted
        }

        val formatted = TimeFormatter.getInstance().formatDuration(position.element)
        NotchLayoutHolder.getInstance().getNotifHintText()?.text = formatted
        // Both values are in milliseconds and are converted to whole seconds, so the progress bar
        // max and progress use the same unit.
        NotchLayoutHolder.getInstance().getBtnCricAllMatches()?.max = (total.element / 1000).toInt()
        NotchLayoutHolder.getInstance().getBtnCricAllMatches()?.progress = (position.element / 1000).toInt()

    }
}
