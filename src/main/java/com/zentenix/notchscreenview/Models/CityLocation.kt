/*
 * Mutable place record with Double coordinates and a selection flag.
 */
package com.zentenix.notchscreenview.Models

data class CityLocation(
    var location: String,
    var address: String,
    var latitude: Double,
    var longitude: Double,
    var isSelected: Boolean
)
