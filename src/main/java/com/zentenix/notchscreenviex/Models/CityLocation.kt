/*
 * Immutable place record with coordinates and a mutable selection flag.
 */
package com.zentenix.notchscreenviex.Models

data class CityLocation(
    val location: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    var isSelected:Boolean
)
