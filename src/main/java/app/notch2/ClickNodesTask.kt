/*
 * Calls showAlarmNotch first. In node-click mode it then clicks every clickable found node.
 * Otherwise it sends a notification action: "View" for one specific active package and "Snooze"
 * for all others.
 */
package app.notch2

import android.view.accessibility.AccessibilityNodeInfo

suspend fun clickNodesTask() {
    CallSessionManager.showAlarmNotch()
    try {
        if (NotchStateStore.isNodeClickMode()) {
            if (NotificationHelper.getFoundNodes() != null) {
                val nodes = NotificationHelper.getFoundNodes()
                if (nodes != null && nodes.isNotEmpty()) {
                    // Each node has its own try, so one failing click doesn't stop the rest.
                    for (node in NotificationHelper.getFoundNodes() ?: emptyList()) {
                        try {
                            if (node.isClickable) {
                                node.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        } else if (NotchStateStore.getActivePackage() == "com.garageapp.alarmchallenges") {
            NotchLayoutHolder.handleNotifAction("View")
        } else {
            NotchLayoutHolder.handleNotifAction("Snooze")
        }
    } catch (_: Exception) {
    }
    // Found nodes are cleared on every path, including after a swallowed exception.
    NotificationHelper.setFoundNodes(null)
}
