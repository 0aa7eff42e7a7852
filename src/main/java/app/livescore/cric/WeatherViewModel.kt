package app.livescore.cric

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.geo.weather.LocationRepository
import app.geo.weather.WeatherRepository
import app.notch2.WeatherIslandManager
import app.weather.WeatherMapper
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.weatherpkgs.apiService.WeatherResponse
import com.zentenix.notchscreenview.utils.AppSettings
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

/**
 * Weather of the island: fetches the forecast for the auto-detected or the manual location, and
 * publishes the card model, the stand-by model, the loading state and whether the island is active.
 */
class WeatherViewModel(
    private val weatherRepository: WeatherRepository,
    private val locationRepository: LocationRepository
) : ViewModel() {

    /** What changed since the views were last drawn. */
    enum class RefreshType { UPDATE, TIME, Temperature }

    /** SHOW: the detail (retry) layout; ANIMATE: the loading bar; HIDE: neither. */
    enum class LoadingState { SHOW, ANIMATE, HIDE }

    /** Everything the weather card draws; the hourly lists hold 24 entries from the current hour. */
    data class WeatherUiModel(
        @DrawableRes val weatherIcon: Int = 0,
        @StringRes val weatherType: Int = 0,
        val location: String = "",
        val feelsLike: String = "",
        val temperature: String = "",
        val bigBackground: String = "",
        val smallBackground: String = "",
        @DrawableRes val background: Int = 0,
        val hoursTime: List<String> = emptyList(),
        val hoursTemperature: List<String> = emptyList(),
        val hoursFeelsLike: List<String> = emptyList(),
        val hoursIcon: List<Int> = emptyList()
    )

    data class WeatherStandByModel(
        @DrawableRes val iconId: Int,
        val temperature: String,
        @StringRes val descriptionId: Int,
        val location: String
    )

    private val uiModel = MutableLiveData(WeatherUiModel())
    val uiState: LiveData<WeatherUiModel> = uiModel

    private val loading = MutableLiveData(LoadingState.HIDE)
    val loadingData: LiveData<LoadingState> = loading

    private val serviceActive = MutableLiveData(false)
    val serviceActiveData: LiveData<Boolean> = serviceActive

    /** 0 icon only, 1 icon and temperature, 2 temperature only. */
    private val iconMode = MutableLiveData(1)
    val iconModeData: LiveData<Int> = iconMode

    private val standBy = MutableLiveData<WeatherStandByModel>()
    val standByState: LiveData<WeatherStandByModel> = standBy

    var refreshType = RefreshType.UPDATE
        private set

    /** The model the views show now; compared with the next one so only changed views are redrawn. */
    var lastUiModel = WeatherUiModel()
        private set

    /** The big card plays a lottie background (rather than a static drawable). */
    var isWeatherActive = false

    private var appContext: Context? = null
    private var lastResponse: WeatherResponse? = null
    private var lastPlace: String = ""
    private var loadedAt = 0L

    fun isDataLoaded(): Boolean = loadedAt > 0L && lastResponse != null

    /** The weather island is switched on and has weather to show. */
    fun isServiceEnabled(): Boolean = serviceActive.value == true

    fun isServiceReady(requireData: Boolean): Boolean = isServiceEnabled() && (!requireData || isDataLoaded())

    /** The weather card is ready to be shown on the island. */
    fun isPromptShown(): Boolean = isServiceReady(true)

    fun updateLoading(show: Boolean) {
        loading.postValue(if (show) LoadingState.ANIMATE else LoadingState.HIDE)
    }

    /** The views were redrawn from the current model. */
    fun syncUiState() {
        lastUiModel = uiModel.value ?: lastUiModel
    }

    /** Forgets what was drawn, so the next model redraws every view. */
    fun resetUi() {
        lastUiModel = WeatherUiModel()
        refreshType = RefreshType.UPDATE
    }

    /**
     * Fetches the forecast and the place name, then publishes the models. onResult gets false when
     * no location is known or the fetch fails; the detail layout is then shown.
     */
    suspend fun loadWeather(context: Context, onResult: (Boolean) -> Unit) {
        val ctx = context.applicationContext ?: context
        appContext = ctx
        val coordinates = resolveCoordinates(ctx)
        if (coordinates == null) {
            loading.postValue(LoadingState.SHOW)
            onResult(false)
            return
        }
        updateLoading(true)
        val success = try {
            val (lat, lon) = coordinates
            val response = weatherRepository.fetchWeather(lat, lon)
            lastPlace = resolvePlace(ctx, lat, lon)
            lastResponse = response
            loadedAt = System.currentTimeMillis()
            WeatherIslandManager.lastUpdateTime = loadedAt
            refreshType = RefreshType.UPDATE
            publish(ctx)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        loading.postValue(if (success) LoadingState.HIDE else LoadingState.SHOW)
        onResult(success)
    }

    /** Redraws the hourly times and the current hour from the last forecast, without fetching. */
    suspend fun showWidgetNow() {
        WeatherIslandManager.lastRefreshElapsed = SystemClock.elapsedRealtime()
        val ctx = appContext ?: return
        if (!isDataLoaded()) return
        refreshType = RefreshType.TIME
        publish(ctx)
    }

    /** Forgets the stored coordinates and the loaded weather; the island goes inactive. */
    fun clearLocationSettings(context: Context?) {
        NotchPreferences.setWeatherLatitude(context, "")
        NotchPreferences.setCurrentWeatherLongitude(context, "")
        NotchPreferences.setWeatherManualLatitude(context, "")
        NotchPreferences.setWeatherManualLongitude(context, "")
        NotchPreferences.setWeatherManualLocation(context, "")
        NotchPreferences.setWeatherManualAddress(context, "")
        lastResponse = null
        loadedAt = 0L
        lastPlace = ""
        uiModel.postValue(WeatherUiModel())
        serviceActive.postValue(false)
    }

    private fun publish(context: Context) {
        val response = lastResponse ?: return
        val current = response.current ?: return
        val sunrise = hourOf(response.daily?.sunrise?.firstOrNull())
        val sunset = hourOf(response.daily?.sunset?.firstOrNull())
        val condition = WeatherMapper.toWeatherOutput(
            WeatherMapper.WeatherSnapshot(
                current.weatherCode, hourOf(current.time), current.isDay == 1, current.windSpeed,
                current.precipitation, current.temperature, sunrise, sunset
            )
        )
        val fahrenheit = NotchPreferences.getWeatherTemperatureFormat(context) == 1
        val temperature = formatTemperature(current.temperature, fahrenheit)

        val hourly = response.hourly
        val times = ArrayList<String>()
        val temperatures = ArrayList<String>()
        val feelsLike = ArrayList<String>()
        val icons = ArrayList<Int>()
        if (hourly != null && hourly.time.isNotEmpty()) {
            // The hourly list starts at midnight; the card starts at the current hour.
            val currentHour = current.time.take(13)
            val start = hourly.time.indexOfFirst { it.take(13) >= currentHour }.coerceAtLeast(0)
            val twelveHour = NotchPreferences.getWeatherTime12or24Format(context) == 0
            val end = minOf(start + 24, hourly.time.size)
            for (i in start until end) {
                times.add(formatHour(hourly.time[i], twelveHour))
                temperatures.add(formatTemperature(hourly.temperature.getOrElse(i) { 0.0 }, fahrenheit))
                feelsLike.add(formatTemperature(hourly.apparentTemperature.getOrElse(i) { 0.0 }, fahrenheit))
                icons.add(
                    WeatherMapper.toWeatherOutput(
                        WeatherMapper.WeatherSnapshot(
                            hourly.weatherCode.getOrElse(i) { 0 }, hourOf(hourly.time[i]),
                            hourly.isDay.getOrElse(i) { 1 } == 1, hourly.windSpeed.getOrElse(i) { 0.0 },
                            hourly.precipitation.getOrElse(i) { 0.0 }, hourly.temperature.getOrElse(i) { 0.0 },
                            sunrise, sunset
                        )
                    ).icon
                )
            }
        }

        uiModel.postValue(
            WeatherUiModel(
                weatherIcon = condition.icon,
                weatherType = condition.description,
                location = lastPlace,
                feelsLike = formatTemperature(current.apparentTemperature, fahrenheit),
                temperature = temperature,
                bigBackground = condition.lottieAnimation.getOrElse(0) { "" },
                smallBackground = condition.lottieAnimation.getOrElse(1) { "" },
                background = condition.background,
                hoursTime = times,
                hoursTemperature = temperatures,
                hoursFeelsLike = feelsLike,
                hoursIcon = icons
            )
        )
        standBy.postValue(WeatherStandByModel(condition.icon, temperature, condition.description, lastPlace))
        iconMode.postValue(NotchPreferences.getWeatherSmallAppearance(context))
        serviceActive.postValue(NotchPreferences.isWeatherInNotch(context))
    }

    /**
     * Manual coordinates unless auto-detect is on; auto-detect uses the stored coordinates, or the
     * last known device location (stored for next time) when none are stored yet.
     */
    private fun resolveCoordinates(context: Context): Pair<Double, Double>? {
        if (!NotchPreferences.isWeatherAutoDetect(context)) {
            val lat = AppSettings.getWeatherManualLatitude(context, "").toDoubleOrNull()
            val lon = NotchPreferences.getWeatherManualLongitude(context, "").toDoubleOrNull()
            return if (lat != null && lon != null) lat to lon else null
        }
        val lat = NotchPreferences.getCurrentWeatherLatitude(context, "").toDoubleOrNull()
        val lon = NotchPreferences.getCurrentWeatherLongitude(context, "").toDoubleOrNull()
        if (lat != null && lon != null) return lat to lon
        val location = lastKnownLocation(context) ?: return null
        NotchPreferences.setWeatherLatitude(context, location.latitude.toString())
        NotchPreferences.setCurrentWeatherLongitude(context, location.longitude.toString())
        return location.latitude to location.longitude
    }

    private fun lastKnownLocation(context: Context): Location? {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    /** The manual place name, or the reverse-geocoded one; empty when the lookup fails. */
    private suspend fun resolvePlace(context: Context, lat: Double, lon: Double): String {
        if (!NotchPreferences.isWeatherAutoDetect(context)) {
            val manual = NotchPreferences.getWeatherManualLocation(context, "")
            if (manual.isNotEmpty()) return manual
        }
        return try {
            locationRepository.reverseGeocode(lat, lon).placeName() ?: ""
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ""
        }
    }

    /** "2024-05-01T06:45" gives "06", the zero-padded hour WeatherMapper compares. */
    private fun hourOf(time: String?): String = time?.substringAfter('T', "")?.take(2) ?: ""

    private fun formatTemperature(celsius: Double, fahrenheit: Boolean): String {
        val value = if (fahrenheit) celsius * 9 / 5 + 32 else celsius
        return "${value.roundToInt()}°"
    }

    private fun formatHour(time: String, twelveHour: Boolean): String {
        return try {
            val parsed = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).parse(time) ?: return time
            SimpleDateFormat(if (twelveHour) "h a" else "HH:mm", Locale.getDefault()).format(parsed)
        } catch (e: Exception) {
            time
        }
    }
}
