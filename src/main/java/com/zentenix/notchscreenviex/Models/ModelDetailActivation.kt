/*
 * Serializable holder whose only field is an untyped list, created empty per instance.
 */
package com.zentenix.notchscreenviex.Models

import java.io.Serializable

class ModelDetailActivation : Serializable {
    val activationkeylist: ArrayList<Any> = ArrayList()
}
