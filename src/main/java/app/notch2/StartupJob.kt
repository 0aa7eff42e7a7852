package app.notch2

object StartupJob {
    /**
     * Startup work is only to show the find direction.
     */
    suspend fun run() {
        CallSessionManager.showFindDirection()
    }
}
