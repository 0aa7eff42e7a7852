package com.zentenix.notchscreenviex.iapmodels

import enums.ProductType

/**
 * One purchased product as Google Play reported it. A purchase of several products gives one
 * PurchaseInfo per product, all with the same token.
 */
class PurchaseInfo(
    /** The product id, e.g. "yearly_premium" or "lifetime_premium". */
    val product: String,
    val productType: ProductType,
    val purchaseToken: String,
    /** Purchase time in milliseconds since the epoch. */
    val purchaseTime: Long
) {
    override fun toString(): String = "PurchaseInfo($product, $productType, $purchaseTime)"
}
