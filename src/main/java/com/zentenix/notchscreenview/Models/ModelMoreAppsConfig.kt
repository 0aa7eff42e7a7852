/*
 * Wraps a list of ModelMoreApp entries, which is empty when none are supplied.
 */
package com.zentenix.notchscreenview.Models

data class ModelMoreAppsConfig(
    val moreApps: List<ModelMoreApp> = emptyList()
)
