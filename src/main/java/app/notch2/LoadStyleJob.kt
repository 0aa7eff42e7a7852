/*
 * Fills the caller's Ref holders with notch style values and returns nothing, so the caller must
 * read each element after the call. The background and text colors come from
 * IslandPrefs.loadStyleColors, and the tint, accent and alpha variants are derived from them. The
 * border flags, expanded border color and style number are read from AppPreferences using the
 * service context.
 */
package app.notch2

import android.content.res.ColorStateList
import android.graphics.Color
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import androidx.core.graphics.ColorUtils
import kotlin.jvm.internal.Ref

suspend fun LoadStyleJob(
    isEnabled: Boolean,
    hexColor: String,
    backColor: Ref.IntRef,
    textColor: Ref.IntRef,
    tint: Ref.ObjectRef<ColorStateList?>,
    accent: Ref.IntRef,
    lightTint: Ref.IntRef,
    darkTint: Ref.IntRef,
    borderTint: Ref.IntRef,
    bigBorder: Ref.BooleanRef,
    expandedColor: Ref.ObjectRef<String?>,
    border: Ref.BooleanRef,
    style: Ref.IntRef
) {

    val colors =
        IslandPrefs.loadStyleColors(isEnabled, hexColor)

    backColor.element = colors.first
    textColor.element = colors.second

    tint.element =
        ColorStateList.valueOf(
            textColor.element
        )

    // Only the exact pair of black background and white text switches the accent to a fixed color;
    // any other pair reuses the text color.
    accent.element =
        if (
            backColor.element == Color.BLACK &&
            textColor.element == Color.WHITE
        )
            Color.parseColor("#79A8FF")
        else
            textColor.element

    // Alpha 38 and 63 of 255 are roughly 15% and 25% opacity. borderTint is built from accent, so
    // it must be computed after accent.
    lightTint.element =
        ColorUtils.setAlphaComponent(textColor.element, 38)

    darkTint.element =
        ColorUtils.setAlphaComponent(textColor.element, 63)

    borderTint.element =
        ColorUtils.setAlphaComponent(accent.element, 38)

    bigBorder.element =
        AppPreferences.getBoolean(
            MyAccesibilityService.serviceState.context,
            "isBigNotchBorderEnabled",
            false
        )

    expandedColor.element =
        AppPreferences.getString(
            MyAccesibilityService.serviceState.context,
            "notchExpandedBorderColorKey",
            "#FFFF00FF"
        )

    border.element =
        AppPreferences.getBoolean(
            MyAccesibilityService.serviceState.context,
            "isNotchBorderEnabled",
            false
        )

    style.element =
        AppPreferences.getInt(
            MyAccesibilityService.serviceState.context,
            "keyNotchStyle",
            1
        )

}
