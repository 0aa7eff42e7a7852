package ui

import android.widget.ImageView
import com.zentenix.notchscreenviex.R

/** Shows the on/off image of the app's image switches. */
object SwitchViewUtils {
    fun setSwitchState(view: ImageView?, on: Boolean) {
        view?.setImageResource(if (on) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }
}
