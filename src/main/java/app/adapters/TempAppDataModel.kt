package app.adapters

import com.zentenix.notchscreenviex.Models.AppsDataModel

/**
 * One row of the app list: either a section header, shown by one of the two flags, or an app
 * entry.
 */
data class TempAppDataModel(
    var appDataModel: AppsDataModel? = null,
    var isEnableAppHeader: Boolean = false,
    var isNotEnableAppHeader: Boolean = false,
    var positionType: ItemPosition = ItemPosition.MIDDLE
)

/** The name the app-list screens and [AppSwitchAdapter] use for this row type. */
typealias AppListItem = TempAppDataModel
