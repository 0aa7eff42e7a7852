/*
 * Shows the shared highlights layout, labelled with the history string, only when the call has a
 * non-empty c_name; otherwise hides it.
 */
package app.notch2

import android.content.Context
import android.view.View
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.modelcall.Call
import app.recorder.StringResolver

suspend fun callTextUpdate(call: Call?, context: Context) {
    if (call != null && !call.c_name.isNullOrEmpty()) {
        NotchLayoutHolder.featureHighlightsLayout?.visibility = View.VISIBLE
        NotchLayoutHolder.notchLabelText?.text = StringResolver.getString(context, R.string.history)
    } else {
        // The label text is left as it is when hiding.
        NotchLayoutHolder.featureHighlightsLayout?.visibility = View.GONE
    }
}
