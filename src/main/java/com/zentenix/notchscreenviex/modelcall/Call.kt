/*
 * Holds one call record, all fields as strings except an id defaulting to zero.
 */
package com.zentenix.notchscreenviex.modelcall

data class Call(
    val c_id: Int = 0,
    val c_status: String,
    val c_number: String,
    val c_name: String,
    val c_time: String,
    val c_duration: String
)
