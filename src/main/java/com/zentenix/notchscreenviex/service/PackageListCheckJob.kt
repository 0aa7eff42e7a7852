package com.zentenix.notchscreenviex.service

import app.recorder.CallKeywordMatcher
import ik.b0_2
import ik.e0_2

/**
 * Dialer keywords are checked before handledCalls. A null handledCalls list is skipped and the
 * result is false.
 */
internal fun packageListCheckJob(packageName: String): Boolean {
    for (keyword in CallKeywordMatcher.dialerPackages) {
        if (e0_2.b1(packageName, keyword, true)) return true
    }
    val list = CallKeywordMatcher.handledCalls
    if (list != null) {
        for (item in list) {
            if (b0_2.i0(item, packageName, true)) return true
        }
    }
    return false
}
