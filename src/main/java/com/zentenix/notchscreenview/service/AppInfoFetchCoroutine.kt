package com.zentenix.notchscreenview.service

import data.IslandSettings

/**
 * Returns whether the island is enabled, loaded from IslandSettings.
 */
internal suspend fun appInfoFetchCoroutine(service: MyAccesibilityService): Boolean =
    IslandSettings.loadIslandEnabled(service.applicationContext)
