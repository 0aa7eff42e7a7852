package app.callstate

import android.graphics.Bitmap
import app.notch2.NotchLayoutHolder

/**
 * The caller shown on the phone-call island: number, name and contact photo. Each setter keeps
 * the value and puts it on the call views at once.
 */
class NotchCallInfo private constructor() {

    var number: String? = null
        private set
    var name: String? = null
        private set
    var profileBitmap: Bitmap? = null
        private set

    /** The caller's number and the name to show for it. */
    fun setContact(number: String?, name: String?) {
        this.number = number
        this.name = name
    }

    /** The contact photo; a null bitmap keeps the icon that is showing. */
    fun setProfileBitmap(bitmap: Bitmap?) {
        profileBitmap = bitmap
        if (bitmap != null) NotchLayoutHolder.callIcon?.setImageBitmap(bitmap)
    }

    companion object {
        @JvmField
        val instance = NotchCallInfo()
    }
}
