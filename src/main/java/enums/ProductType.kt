package enums

import com.android.billingclient.api.BillingClient

/**
 * The two kinds of Play products: one-time products (the lifetime plans) and subscriptions
 * (weekly, monthly, yearly). clientType is the value BillingClient expects for the kind.
 */
enum class ProductType(val clientType: String) {
    INAPP(BillingClient.ProductType.INAPP),
    SUBS(BillingClient.ProductType.SUBS)
}
