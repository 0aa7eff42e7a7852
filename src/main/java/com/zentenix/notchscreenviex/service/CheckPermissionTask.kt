/*
 * Returns AppPreferences.loadCallEnabled for the service's app context, unchanged.
 */
package com.zentenix.notchscreenviex.service

import app.recorder.AppPreferences

internal fun checkPermissionTask(service: FloatingNotifService) = AppPreferences.loadCallEnabled(service.getAppContext())
