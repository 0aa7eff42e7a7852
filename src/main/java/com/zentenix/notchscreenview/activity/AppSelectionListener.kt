/*
 * Relays events from the app selection dialog to the quick settings screen. Clicks go to the
 * activity, order changes rebuild the app row, and filter results switch between the list and the
 * no-result text.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import com.zentenix.notchscreenviex.Models.AppItem
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import app.adapters.AppSelectionDialog
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class AppSelectionListener(private val activity: QuickSettingsActivity) : AppSelectionDialog.SelectionListener {
    override fun onItemClicked(app: AppsDataModel, index: Int, isSelected: Boolean) {
        activity.handleAppClick(app, index, isSelected)
    }

    override fun onOrderChanged(selectedApps: List<AppsDataModel>, remainingApps: List<AppsDataModel>) {
        // The row is built from the dialog's selectedApps property; a missing dialog or list gives
        // an empty row. Each entry keeps the name, package and icon, with a false flag and no
        // resource.
        val items = activity.appSelectionDialog?.selectedApps
            ?.map { app ->
                AppItem(
                    app.appName,
                    app.packageName,
                    false,
                    null,
                    app.appIcon
                )
            }
            ?.toMutableList()
            ?: ArrayList<AppItem>()
        activity.appAdapter?.setApps(items)
        // Pad the row with edit placeholders up to five entries
        if (items.size <= 5) {
            val missing = 5 - items.size
            for (i in 0 until missing) {
                activity.appAdapter?.addApp(AppItem("", "", true, Integer.valueOf(R.drawable.ic_edit_app), null))
            }
        }
    }

    override fun onFilterResult(selectedApps: List<AppsDataModel>, remainingApps: List<AppsDataModel>, query: String) {
        val binding = activity.listBinding
        // The no-result text shows only when both lists are empty; a null binding changes nothing.
        if (selectedApps.isEmpty() && remainingApps.isEmpty()) {
            binding?.let { it.rvRecycleView?.visibility = View.GONE }
            binding?.let { it.tvNoAppFound?.visibility = View.VISIBLE }
        } else {
            binding?.let { it.rvRecycleView?.visibility = View.VISIBLE }
            binding?.let { it.tvNoAppFound?.visibility = View.GONE }
        }
    }
}
