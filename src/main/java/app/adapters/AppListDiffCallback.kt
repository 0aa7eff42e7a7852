/*
 * Tells RecyclerView's DiffUtil when two rows of the app list are the same item, whether their
 * shown content changed, and which change payload to pass. The first two checks in each method
 * treat header rows as interchangeable, so two rows with the same header flag never cause a
 * rebind. For other rows, identity rests on the package name, while content also compares app
 * name, enabled state and position type.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil

class AppListDiffCallback : DiffUtil.ItemCallback<TempAppDataModel>() {
    /**
     * Any two rows flagged isEnableAppHeader match first. Any two rows flagged
     * isNotEnableAppHeader match through the left side of the OR. Other rows match only if both
     * flags agree and the package names are equal.
     */
    override fun areItemsTheSame(appListItem: TempAppDataModel, appListItem2: TempAppDataModel): Boolean {
        if (appListItem.isEnableAppHeader && appListItem2.isEnableAppHeader) {
            return true
        }
        // When both rows are of the same kind and both app models are null, the package names
        // compare equal (null == null), so such rows also count as the same item.
        return appListItem.isNotEnableAppHeader && appListItem2.isNotEnableAppHeader ||
                (appListItem.isEnableAppHeader == appListItem2.isEnableAppHeader &&
                        appListItem.isNotEnableAppHeader == appListItem2.isNotEnableAppHeader &&
                        appListItem.appDataModel?.packageName == appListItem2.appDataModel?.packageName)
    }

    /**
     * Header pairs report equal content at once, so a header row is never rebound by a diff. Other
     * rows need package name, app name, enabled flag and the same positionType instance.
     */
    override fun areContentsTheSame(oldItem: TempAppDataModel, newItem: TempAppDataModel): Boolean {
        return when {
            oldItem.isEnableAppHeader && newItem.isEnableAppHeader -> true
            oldItem.isNotEnableAppHeader && newItem.isNotEnableAppHeader -> true
            else -> (oldItem.appDataModel?.packageName == newItem.appDataModel?.packageName) &&
                    (oldItem.appDataModel?.appName == newItem.appDataModel?.appName) &&
                    (oldItem.appDataModel?.enabled == newItem.appDataModel?.enabled) &&
                    (oldItem.positionType === newItem.positionType)
        }
    }

    /**
     * DiffUtil asks for a payload only when items match but contents differ. A position change is
     * tagged so a partial bind can react to it; null asks for a full rebind.
     */
    override fun getChangePayload(oldItem: TempAppDataModel, newItem: TempAppDataModel): Any? {
        if (oldItem.positionType !== newItem.positionType) {
            return "position_changed"
        }
        return null
    }
}
