package com.zentenix.notchscreenviex.iapmodels

import enums.ProductType

/**
 * One product's store listing: its id, kind, price and, for a subscription, its offers.
 */
class ProductInfo(
    val productId: String,
    val productType: ProductType,
    /** Formatted price of a one-time product; null for a subscription (see offerDetails). */
    val price: String?,
    /** The offers of a subscription, in store order; empty for a one-time product. */
    val offerDetails: List<OfferDetails>
) {

    /** One subscription offer (base plan or promotional offer) and its pricing phases. */
    class OfferDetails(val pricingPhases: List<PricingPhase>)

    /**
     * One phase of an offer. A free trial is a phase priced at zero; billingPeriod is the ISO-8601
     * period, e.g. "P3D" or "P1W".
     */
    class PricingPhase(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val billingPeriod: String
    )

    override fun toString(): String = "ProductInfo($productId, $productType, $price)"
}
