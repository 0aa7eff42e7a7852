package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.modelpremium.UserTestimonial
import ik.b0_2
import java.util.Comparator

/**
 * Orders testimonials by the result of b0_2.i0 on the country code against str; the arguments are
 * swapped, so the order is reversed.
 */
class TestimonialCountryComparator(private val str: String) : Comparator<Any> {
    override fun compare(obj: Any, t: Any): Int {
        val parseInt = b0_2.i0((t as UserTestimonial).countryCode, str, true)
        val parseInt2 = b0_2.i0((obj as UserTestimonial).countryCode, str, true)
        return compareValues(parseInt, parseInt2)
    }
}
