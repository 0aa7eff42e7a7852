/*
 * Asks CallSessionManager to show its call stopwatch, with no other work.
 */
package app.notch2

suspend fun showCallStopWatch() {
                        CallSessionManager.showStopWatch()
                    }
