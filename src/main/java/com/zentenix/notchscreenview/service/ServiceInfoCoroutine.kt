/*
 * Reports whether call features are enabled, reading AppPreferences with the service's application
 * context.
 */
package com.zentenix.notchscreenview.service

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

fun serviceInfoCoroutine(service: MyAccesibilityService): Boolean = AppPreferences.loadCallEnabled(service.applicationContext)
