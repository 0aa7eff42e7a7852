package app.notch2

import app.notch.GoogleBannerManager

suspend fun refreshStateJob() {
    CallSessionManager.showVoiceRecord()
    // Sends the banner's content intent after switching the island to the voice record view.
    NotchLayoutHolder.sendPendingIntent(intent = GoogleBannerManager.contentIntent)
}
