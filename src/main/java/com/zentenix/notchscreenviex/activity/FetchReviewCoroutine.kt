/*
 * Returns whatever SystemIslandDialog.readSystemSwitch gives for this activity.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.SystemIslandDialog

suspend fun fetchReviewCoroutine(activity: MainActivity
) = SystemIslandDialog.readSystemSwitch(activity)
