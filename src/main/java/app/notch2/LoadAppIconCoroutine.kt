/*
 * Picks an image for the notch's side icon from the current media session and redraws the art
 * views when it differs from the bitmap already shown. The image is the session's artwork, then
 * fetched artwork, then the player app's icon. Unless skipNextDelay is set, it also puts a blurred
 * copy in notifLeftIcon when the album-as-background preference is on. The lookup runs on the
 * caller's dispatcher, view access on Main, the comparison and blur on Default, and the preference
 * read on IO.
 */
package app.notch2

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadAppIconCoroutine(skipNextDelay: Boolean) {
    // Without an application context the function returns before touching any view.
    val ctx = MyAccesibilityService.appContext() ?: return
    try {
        val packageName = MediaArtUpdater.musicSession?.getPackageNameOrEmpty()
        val appIcon = packageName?.let {
            try {
                // A package that cannot be resolved leaves appIcon null instead of aborting the
                // whole update.
                ctx.packageManager?.getApplicationIcon(it)
            } catch (e: Exception) {
                null
            }
        }

        val icon: Bitmap? = MediaArtUpdater.musicSession?.artwork
            ?: MediaArtUpdater.musicSession?.fetchArtwork()
            ?: appIcon?.toBitmap()

        withContext(Dispatchers.Main) {
            val drawable = NotchLayoutHolder.notchSideIcon?.drawable
            // Only a BitmapDrawable yields a bitmap here; any other drawable counts as no old
            // image.
            val oldBitmap = (drawable as? BitmapDrawable)?.bitmap

            val newBitmap = icon

            if (newBitmap == null) {
                // When the session has no image at all, the app icon drawable is passed on in its
                // place.
                MediaArtUpdater.updateArtViews(ctx, appIcon, skipNextDelay)
            }
            if (oldBitmap == null && newBitmap != null) {
                MediaArtUpdater.updateArtViews(ctx, newBitmap, skipNextDelay)
            }

            // The comparison runs off the main thread, and its result also decides the blur step
            // below.
            val sameImage = withContext(Dispatchers.Default) {
                BitmapSimilarity(oldBitmap, newBitmap, 10, 25).run()
            }
            if (!sameImage) {
                MediaArtUpdater.updateArtViews(ctx, newBitmap, skipNextDelay)
            }

            if(skipNextDelay) return@withContext

            val imageExist = withContext(Dispatchers.IO) {
                NotchPreferences.isAlbumAsMusicBg(ctx)
            }

            // With the preference off or no image, the blurred background is hidden.
            if (!imageExist || icon == null) {
                NotchLayoutHolder.notifLeftIcon?.visibility = View.GONE
                return@withContext
            }

            val artNew = withContext(Dispatchers.Default) {
                MediaArtUpdater.blurBitmap(ctx, icon)
            }
            if(!sameImage) {
                NotchLayoutHolder.notifLeftIcon?.apply {
                    visibility = View.VISIBLE
                    Glide.with(ctx).load(artNew).into(this)
                }
            }
        }

    } catch (e: CancellationException) {
        // Rethrowing lets cancellation reach the caller's scope instead of being logged as a
        // failure.
        throw e
    } catch (e: Exception) {
        Log.w("NotchIcon", "Loading the notch icon failed", e)
    }
}
