/*
 * Hides the two panels in NotchStateStore and then the overlay through PanelVisibilityController,
 * in that order.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore
import app.notch2.PanelVisibilityController

class EnableCallCoroutine {
   fun run() {
      NotchStateStore.hideY4Panel(true)
      NotchStateStore.hideW4Panel(true)
      PanelVisibilityController.hideOverlay()
   }
}
