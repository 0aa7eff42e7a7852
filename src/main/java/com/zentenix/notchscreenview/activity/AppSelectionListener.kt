package com.zentenix.notchscreenview.activity

import android.view.View
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import app.adapters.AppSelectionDialog

/**
 * Sends app-selection dialog events to the activity and refreshes the selected-app row.
 */
class AppSelectionListener(private val activity: QuickSettingsActivity) : AppSelectionDialog.AppSelectionListener {
    override fun onAppToggled(app: AppsDataModel, index: Int, isSelected: Boolean) {
        QuickSettingsActivity.onAppSelected(activity, app, index, isSelected)
    }

    override fun onAppsUpdated(selectedApps: List<AppsDataModel>, remainingApps: List<AppsDataModel>) {
        // Builds the row from the dialog's current selection. A missing dialog gives an empty row.
        val items = QuickSettingsActivity.getAppSelectionDialog(activity)?.getSelectedApps()
            ?.map { app ->
                AppItem(
                    app.getName(),
                    app.getPackageName(),
                    false,
                    null,
                    app.getIcon()
                )
            }
            ?.toMutableList()
            ?: ArrayList<AppItem>()
        QuickSettingsActivity.getAppAdapter(activity)?.setItems(items)
        // Pad the row with edit placeholders up to five entries
        if (items.size <= 5) {
            val missing = 5 - items.size
            for (i in 0 until missing) {
                // Each placeholder has empty name and package, the edit flag set, and the edit
                // icon. For example, two selected apps get three placeholders.
                QuickSettingsActivity.getAppAdapter(activity)?.addItem(AppItem("", "", true, Integer.valueOf(R.drawable.ic_edit_app), null))
            }
        }
    }

    /**
     * Shows the no-results view only when both the selected and the remaining lists are empty.
     */
    override fun onSearchResults(selectedApps: List<AppsDataModel>, remainingApps: List<AppsDataModel>, query: String) {
        val binding = activity.getQuickControlBinding()
        if (selectedApps.isEmpty() && remainingApps.isEmpty()) {
            binding?.let { it.appListContainer?.visibility = View.GONE }
            binding?.let { it.noResultsView?.visibility = View.VISIBLE }
        } else {
            binding?.let { it.appListContainer?.visibility = View.VISIBLE }
            binding?.let { it.noResultsView?.visibility = View.GONE }
        }
    }
}
