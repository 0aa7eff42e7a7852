package com.zentenix.notchscreenviex.iapmodels

import enums.BillingResultCode

/**
 * An error from the billing connection: what went wrong and the client's debug message, if any.
 */
class BillingResponse(
    val responseCode: BillingResultCode,
    val debugMessage: String?
) {
    override fun toString(): String = "BillingResponse($responseCode, $debugMessage)"
}
