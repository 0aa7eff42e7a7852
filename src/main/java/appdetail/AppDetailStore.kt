package appdetail

/**
 * Keeps the "appopenorinter" choice of the last app detail that remote config delivered ("1":
 * the splash shows the app-open ad, otherwise its interstitial). Set by the splash and by
 * RemoteUtils after each fetch; null until the first one.
 */
object AppDetailStore {

    private var appOpenOrInter: String? = null

    fun setAppOpenOrInter(value: String?) {
        appOpenOrInter = value
    }
}
