/*
 * Describes one listed app; every field defaults to an empty string except the preset rating and
 * installation strings.
 */
package com.zentenix.notchscreenviex.Models

data class ModelMoreApp(
    val appName: String = "",
    val packageName: String = "",
    val iconUrl: String = "",
    val playStoreUrl: String = "",
    val rating: String = "4.5",
    val installation: String = "5M"
)
