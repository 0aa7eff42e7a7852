package com.zentenix.notchscreenviex.service

import recorder.AdTracker

/**
 * Reads the call-enabled setting through appContext and requests nothing.
 */
internal fun checkPermissionTask(service: FloatingNotifService) = AdTracker.loadCallEnabled(service.appContext)
