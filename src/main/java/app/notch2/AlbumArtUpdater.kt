package app.notch2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Updates album-art related UI and performs background-effects.
 */
internal suspend fun updateAlbumArt(
    context: Context,
    art: Bitmap?,
    hasArt: Boolean,
    notificationIcon: Drawable?
) {
    // Every load below targets a view, so the loads are meant to run on the main thread; only
    // preference reads, blurring and palette work move to IO.
    val glide = Glide.with(context)

    val session = MediaArtUpdater.musicSession
    val metadataArt = session?.artwork

    val iconView = NotchLayoutHolder.notchSideIcon
    val iconDrawable = iconView?.drawable
    val iconBitmap = (iconDrawable as? BitmapDrawable)?.bitmap

    // If there is no metadata artwork yet, show the provided art or the notification icon
    if (metadataArt == null) {
        NotchLayoutHolder.notchSideIcon?.let { iv ->
            glide.load(art ?: notificationIcon)
                .override(200, 200)
                .error(R.drawable.i_music_default_icon)
                .into(iv)
        }

        MyAccesibilityService.holder.albumArtView()?.let { iv ->
            glide.load(art ?: notificationIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(
                iv
            )
        }

        MyAccesibilityService.holder.albumArtCircleView()?.let { iv ->
            glide.load(art ?: notificationIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(
                iv
            )
        }
    }

    // If the side icon has no bitmap yet, populate fallback icons
    if (iconBitmap == null) {
        NotchLayoutHolder.notchSideIcon?.let { iv ->
            glide.load(art ?: notificationIcon)
                .override(200, 200)
                .error(R.drawable.i_music_default_icon)
                .into(iv)
        }

        MyAccesibilityService.holder.albumArtView()?.let { iv ->
            glide.load(art ?: notificationIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(
                iv
            )
        }

        MyAccesibilityService.holder.albumArtCircleView()?.let { iv ->
            glide.load(art ?: notificationIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(
                iv
            )
        }
    }

    // Update background blur from the current side icon bitmap and the metadata artwork
    val applied = MediaArtUpdater.blurInBackground(iconBitmap, metadataArt)

    // If that did not apply, fall back to the provided art or the notification icon.
    if (!applied) {
        NotchLayoutHolder.notchSideIcon?.let { view ->
            glide.load(art ?: notificationIcon)
                .override(200, 200)
                .error(R.drawable.i_music_default_icon)
                .into(view)
        }

        MyAccesibilityService.holder.albumArtView()?.let { view ->
            glide.load(art ?: notificationIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(
                view
            )
        }

        MyAccesibilityService.holder.albumArtCircleView()?.let { view ->
            glide.load(art ?: notificationIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(
                view
            )
        }
    }

    // If the preference is off, hide the left notification icon.
    val enabled = withContext(Dispatchers.IO) { NotchPreferences.isAlbumAsMusicBg(context) }
    if (!enabled) {
        NotchLayoutHolder.notifLeftIcon?.visibility = View.GONE
    } else if (art == null) {
        // Without art, hide the left icon.
        NotchLayoutHolder.notifLeftIcon?.visibility = View.GONE
    } else {
        // Build the bitmap off the main thread.
        val blurred = withContext(Dispatchers.IO) { MediaArtUpdater.blurBitmap(context, art) }

        if (blurred != null && NotchLayoutHolder.notifLeftIcon != null) {
            // With the blur applied and no art flag, the left icon keeps its current image and
            // visibility.
            if (!applied || hasArt) {
                NotchLayoutHolder.notifLeftIcon?.let { view -> Glide.with(context).load(blurred).into(view) }
                NotchLayoutHolder.notifLeftIcon?.visibility = View.VISIBLE
            }
        } else {
            NotchLayoutHolder.notifLeftIcon?.visibility = View.GONE
        }
    }

    // Derive a tint from the art's palette and apply it to both animations.
    // Fall back to the light blue resource color when there is no art.
    val tintColor: Int? = withContext(Dispatchers.IO) {
        art?.let { bmp ->
            val palette = Palette.from(bmp).generate()
            // The black default marks a palette with no usable color; a second call with white
            // then yields white in that case instead of black.
            val c = palette.getDominantColor(Color.BLACK)
            if (c != Color.BLACK) c else palette.getDominantColor(Color.WHITE)
        }
    }

    // Used when art is null; a palette on real art always yields a color.
    val baseColor = tintColor ?: ContextCompat.getColor(context, R.color.lightblue)

    // Each call adds a value callback for every layer ("**") that returns the new tint, so the
    // last color set is the one drawn.
    try {
        MyAccesibilityService.holder.tintAnimationView()?.let { iv ->
            iv.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                { _: LottieFrameInfo<ColorFilter> ->
                    PorterDuffColorFilter(
                        baseColor,
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            )
        }

        NotchLayoutHolder.callRunAnimation?.let { view ->
            view.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                { _: LottieFrameInfo<ColorFilter> ->
                    PorterDuffColorFilter(
                        baseColor,
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            )
        }
    } catch (ignore: Exception) {
        // failures while applying the tint are ignored
    }
}
