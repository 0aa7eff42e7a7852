/*
 * Holds one promoted app's listing fields, with rating and installation defaulting to fixed
 * display strings.
 */
package com.zentenix.notchscreenview.Models

data class ModelMoreApp(
    val appName: String = "",
    val packageName: String = "",
    val iconUrl: String = "",
    val playStoreUrl: String = "",
    val rating: String = "4.5",
    val installation: String = "5M"
)
