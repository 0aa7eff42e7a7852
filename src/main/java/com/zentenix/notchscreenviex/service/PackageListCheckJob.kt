/*
 * Returns true when packageName contains any dialerPackages keyword, or equals an entry of
 * handledCalls; both checks ignore case.
 */
package com.zentenix.notchscreenviex.service

import app.recorder.CallKeywordMatcher

internal fun packageListCheckJob(packageName: String): Boolean {
    for (keyword in CallKeywordMatcher.dialerPackages) {
        if (packageName.contains(keyword, true)) return true
    }
    // A null list skips this check, leaving only the keyword result.
    val list = CallKeywordMatcher.handledCalls
    if (list != null) {
        for (item in list) {
            if (item.equals(packageName, true)) return true
        }
    }
    return false
}
