/*
 * Writes playback timing into the layout: one text shows time left or total length, another the
 * elapsed position, and a progress control both in seconds.
 */
package app.notch2

class ProgressUpdater(
    private val total: Long,
    private val position: Long
) {
    suspend fun run() {

        if (MediaArtUpdater.artEnabled) {
            // With art enabled the text shows time left with a minus sign, e.g. total 200000 and
            // position 50000 format 150000.
            val observedArtistName = total - position
            val formatted = NotificationTimer.formatDuration(observedArtistName)
            NotchLayoutHolder.getInstance().getArtistText()?.text = "-$formatted"
        } else {
            val formatted = NotificationTimer.formatDuration(total)
            NotchLayoutHolder.getInstance().getArtistText()?.text = formatted
        }

        val formatted = NotificationTimer.formatDuration(position)
        NotchLayoutHolder.getInstance().getNotifHintText()?.text = formatted
        // Both values are divided by 1000 with integer division, so 90500 becomes 90.
        NotchLayoutHolder.getInstance().getBtnCricAllMatches()?.max = (total / 1000).toInt()
        NotchLayoutHolder.getInstance().getBtnCricAllMatches()?.progress = (position / 1000).toInt()

    }
}
