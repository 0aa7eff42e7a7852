package app.notch2

    internal class StatusPoller {
        suspend fun execute() {
            // The default island is shown only for a nonzero status, but the shown flag is set
            // either way.
            if (NotchLayoutHolder.team1ScoreStatus != 0) {
                IslandAnimator.instance.showDefaultIsland()
            }
            IslandPrefs.setIslandShown(true)
        }
    }
