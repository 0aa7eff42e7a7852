/*
 * Serializable holder pairing a key user string with an optional end date.
 */
package com.zentenix.notchscreenviex.Models

import java.io.Serializable

class ActivationKey : Serializable {
    var keyUser: String = ""
    var endDate: String? = null
}
