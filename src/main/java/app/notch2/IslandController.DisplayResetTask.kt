package app.notch2

    internal class DisplayResetTask {
        /**
         * Delegates entirely to the rotation reset.
         */
        suspend fun execute() {
            DisplayTimer.resetRotation()
        }
    }
