package app.notch2

/**
 * Enabled flags of the island panels, cleared by the card transitions when a panel collapses.
 */
object NotchPanelState {
    @Volatile private var quickPanelEnabled = false
    @Volatile private var callCardEnabled = false
    @Volatile private var standByEnabled = false
    @Volatile private var notchTopEnabled = false
    @Volatile private var digitalEnabled = false
    @Volatile private var analogEnabled = false
    @Volatile private var bigNotchEnabled = false
    @Volatile private var animationEnabled = false
    @Volatile private var smallChargingShown = false

    fun setQuickPanelEnabled(value: Boolean) { quickPanelEnabled = value }
    fun setCallCardEnabled(value: Boolean) { callCardEnabled = value }
    fun setStandByEnabled(value: Boolean) { standByEnabled = value }
    fun setNotchTopEnabled(value: Boolean) { notchTopEnabled = value }
    fun setDigitalEnabled(value: Boolean) { digitalEnabled = value }
    fun setAnalogEnabled(value: Boolean) { analogEnabled = value }
    fun setBigNotchEnabled(value: Boolean = true) { bigNotchEnabled = value }
    fun setAnimationEnabled(value: Boolean) { animationEnabled = value }
    fun isSmallChargingShown(): Boolean = smallChargingShown

    /** The quick panel and the cards shown with it are all cleared. */
    fun resetQuickPanel() {
        quickPanelEnabled = false
        callCardEnabled = false
        standByEnabled = false
    }

    /** The digital panel and the top and standby panels shown with it are all cleared. */
    fun resetDigitalPanel() {
        digitalEnabled = false
        notchTopEnabled = false
        standByEnabled = false
    }
}
