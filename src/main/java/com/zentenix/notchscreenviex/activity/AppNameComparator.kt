/*
 * Orders AppsDataModel items by appName via compareValues; LoadSelectedAppsJob uses it to sort the
 * unselected apps.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.Models.AppsDataModel

class AppNameComparator: Comparator<AppsDataModel> {
    override fun compare(first: AppsDataModel, second: AppsDataModel): Int {
        return compareValues(first.appName, second.appName)
    }
}
