package referral

import app.notch2.RemoteStore
import com.zentenix.notchscreenviex.Models.ReferralCodeModel

/**
 * Hands the results of the referral calls of [RemoteStore] to callbacks. Without a store the
 * callbacks get the same values as a failed call: null for the code and -2 for the count.
 */
class ReferralObserver(private val store: RemoteStore?) {

    /** Fetches a new referral code; null when the call failed or returned no row. */
    suspend fun fetchReferralCode(onResult: (ReferralCodeModel?) -> Unit) {
        onResult(store?.fetchReferralCode())
    }

    /** Fetches how many users used the given code; -2 on failure. */
    suspend fun fetchReferralCount(code: String, onResult: (Int) -> Unit) {
        onResult(store?.fetchInt(code) ?: -2)
    }
}
