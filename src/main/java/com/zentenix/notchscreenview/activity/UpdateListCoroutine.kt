/*
 * Passes the stored list, which may be null, to the callback when run is called.
 */
package com.zentenix.notchscreenview.activity

class UpdateListCoroutine(val callback: (ArrayList<*>?) -> Unit, val list: ArrayList<*>?) {
   fun run(){
      return callback.invoke(list)
   }
}
