package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.modelpremium.UserTestimonial
import java.util.Comparator

/**
 * Orders testimonials by whether the country code equals, ignoring case, str; the arguments are
 * swapped, so the order is reversed.
 */
class TestimonialCountryComparator(private val str: String) : Comparator<Any> {
    override fun compare(obj: Any, t: Any): Int {
        val parseInt = (t as UserTestimonial).countryCode.equals(str, ignoreCase = true)
        val parseInt2 = (obj as UserTestimonial).countryCode.equals(str, ignoreCase = true)
        return compareValues(parseInt, parseInt2)
    }
}
