/*
 * Forwards selection dialog events to QuickSettingsActivity. A reorder rebuilds the adapter's rows
 * from the dialog's selection and pads them with edit placeholders, clicks go to handleAppClick,
 * and filter results switch between the list and the no-app-found text.
 */
package com.zentenix.notchscreenviex.activity

import app.adapters.AppSelectionDialog
import com.zentenix.notchscreenviex.Models.AppItem
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenviex.R
import android.view.View

private class AppSelectionCallback(
    private val activity: QuickSettingsActivity
) : AppSelectionDialog.SelectionListener {
    override fun onOrderChanged(
        selectedApps: List<AppsDataModel>,
        remainingApps: List<AppsDataModel>
    ) {
        // Reads the dialog's own selectedApps, not the selectedApps argument; if the dialog is
        // null, setApps gets an empty list.
        val allApps = activity.appSelectionDialog
            ?.selectedApps
            ?.map { app -> AppItem(app.appName, app.packageName, false, null, app.appIcon) }
            ?.toMutableList()
            ?: ArrayList()

        activity.appAdapter?.setApps(allApps)

        // Fill the remaining slots up to five with edit placeholders
        if (allApps.size <= 5) {
            // With 3 apps selected, 2 placeholders are added; at exactly 5, missing is 0, and
            // above 5 the branch is skipped.
            val missing = 5 - allApps.size
            repeat(missing) {
                activity.appAdapter?.addApp(
                    AppItem(
                        "",
                        "",
                        true,
                        R.drawable.ic_edit_app
                    , null)
                )
            }
        }
    }

    override fun onItemClicked(app: AppsDataModel, position: Int, checked: Boolean) {
        activity.handleAppClick(app, position, checked)
    }

    override fun onFilterResult(
        selectedApps: List<AppsDataModel>,
        remainingApps: List<AppsDataModel>,
        query: String
    ) {
        val binding = activity.listBinding
        // The empty-state text shows only when both lists are empty; the query is not used.
        if (selectedApps.isEmpty() && remainingApps.isEmpty()) {
            binding?.rvRecycleView?.visibility = View.GONE
            binding?.tvNoAppFound?.visibility = View.VISIBLE
        } else {
            binding?.rvRecycleView?.visibility = View.VISIBLE
            binding?.tvNoAppFound?.visibility = View.GONE
        }
    }
}
