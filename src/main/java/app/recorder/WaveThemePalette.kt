package app.recorder

import com.zentenix.notchscreenviex.R

/**
 * Wallpapers and colour palettes of the charging wave themes. The n-th swatch drawable shows the
 * n-th colour entry; an entry of one hex string is a plain colour, several form a gradient. The
 * indexes are what IslandSettings stores (setNwColor, setNtwTextColor) and AnimatorActivity saves
 * as fill and text colour.
 */
object WaveThemePalette {

    /** Wallpaper of each theme, theme type 1 first (same order as WaveThemeCreateActivity). */
    private val themes = listOf(
        R.drawable.bg_1, R.drawable.bg_6, R.drawable.bg_3, R.drawable.new_wal2,
        R.drawable.bg_5, R.drawable.new_wal1, R.drawable.bg_7, R.drawable.bg_8,
        R.drawable.bg_2, R.drawable.bg_4, R.drawable.owl, R.drawable.new_wal3
    )

    private val waveColors = listOf(
        listOf("#00E676"), listOf("#2979FF"), listOf("#FF1744"), listOf("#FFC400"),
        listOf("#D500F9"), listOf("#00E5FF"), listOf("#00C853", "#64DD17"),
        listOf("#2962FF", "#00B0FF"), listOf("#FF6D00", "#FFD600"), listOf("#AA00FF", "#F50057")
    )

    private val waveColorSwatches = listOf(
        R.drawable.wave_color_1, R.drawable.wave_color_2, R.drawable.wave_color_3,
        R.drawable.wave_color_4, R.drawable.wave_color_5, R.drawable.wave_color_6,
        R.drawable.wave_color_7, R.drawable.wave_color_8, R.drawable.wave_color_9,
        R.drawable.wave_color_10
    )

    private val textColors = listOf(
        listOf("#FFFFFF"), listOf("#000000"), listOf("#00E676"), listOf("#2979FF"),
        listOf("#FF1744"), listOf("#FFC400"), listOf("#D500F9"), listOf("#00E5FF"),
        listOf("#FF6D00"), listOf("#F50057")
    )

    private val textColorSwatches = listOf(
        R.drawable.text_color_1, R.drawable.text_color_2, R.drawable.text_color_3,
        R.drawable.text_color_4, R.drawable.text_color_5, R.drawable.text_color_6,
        R.drawable.text_color_7, R.drawable.text_color_8, R.drawable.text_color_9,
        R.drawable.text_color_10
    )

    fun getThemeList(): List<Int> = themes

    /** Wallpaper of [themeType] (1-based); an unknown type gives the owl theme. */
    fun getWallpaperRes(themeType: Int): Int = themes.getOrElse(themeType - 1) { R.drawable.owl }

    fun getWaveColors(): List<List<String>> = waveColors

    fun getWaveColorSwatches(): List<Int> = waveColorSwatches

    fun getTextColors(): List<List<String>> = textColors

    fun getTextColorSwatches(): List<Int> = textColorSwatches
}
