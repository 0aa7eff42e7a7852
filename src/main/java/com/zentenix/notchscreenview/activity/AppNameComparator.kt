/*
 * Orders apps by getName() with compareValues, which puts a null name before any non-null one.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.Models.AppsDataModel
import java.util.Comparator

class AppNameComparator : Comparator<AppsDataModel> {
    override fun compare(firstApp: AppsDataModel, secondApp: AppsDataModel): Int {
        return compareValues(firstApp.getName(), secondApp.getName())
    }
}
