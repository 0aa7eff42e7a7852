/*
 * Shows the call controls through CallOverlayController, passing false.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.CallOverlayController

class StartCallCoroutine {
   suspend fun run(){
      CallOverlayController.showCallControls(false)
   }
}
