package enums

import com.android.billingclient.api.BillingClient

/**
 * Result of a billing call, one entry per BillingClient response code, plus INVALID_SIGNATURE for
 * a purchase whose signature does not match the app's public key.
 */
enum class BillingResultCode(val clientCode: Int?) {
    SERVICE_TIMEOUT(BillingClient.BillingResponseCode.SERVICE_TIMEOUT),
    FEATURE_NOT_SUPPORTED(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED),
    SERVICE_DISCONNECTED(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED),
    OK(BillingClient.BillingResponseCode.OK),
    USER_CANCELED(BillingClient.BillingResponseCode.USER_CANCELED),
    SERVICE_UNAVAILABLE(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE),
    BILLING_UNAVAILABLE(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE),
    ITEM_UNAVAILABLE(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE),
    DEVELOPER_ERROR(BillingClient.BillingResponseCode.DEVELOPER_ERROR),

    /** BillingClient's generic ERROR. */
    BILLING_ERROR(BillingClient.BillingResponseCode.ERROR),
    ITEM_ALREADY_OWNED(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED),
    ITEM_NOT_OWNED(BillingClient.BillingResponseCode.ITEM_NOT_OWNED),
    NETWORK_ERROR(BillingClient.BillingResponseCode.NETWORK_ERROR),

    /** The purchase data was not signed with the key the connector was given; it is not granted. */
    INVALID_SIGNATURE(null);

    companion object {
        /** A code the client adds later than this list falls back to BILLING_ERROR. */
        fun fromClientCode(code: Int): BillingResultCode =
            entries.firstOrNull { it.clientCode == code } ?: BILLING_ERROR
    }
}
