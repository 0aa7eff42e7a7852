/*
 * A serializable record holding an optional end date and a user key, which starts empty; both are
 * private.
 */
package com.zentenix.notchscreenview.Models

import java.io.Serializable

class ActivationKey : Serializable {
    private var endDate: String? = null
    private var keyUser: String = ""

}
