/*
 * Wraps a list of ModelMoreApp entries, defaulting to an empty list.
 */
package com.zentenix.notchscreenviex.Models

data class ModelMoreAppsConfig(
    val moreApps: List<ModelMoreApp> = emptyList(),
)
