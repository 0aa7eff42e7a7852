/*
 * Serializable holder for one list whose elements are typed Any.
 */
package com.zentenix.notchscreenview.Models

import java.io.Serializable

class ModelDetailActivation : Serializable {
var activationkeylist: ArrayList<Any> = ArrayList()

}
