package listeners

import com.zentenix.notchscreenviex.iapmodels.BillingResponse
import com.zentenix.notchscreenviex.iapmodels.ProductInfo
import com.zentenix.notchscreenviex.iapmodels.PurchaseInfo
import connector.BillingConnector
import enums.ProductType

/**
 * Events of a [BillingConnector], delivered on the main thread. Only purchases Google Play
 * reported as completed, and signed with the connector's key, are passed as purchases.
 */
interface BillingListener {

    /** The store listings of the products the connector was set up with. */
    fun onProductDetails(productDetails: List<ProductInfo>)

    /**
     * The purchases of one product type the user owns now, after connecting. An empty list means
     * none.
     */
    fun onPurchasesUpdated(productType: ProductType, purchases: List<PurchaseInfo>)

    /** Purchases just completed in a purchase flow. */
    fun onPurchasesRestored(purchases: List<PurchaseInfo>)

    /** A purchase was acknowledged (auto-acknowledge). */
    fun onPurchaseRestored(purchase: PurchaseInfo)

    /** A purchase is not completed (still pending payment); it grants nothing yet. */
    fun onPurchaseFailed(purchase: PurchaseInfo)

    /** Connecting, loading or purchasing failed, or the store cannot be reached. */
    fun onBillingError(billingConnector: BillingConnector, response: BillingResponse)
}
