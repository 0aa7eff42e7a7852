/*
 * Only text changes trigger filtering; the before and after hooks do nothing.
 */
package com.zentenix.notchscreenview.activity

import android.text.Editable
import android.text.TextWatcher
import com.zentenix.notchscreenviex.activity.NotchByAppColorActivity

/** Filters the app list of the activity's adapter by the typed text. */
class SearchTextWatcher(private val activity: NotchByAppColorActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        try {
            // A null text becomes the string "null" through toString. A missing adapter skips
            // filtering, and any exception from filter is ignored.
            NotchByAppColorActivity.getAdapter(activity)?.filter(s.toString())
        } catch (_: Exception) {
        }
    }
    override fun afterTextChanged(s: Editable?) {}
}
