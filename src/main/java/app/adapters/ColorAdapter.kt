package app.adapters

import androidx.annotation.ColorInt

/**
 * The notch colour scheme handed to the quick-settings grid and the colour jobs: the accent
 * colour, the text colour, the tile backgrounds and the icon tints for enabled and disabled tiles,
 * and whether the scheme is the dark one.
 */
class ColorAdapter(
    @ColorInt val color: Int,
    @ColorInt private val text: Int,
    @ColorInt private val background: Int,
    @ColorInt private val active: Int,
    @ColorInt private val inactive: Int,
    private val dark: Boolean
) {
    /** The accent colour; the same value as [color] and [getAccentColor]. */
    @ColorInt
    fun primaryColor(): Int = color

    @ColorInt
    fun getAccentColor(): Int = color

    @ColorInt
    fun textColor(): Int = text

    /** Background of an enabled tile. */
    @ColorInt
    fun defaultColor(): Int = background

    /** Icon tint of an enabled tile. */
    @ColorInt
    fun activeColor(): Int = active

    /** Icon tint of a disabled tile. */
    @ColorInt
    fun inactiveColor(): Int = inactive

    fun isDark(): Boolean = dark
}
