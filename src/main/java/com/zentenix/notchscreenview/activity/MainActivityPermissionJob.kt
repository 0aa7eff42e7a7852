/*
 * Reads the system switch state through SystemIslandDialog for this activity.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.SystemIslandDialog
import com.zentenix.notchscreenviex.activity.MainActivity

internal suspend fun MainActivity.MainActivityPermissionJob() = SystemIslandDialog.readSystemSwitch(this)
