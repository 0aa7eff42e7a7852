/*
 * Connects a WeatherViewModel's LiveData streams to the notch and island views held in
 * NotchLayoutHolder and WeatherIslandManager. startObserving sets forceRefresh and resets the view
 * model's UI, then registers forever-observers for the UI model, icon mode, service-active and
 * loading streams. A standby mode change adds an observer on the standby model. updateWeather
 * compares each new model with viewModel.lastUiModel and writes only fields that changed, unless
 * forceRefresh is set. It then fills 24 hourly slots in a posted block and clears forceRefresh, so
 * the flags and observer references here are state shared by every call.
 */
package app.island.weather

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.lifecycle.Observer
import app.notch2.WeatherIslandManager
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.recorder.StringResolver
import app.livescore.cric.WeatherViewModel
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WeatherIslandBinder {

    /**
     * Writes view fields in groups chosen by viewModel.refreshType. Each field is written only
     * when it differs from lastUiModel or a refresh is forced. For example, with TIME and no
     * force, only the hourly time labels can change, because the icon, text, background and
     * temperature blocks all need UPDATE or Temperature.
     */
    fun updateWeather(
        viewModel: WeatherViewModel,
        context: Context,
        uiModel: WeatherViewModel.WeatherUiModel,
    ) {
        // Snapshots the flag for the synchronous part. The posted block below reads the field
        // itself when it runs.
        val forceCondition = forceRefresh
        val refreshUpdates =
            viewModel.refreshType == WeatherViewModel.RefreshType.UPDATE || forceCondition
        val refreshTime = viewModel.refreshType == WeatherViewModel.RefreshType.TIME || forceCondition
        val refreshTemperature =
            viewModel.refreshType == WeatherViewModel.RefreshType.Temperature || forceCondition

        val oldModel = viewModel.lastUiModel
        // When the previous model has no hourly times, every slot is written, and the
        // short-circuit skips indexing into the old lists.
        val oldEmpty = oldModel.hoursTime.isEmpty()

        if (refreshUpdates) {
            // The same icon feeds both the square island image and, through Glide, the notch icon
            // view.
            if (oldModel.weatherIcon != uiModel.weatherIcon || forceCondition) {
                WeatherIslandManager.squareImage?.setImage(uiModel.weatherIcon)
                NotchLayoutHolder.weatherIconView?.let { view->
                    Glide.with(view).load(uiModel.weatherIcon).into(view)
                }
            }

            if (oldModel.weatherType != uiModel.weatherType || forceCondition) {
                NotchLayoutHolder.weatherTypeText?.text =
                    StringResolver.formatter.getString(context,uiModel.weatherType)
            }

            if (oldModel.location != uiModel.location || forceCondition) {
                NotchLayoutHolder.locationText?.text = uiModel.location
            }

            if (oldModel.feelsLike != uiModel.feelsLike || forceCondition) {
                NotchLayoutHolder.descriptionText?.text = " (${uiModel.feelsLike})"
            }

            if (oldModel.bigBackground != uiModel.bigBackground || forceCondition) {
                // A value containing the marker is treated as a Lottie animation name. Any other
                // value is parsed with toInt as a drawable resource id, so it must be a numeric
                // string or toInt throws.
                if (uiModel.bigBackground.contains( "WeatherPredicationBigLayoutLottieFiles")) {
                    NotchLayoutHolder.notifAnimation?.setAnimation(uiModel.bigBackground)
                    viewModel.isWeatherActive = true
                    WeatherIslandManager.syncActiveAnimation()
                } else {
                    // Cancelling, clearing and nulling the image drawable removes the animation
                    // content, so the static background resource becomes what the view shows.
                    NotchLayoutHolder.notifAnimation?.cancelAnimation()
                    NotchLayoutHolder.notifAnimation?.clearAnimation()
                    NotchLayoutHolder.notifAnimation?.setImageDrawable(null)
                    NotchLayoutHolder.notifAnimation?.setBackgroundResource(uiModel.bigBackground.toInt())
                    viewModel.isWeatherActive = false
                }

                (
                    ContextCompat.getDrawable(context, uiModel.background)?.mutate() as? GradientDrawable
                )?.let { drawable ->
                    NotchLayoutHolder.backdropCard?.background = drawable
                    // The card background is replaced only when the resource resolves to a
                    // GradientDrawable. mutate() keeps later changes from affecting other users of
                    // that resource, and clearing the tint stops an earlier tint from coloring it.
                    // This runs only when bigBackground changed or a refresh is forced.
                    NotchLayoutHolder.backdropCard?.backgroundTintList = null
                }
            }


            // Follows the same marker-or-resource-id rule as the big background, applied to the
            // island's lottieView.
            if (oldModel.smallBackground != uiModel.smallBackground || forceCondition) {
                if (uiModel.smallBackground.contains("WeatherPredicationSmallLayoutLottieFiles")) {
                    WeatherIslandManager.lottieView?.setAnimation(uiModel.smallBackground)
                    WeatherIslandManager.syncVisibleAnimation()
                } else {
                    WeatherIslandManager.lottieView?.cancelAnimation()
                    WeatherIslandManager.lottieView?.clearAnimation()
                    WeatherIslandManager.lottieView?.setImageDrawable(null)
                    WeatherIslandManager.lottieView?.setBackgroundResource(uiModel.smallBackground.toInt())
                }
            }
        }

        // The temperature goes to both the notch call-status text and the island title.
        if (refreshUpdates || refreshTemperature || forceCondition) {
            if (oldModel.temperature != uiModel.temperature || forceCondition) {
                NotchLayoutHolder.bigCallStatusText?.text = uiModel.temperature
                WeatherIslandManager.titleView?.text=uiModel.temperature
            }
        }

        // If weatherView is null, nothing is posted, so syncUiState does not run and forceRefresh
        // stays set for the next update.
        NotchLayoutHolder.weatherView?.post {
            if (uiModel.hoursIcon.isNotEmpty()) {
                val times = NotchLayoutHolder.weatherView?.allTimes
                val icons = NotchLayoutHolder.weatherView?.allIcon
                val temperatures = NotchLayoutHolder.weatherView?.allTemperature
                val feelsLike = NotchLayoutHolder.weatherView?.allFeelsLike

                if (times != null && icons != null && temperatures != null && feelsLike != null) {
                    // Every hourly list in uiModel, the old lists when oldEmpty is false, and all
                    // four view arrays need at least 24 entries. For example, with oldEmpty false,
                    // slot 5's time label changes only if hoursTime[5] differs from the old model.
                    repeat(24) { index ->
                        if ((refreshUpdates || refreshTime) &&
                            (oldEmpty || oldModel.hoursTime[index] != uiModel.hoursTime[index] || forceRefresh)
                        ) {
                            times[index].text = uiModel.hoursTime[index]
                        }

                        if ((refreshUpdates || refreshTemperature) &&
                            (oldEmpty || oldModel.hoursTemperature[index] != uiModel.hoursTemperature[index] || forceRefresh)
                        ) {
                            temperatures[index].text = uiModel.hoursTemperature[index]
                        }

                        if ((refreshUpdates || refreshTemperature) &&
                            (oldEmpty || oldModel.hoursFeelsLike[index] != uiModel.hoursFeelsLike[index] || forceRefresh)
                        ) {
                            // A feels-like value of 18° shows as "(~18°)".
                            feelsLike[index].text = "(~" + uiModel.hoursFeelsLike[index] + ")"
                        }

                        if (refreshUpdates &&
                            (oldEmpty || oldModel.hoursIcon[index] != uiModel.hoursIcon[index] || forceRefresh)
                        ) {
                            Glide.with(icons[index]).load(uiModel.hoursIcon[index]).into(icons[index]);
                        }
                    }
                }
            }
            // Runs even when hoursIcon is empty and the slots were skipped.
            viewModel.syncUiState()
            // Cleared after the posted work, so later updates write only what differs.
            forceRefresh = false
        }
    }

    /**
     * Observer references are kept so the same instances can be passed to removeObserver later.
     */
    private var weatherObserver: Observer<WeatherViewModel.WeatherUiModel>? = null
    private var modeObserver: Observer<Int>? = null
    private var visibilityObserver: Observer<Boolean>? = null
    private var actionObserver: Observer<WeatherViewModel.LoadingState>? = null
    private var styleObserver: Observer<WeatherViewModel.WeatherStandByModel>? = null
    /**
     * Guards startObserving against registering twice, and is reset by removeObservers.
     */
    private var observing = false
    private var analogStandby = false
    private var digitalStandby = false
    /**
     * Starts true, so the very first update writes every view.
     */
    private var forceRefresh = true

    /**
     * SHOW and ANIMATE open the detail and hourly layouts. HIDE closes the hourly layout only
     * while WeatherIslandManager.dataStale is false.
     */
    private fun handleAction(action: WeatherViewModel.LoadingState) {
        when (action) {
            WeatherViewModel.LoadingState.SHOW -> WeatherIslandManager.showDetailLayout()
            WeatherViewModel.LoadingState.ANIMATE -> WeatherIslandManager.showHourlyLayout()
            WeatherViewModel.LoadingState.HIDE -> {
                if (!WeatherIslandManager.dataStale) {
                    WeatherIslandManager.hideHourlyLayout()
                }
            }
        }
    }

    /**
     * Mode 0 shows only the icon, 1 shows icon and title, and 2 shows only the title. Any other
     * value leaves visibility unchanged.
     */
    private fun applyModeVisibility(mode: Int) {
        when (mode) {
            0 -> {
                WeatherIslandManager.squareImage?.visibility = View.VISIBLE
                WeatherIslandManager.titleView?.visibility = View.GONE
            }
            1 -> {
                WeatherIslandManager.squareImage?.visibility = View.VISIBLE
                WeatherIslandManager.titleView?.visibility = View.VISIBLE
            }
            2 -> {
                WeatherIslandManager.squareImage?.visibility = View.GONE
                WeatherIslandManager.titleView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Uses height 0 while visible and 8 while hidden. The island state refresh then runs in a new
     * Main-dispatcher scope that no lifecycle cancels.
     */
    private fun onVisibilityChanged(visible: Boolean) {
        WeatherIslandManager.lottieView?.visibility = if (visible) View.VISIBLE else View.GONE
        WeatherIslandManager.displayHeight = if (visible) 0 else 8
        CoroutineScope(Dispatchers.Main).launch {
            IslandPrefs.refreshIslandState()
        }
    }

    /**
     * The digital flag selects the view set. Whenever digitalStandby is false, including when
     * neither standby flag is set, the analog views receive the data.
     */
    private fun updateStyle(
        context: Context,
        data: WeatherViewModel.WeatherStandByModel
    ) {
        if (digitalStandby) {
            NotchLayoutHolder.actionIcon?.setImageResource(data.iconId)
            NotchLayoutHolder.notchInfoView?.text = data.temperature
            NotchLayoutHolder.notchLabelView?.text =
                StringResolver.formatter.getString(context,data.descriptionId)
            NotchLayoutHolder.titleText2?.text = data.location
        } else {
            NotchLayoutHolder.iconImage?.setImageResource(data.iconId)
            NotchLayoutHolder.timeText2?.text = data.temperature
            NotchLayoutHolder.notifText?.text =
                StringResolver.formatter.getString(context, data.descriptionId)
            NotchLayoutHolder.subtitleText?.text = data.location
        }
    }

    /**
     * Detaches the weather, mode, visibility and style observers from the given view model and
     * clears the flags, so the next startObserving and onStandByChanged register again. Exceptions
     * are swallowed.
     */
    fun removeObservers(viewModel: WeatherViewModel) {
        try {
            weatherObserver?.let { viewModel.uiState.removeObserver(it) }
            modeObserver?.let { viewModel.iconModeData.removeObserver(it) }
            visibilityObserver?.let { viewModel.serviceActiveData.removeObserver(it) }
            styleObserver?.let { viewModel.standByState.removeObserver(it) }
            weatherObserver = null
            modeObserver = null
            visibilityObserver = null
            styleObserver = null
            observing = false
            digitalStandby = false
            analogStandby = false
        } catch (e: Exception) {
        }
    }

    fun setObserving(value: Boolean) {
        observing = value
    }

    fun setAnalogStandby(value: Boolean) {
        analogStandby = value
    }

    fun setDigitalStandby(value: Boolean) {
        digitalStandby = value
    }

    /**
     * Setting true makes the next updateWeather rewrite every view, regardless of refreshType
     * comparisons.
     */
    fun setForceRefresh(value: Boolean) {
        forceRefresh = value
    }

    /**
     * Removes any earlier weather observer before adding a new one, so repeated calls leave one
     * registration. Forever-observers stay attached until removed explicitly. Nothing happens
     * while the service is disabled.
     */
    fun observeWeather(context: Context, viewModel: WeatherViewModel) {
        try {
            if (viewModel.isServiceEnabled()) {
                weatherObserver?.let { viewModel.uiState.removeObserver(it) }
                weatherObserver = Observer { updateWeather(viewModel,context, it) }
                viewModel.uiState.observeForever(weatherObserver!!)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Replaces both observers together on each call. Bound method references route mode values and
     * visibility flags to the handlers above.
     */
    fun observeModeAndVisibility(viewModel: WeatherViewModel) {
        try {
            if (viewModel.isServiceEnabled()) {
                modeObserver?.let { viewModel.iconModeData.removeObserver(it) }
                visibilityObserver?.let { viewModel.serviceActiveData.removeObserver(it) }
                modeObserver = Observer(::applyModeVisibility)
                visibilityObserver = Observer(::onVisibilityChanged)
                viewModel.iconModeData.observeForever(modeObserver!!)
                viewModel.serviceActiveData.observeForever(visibilityObserver!!)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Follows the same replace-then-register pattern for the loading stream.
     */
    fun observeActions(viewModel: WeatherViewModel) {
        try {
            if (viewModel.isServiceEnabled()) {
                actionObserver?.let { viewModel.loadingData.removeObserver(it) }
                actionObserver = Observer(::handleAction)
                viewModel.loadingData.observeForever(actionObserver!!)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Unlike the other registrations, this one is not gated on isServiceEnabled. The captured
     * context is used for string lookups in updateStyle.
     */
    fun observeStyle(context: Context, viewModel: WeatherViewModel) {
        try {
            styleObserver?.let { viewModel.standByState.removeObserver(it) }
            styleObserver = Observer {
                        data ->
                    updateStyle(context,data)
                }
            viewModel.standByState.observeForever(styleObserver!!)
        } catch (e: Exception) {
        }
    }

    /**
     * resetUi runs before registration, and observeForever delivers any current value at once. The
     * first updateWeather therefore sees the post-reset state with forceRefresh true.
     */
    fun startObserving(context: Context, viewModel: WeatherViewModel) {
        if (!observing && viewModel.isServiceEnabled()) {
            observing = true
            forceRefresh = true
            viewModel.resetUi()
            observeWeather(context,viewModel)
            observeModeAndVisibility(viewModel)
            observeActions(viewModel)
        }
    }

    /**
     * Only the exact string "digital" selects digital standby, and any other string counts as
     * analog. A repeat of the current mode does nothing. The flags switch before observeStyle, so
     * the value delivered on registration is drawn into the new view set, and re-registering keeps
     * a single style observer.
     */
    fun onStandByChanged(
        context: Context,
        mode: String,
        viewModel: WeatherViewModel
    ) {
        when (mode) {
            "digital" -> {
                if (!digitalStandby) {
                    analogStandby = false
                    digitalStandby = true
                    observeStyle(context,viewModel)
                }
            }
            else -> {
                if (!analogStandby) {
                    digitalStandby = false
                    analogStandby = true
                   observeStyle(context,viewModel)
                }
            }
        }
    }
}
