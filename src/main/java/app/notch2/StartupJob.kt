package app.notch2

object StartupJob {
    /** Set once the startup work has run; cleared so the call layout is rebuilt. */
    @Volatile @JvmField var startupComplete = false

    fun setStartupComplete(value: Boolean) {
        startupComplete = value
    }

    /**
     * Startup work is only to show the find direction.
     */
    suspend fun run() {
        CallSessionManager.showFindDirection()
    }
}
