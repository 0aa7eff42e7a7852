/*
 * Immutable message and timestamp pair with value equality, so equal msg and time give equal
 * instances and matching hash codes.
 */
package com.zentenix.notchscreenview.Models

class SubNotifData(private val msg: String, private val time: Long) {

    fun getMsg(): String {
        return msg
    }

    fun getTime(): Long {
        return time
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubNotifData) return false

        if (msg != other.msg) return false
        return time == other.time
    }

    override fun hashCode(): Int {
        // Combines the fields as 31 times the msg hash plus the time hash; a time of 5 adds
        // exactly 5.
        var result = msg.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "SubNotifData(msg=$msg, time=$time)"
    }
}
