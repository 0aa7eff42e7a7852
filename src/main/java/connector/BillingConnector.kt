package connector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.zentenix.notchscreenviex.iapmodels.BillingResponse
import com.zentenix.notchscreenviex.iapmodels.ProductInfo
import com.zentenix.notchscreenviex.iapmodels.PurchaseInfo
import enums.BillingResultCode
import enums.ProductType
import listeners.BillingListener
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.ConcurrentHashMap

/**
 * Thin layer over Google Play's BillingClient.
 *
 * Set the product ids, then build() connects to the store. Once connected it loads the products'
 * listings and the purchases the user owns, and reports them to the listener. Purchases come only
 * from the client: a purchase is passed on only when Play reports it completed and its signature
 * matches [base64Key]. When the store cannot be reached the error goes to the listener and no
 * purchase is known, so [findPurchase] answers null.
 *
 * Events raised before a listener is set are kept and delivered once one is set.
 *
 * @param base64Key the app's Base64 RSA public key from the Play Console, used to check purchase
 * signatures.
 * @param accountId obfuscated account id sent with purchase flows, or null.
 */
class BillingConnector(
    context: Context,
    private val base64Key: String,
    private val accountId: String?
) {

    private val appContext: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())

    private val productIds = ArrayList<String>()
    private val subscriptionIds = ArrayList<String>()
    private var prepaidPlansPending = false
    private var autoAcknowledge = false

    @Volatile
    private var billingClient: BillingClient? = null

    private var listener: BillingListener? = null
    private var released = false
    private val pendingEvents = ArrayList<(BillingListener) -> Unit>()

    /** Store details of the loaded products, needed to start a purchase flow. */
    private val productDetails = ConcurrentHashMap<String, ProductDetails>()

    /** Completed, verified purchases reported by the client. */
    private val purchases = ArrayList<PurchaseInfo>()

    // ============ SETUP ============

    /** One-time products (the lifetime plans). */
    fun setProductIds(ids: List<String>): BillingConnector {
        productIds.clear()
        productIds.addAll(ids)
        return this
    }

    /** Subscription products. */
    fun setSubscriptionIds(ids: List<String>): BillingConnector {
        subscriptionIds.clear()
        subscriptionIds.addAll(ids)
        return this
    }

    /**
     * Pending purchases of one-time products are always enabled (the client refuses to build
     * without them); this also enables them for prepaid subscription plans. A pending purchase is
     * reported through onPurchaseFailed and grants nothing until it completes.
     */
    fun enablePendingPurchases(): BillingConnector {
        prepaidPlansPending = true
        return this
    }

    /** Acknowledges completed purchases, which Play refunds after three days otherwise. */
    fun enableAutoAcknowledge(): BillingConnector {
        autoAcknowledge = true
        return this
    }

    /** Creates the client and starts connecting to the store. */
    fun build(): BillingConnector {
        try {
            val pending = PendingPurchasesParams.newBuilder().enableOneTimeProducts()
            if (prepaidPlansPending) pending.enablePrepaidPlans()
            val client = BillingClient.newBuilder(appContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pending.build())
                .build()
            billingClient = client
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        loadProductDetails(client)
                        loadPurchases(client)
                    } else {
                        reportError(result)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    reportError(BillingResultCode.SERVICE_DISCONNECTED, "Billing service disconnected")
                }
            })
        } catch (e: Exception) {
            reportError(BillingResultCode.BILLING_UNAVAILABLE, e.message)
        }
        return this
    }

    /** Sets the listener; events raised before it was set are delivered to it now. */
    fun setUpdateListener(listener: BillingListener?) {
        synchronized(pendingEvents) {
            if (released) return
            this.listener = listener
            if (listener == null) return
            for (event in pendingEvents) {
                mainHandler.post { event(listener) }
            }
            pendingEvents.clear()
        }
    }

    // ============ QUERIES ============

    /** The user's purchase of this product, if the client has reported one; null otherwise. */
    fun findPurchase(productInfo: ProductInfo): PurchaseInfo? {
        synchronized(purchases) {
            return purchases.firstOrNull { it.product == productInfo.productId }
        }
    }

    // ============ PURCHASE FLOWS ============

    /** Starts the purchase flow of a one-time product. */
    fun purchase(activity: Activity, productId: String) {
        launchFlow(activity, productId, ProductType.INAPP, null)
    }

    /** Starts the purchase flow of a subscription with the offer at [offerIndex]. */
    fun subscribe(activity: Activity, productId: String, offerIndex: Int) {
        launchFlow(activity, productId, ProductType.SUBS, offerIndex)
    }

    /** Opens the Play Store page where the user manages (cancels) this subscription. */
    fun unsubscribe(activity: Activity, productId: String) {
        try {
            val uri = Uri.parse(
                "https://play.google.com/store/account/subscriptions?sku=" + productId +
                        "&package=" + activity.packageName
            )
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            reportError(BillingResultCode.BILLING_ERROR, e.message)
        }
    }

    /** Ends the connection; no event is delivered after this. */
    fun release() {
        synchronized(pendingEvents) {
            released = true
            listener = null
            pendingEvents.clear()
            mainHandler.removeCallbacksAndMessages(null)
        }
        try {
            billingClient?.endConnection()
        } catch (e: Exception) {
        }
        billingClient = null
    }

    private fun launchFlow(activity: Activity, productId: String, type: ProductType, offerIndex: Int?) {
        val client = billingClient
        if (client == null || !client.isReady) {
            reportError(BillingResultCode.SERVICE_DISCONNECTED, "Billing client is not connected")
            return
        }
        val details = productDetails[productId]
        if (details == null || details.productType != type.clientType) {
            reportError(BillingResultCode.ITEM_UNAVAILABLE, "No store details for $productId")
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        if (offerIndex != null) {
            val offer = details.subscriptionOfferDetails?.getOrNull(offerIndex)
            if (offer == null) {
                reportError(BillingResultCode.ITEM_UNAVAILABLE, "No offer $offerIndex for $productId")
                return
            }
            params.setOfferToken(offer.offerToken)
        }
        val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build()))
        if (accountId != null) flow.setObfuscatedAccountId(accountId)
        val result = client.launchBillingFlow(activity, flow.build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) reportError(result)
    }

    // ============ CLIENT CALLBACKS ============

    private fun loadProductDetails(client: BillingClient) {
        for ((type, ids) in listOf(ProductType.INAPP to productIds, ProductType.SUBS to subscriptionIds)) {
            if (ids.isEmpty()) continue
            val products = ids.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(type.clientType)
                    .build()
            }
            val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
            client.queryProductDetailsAsync(params) { result, detailsList ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    reportError(result)
                    return@queryProductDetailsAsync
                }
                val infos = detailsList.map { details ->
                    productDetails[details.productId] = details
                    toProductInfo(details, type)
                }
                notifyListener { it.onProductDetails(infos) }
            }
        }
    }

    private fun loadPurchases(client: BillingClient) {
        for (type in listOf(ProductType.INAPP, ProductType.SUBS)) {
            if (idsOf(type).isEmpty()) continue
            val params = QueryPurchasesParams.newBuilder().setProductType(type.clientType).build()
            client.queryPurchasesAsync(params) { result, purchaseList ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    reportError(result)
                    return@queryPurchasesAsync
                }
                val owned = acceptPurchases(purchaseList) { id -> if (id in idsOf(type)) type else null }
                val infos = owned.flatMap { it.second }
                synchronized(purchases) {
                    purchases.removeAll { it.productType == type }
                    purchases.addAll(infos)
                }
                notifyListener { it.onPurchasesUpdated(type, infos) }
                acknowledge(client, owned)
            }
        }
    }

    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchaseList ->
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            reportError(result)
            return@PurchasesUpdatedListener
        }
        if (purchaseList == null) return@PurchasesUpdatedListener
        val bought = acceptPurchases(purchaseList, ::typeOf)
        val infos = bought.flatMap { it.second }
        synchronized(purchases) {
            purchases.removeAll { old -> infos.any { it.product == old.product } }
            purchases.addAll(infos)
        }
        notifyListener { it.onPurchasesRestored(infos) }
        billingClient?.let { acknowledge(it, bought) }
    }

    /**
     * Keeps the completed purchases of this connector's products whose signature is valid.
     * Pending purchases are reported through onPurchaseFailed; a bad signature is reported as an
     * error. Each kept purchase is returned with its PurchaseInfo per product.
     */
    private fun acceptPurchases(
        purchaseList: List<Purchase>,
        typeFor: (String) -> ProductType?
    ): List<Pair<Purchase, List<PurchaseInfo>>> {
        val accepted = ArrayList<Pair<Purchase, List<PurchaseInfo>>>()
        for (purchase in purchaseList) {
            val infos = purchase.products.mapNotNull { id ->
                val type = typeFor(id) ?: return@mapNotNull null
                PurchaseInfo(id, type, purchase.purchaseToken, purchase.purchaseTime)
            }
            if (infos.isEmpty()) continue
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (isSignatureValid(purchase)) {
                        accepted.add(purchase to infos)
                    } else {
                        reportError(BillingResultCode.INVALID_SIGNATURE, "Purchase signature does not match the key")
                    }
                }

                Purchase.PurchaseState.PENDING -> {
                    for (info in infos) notifyListener { it.onPurchaseFailed(info) }
                }
            }
        }
        return accepted
    }

    private fun acknowledge(client: BillingClient, accepted: List<Pair<Purchase, List<PurchaseInfo>>>) {
        if (!autoAcknowledge) return
        for ((purchase, infos) in accepted) {
            if (purchase.isAcknowledged) continue
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            client.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (info in infos) notifyListener { it.onPurchaseRestored(info) }
                } else {
                    reportError(result)
                }
            }
        }
    }

    // ============ HELPERS ============

    private fun idsOf(type: ProductType): List<String> =
        if (type == ProductType.INAPP) productIds else subscriptionIds

    private fun typeOf(productId: String): ProductType? = when (productId) {
        in subscriptionIds -> ProductType.SUBS
        in productIds -> ProductType.INAPP
        else -> null
    }

    /** Play signs the purchase JSON with SHA1withRSA; a key that cannot be read fails the check. */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return try {
            val keyBytes = Base64.decode(base64Key, Base64.DEFAULT)
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            verifier.update(purchase.originalJson.toByteArray())
            verifier.verify(Base64.decode(purchase.signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }

    private fun toProductInfo(details: ProductDetails, type: ProductType): ProductInfo {
        val offers = details.subscriptionOfferDetails.orEmpty().map { offer ->
            ProductInfo.OfferDetails(
                offer.pricingPhases.pricingPhaseList.map { phase ->
                    ProductInfo.PricingPhase(phase.formattedPrice, phase.priceAmountMicros, phase.billingPeriod)
                }
            )
        }
        return ProductInfo(details.productId, type, details.oneTimePurchaseOfferDetails?.formattedPrice, offers)
    }

    private fun reportError(result: BillingResult) {
        reportError(BillingResultCode.fromClientCode(result.responseCode), result.debugMessage)
    }

    private fun reportError(code: BillingResultCode, message: String?) {
        val response = BillingResponse(code, message)
        notifyListener { it.onBillingError(this, response) }
    }

    /** Delivers on the main thread, or keeps the event until a listener is set. */
    private fun notifyListener(event: (BillingListener) -> Unit) {
        synchronized(pendingEvents) {
            if (released) return
            val current = listener
            if (current == null) {
                pendingEvents.add(event)
            } else {
                mainHandler.post { event(current) }
            }
        }
    }
}
