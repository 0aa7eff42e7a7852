/*
 * Pairs a message string with a Long time and compares instances by value. Two instances with
 * equal msg and time are equal and give the same hash code.
 */
package com.zentenix.notchscreenviex.Models

class SubNotifData(
    private val msg: String,
    private val time: Long
) {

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
        if (time != other.time) return false

        return true
    }

    /**
     * Folds both fields into the hash using the multiplier 31, the same fields equals compares.
     * Equal instances therefore land in the same HashSet or HashMap bucket.
     */
    override fun hashCode(): Int {
        var result = msg.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "SubNotifData(msg=$msg, time=$time)"
    }
}
