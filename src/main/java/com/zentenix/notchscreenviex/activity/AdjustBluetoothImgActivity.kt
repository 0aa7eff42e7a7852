/*
 * Lets the user crop an image to a square, transform and store it, then saves a position value in
 * preferences and leaves. An image URI from the intent, or one chosen with the photo picker, goes
 * to startCrop, which hosts a UCrop fragment and uses a one-shot fragment lifecycle callback to
 * reach its GestureCropImageView for the zoom buttons. The confirm button asks the fragment to
 * crop; onCropFinish routes the result to handleCropResult, which loads and processes the bitmap
 * on the IO dispatcher before removeBackgroundAndSave transforms and rewrites the saved file. The
 * imageConfirmed flag keeps the loader shown from confirmation until the save ends, and each
 * failure path and back press clears it.
 */
package com.zentenix.notchscreenviex.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import app.notch2.BluetoothHelper
import app.notch2.QuickToggleHelper

import app.recorder.StringResolver

import com.zentenix.notchscreenview.activity.LoadUriCoroutine
import com.zentenix.notchscreenview.activity.ProcessBitmapCoroutine
import com.zentenix.notchscreenview.activity.SaveBitmapCoroutine
import com.zentenix.notchscreenview.activity.TransformBitmapCoroutine

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences

import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.view.GestureCropImageView

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements UCropFragmentCallback so the hosted crop fragment reports loading progress and its
 * final result back to this activity.
 */
class AdjustBluetoothImgActivity : BaseActivity(), UCropFragmentCallback {

    private val backButtonLayout by lazy { findViewById<LinearLayout>(R.id.backButton) }
    private val zoomInButton by lazy { findViewById<ImageView>(R.id.btnZoomIn) }
    private val zoomOutButton by lazy { findViewById<ImageView>(R.id.btnZoomOut) }
    private val addImgText by lazy { findViewById<TextView>(R.id.txtUploadnewImg) }
    private val uploadNewText by lazy { findViewById<TextView>(R.id.txtAddImg) }
    private val lottieLayout by lazy { findViewById<RelativeLayout>(R.id.showLottielayout) }
    private val loaderView by lazy { findViewById<View>(R.id.showLoaderLayout) }

    var cropImageView: GestureCropImageView? = null
    /**
     * Each zoom press moves the scale by (max - min) * 1000 / 15000, one fifteenth of the scale
     * range; with min 1 and max 4 that is a step of 0.2.
     */
    val zoomSensitivity = 15000.0f
    /**
     * Set when the user confirms; while true, loadingProgress(false) from the fragment leaves the
     * loader visible so it stays up through the coroutine save.
     */
    private var imageConfirmed = false
    var folderName: String? = null
    /**
     * Written to preferences under key after a successful save; taken from the intent with a
     * default of 5.
     */
    var position = 0
    var key: String? = null
    /**
     * Null until startCrop builds a fragment; the confirm button does nothing while it is null.
     */
    private var cropFragment: UCropFragment? = null

    /**
     * A null URI means the picker closed without a choice; otherwise the pick goes through the
     * extension check before cropping.
     */
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { validateAndCrop(it) } ?: Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show()
    }

    private val cropFileTag = "SampleCropImage"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adjust_bluetooth_img)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this, true)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets -> applyInsets(v, insets) }

        MainActivity.isRatingShown = true
        val imageUriStr = intent.getStringExtra("imageUri")
        folderName = intent.getStringExtra("folderName")
        key = intent.getStringExtra("key")
        val extension = intent.getStringExtra("extension")
        position = intent.getIntExtra("position", 5)
        MyAppIsland.logEvent(this, "AdjustBluetoothImgScreen", "Opened")
        val uri = imageUriStr?.let { Uri.parse(it) }
        // Cropping starts at once only when the intent carried an image URI; otherwise the screen
        // waits for the picker.
        if (uri != null) {
            startCrop(uri, extension)
        }

        backButtonLayout.setOnClickListener { onBackPressed() }
        zoomOutButton.setOnClickListener {
            MyAppIsland.logEvent(this, "AdjustBluetoothImgScreen", "ZoomOutClick")
            cropImageView?.let {
                // If max and min scale are equal, newScale equals currentScale, the check fails
                // and no zoom call is made.
                val newScale = it.currentScale + (it.maxScale - it.minScale) / zoomSensitivity * -1000.0f
                if (it.currentScale > newScale) it.zoomOutImage(newScale)
            }
        }

        zoomInButton.setOnClickListener {
            MyAppIsland.logEvent(this, "AdjustBluetoothImgScreen", "ZoomInClick")
            cropImageView?.let {
                val newScale = it.currentScale + (it.maxScale - it.minScale) / zoomSensitivity * 1000.0f
                // Zooming in mirrors the zoom-out step with a positive sign; the same equal-scale
                // case skips the call.
                if (it.currentScale < newScale) it.zoomInImage(newScale)
            }
        }

        addImgText.setOnClickListener {
            MyAppIsland.logEvent(this, "AdjustBluetoothImgScreen", "UploadNewClick")
            cropLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        uploadNewText.setOnClickListener {
            MyAppIsland.logEvent(this, "AdjustBluetoothImgScreen", "ConfirmAddImage")
            if (cropFragment == null) return@setOnClickListener
            // Set before cropAndSaveImage so the fragment's later loadingProgress(false) does not
            // hide the loader during saving.
            imageConfirmed = true
            setLoaderVisible(true)
            cropFragment?.cropAndSaveImage()
        }
    }

    override fun onCropFinish(result: UCropFragment.UCropResult?) {
        try {
            result?.let {
                // Result codes other than RESULT_OK and UCrop.RESULT_ERROR are ignored, and any
                // exception thrown while handling the result is swallowed.
                when (it.mResultCode) {
                    RESULT_OK -> handleCropResult(it.mResultData)
                    UCrop.RESULT_ERROR -> handleCancelResult(it.mResultData)
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun validateAndCrop(uri: Uri) {
        val name = BluetoothHelper.getDisplayName(this, uri)
        val extension = name?.substringAfterLast(".")
        // The check ignores case and reads only the text after the last dot of the display
        // name. A name with no extension is rejected, and so is a null name.
        if (!extension.equals("jpg", ignoreCase = true) && !extension.equals("png", ignoreCase = true) && !extension.equals("jpeg", ignoreCase = true)) {
            Toast.makeText(this, StringResolver.getLocalizedString(this, R.string.only_image_allowed), Toast.LENGTH_SHORT).show()
            return
        }
        // The extension keeps the case of the display name, and startCrop uses it only in the
        // temporary file name.
        startCrop(uri, extension)
    }

    fun handleCropResult(result: Intent) {
        try {
            UCrop.getOutput(result)?.let { uri ->
                CoroutineScope(Dispatchers.Main).launch {
                    val bitmap = withContext(Dispatchers.IO) { LoadUriCoroutine(this@AdjustBluetoothImgActivity, uri).run() }
                    if (bitmap != null) {
                        val savedFile = withContext(Dispatchers.IO) { ProcessBitmapCoroutine(this@AdjustBluetoothImgActivity, bitmap).run() }
                        // A null file means processing failed; the loader is hidden and the flag
                        // cleared so the user can confirm again.
                        savedFile?.let { removeBackgroundAndSave(it) }
                            ?: run {
                                imageConfirmed = false
                                setLoaderVisible(false)
                                Toast.makeText(this@AdjustBluetoothImgActivity, "Failed to save image", Toast.LENGTH_SHORT).show()
                            }
                    } else {
                        imageConfirmed = false
                        setLoaderVisible(false)
                        Toast.makeText(this@AdjustBluetoothImgActivity, "Failed to crop image", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Decodes at ARGB_8888 on the IO dispatcher; returns null when the stream cannot be opened or
     * decoding throws.
     */
    suspend fun loadBitmapFromUri(uri: Uri): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream, null, BitmapFactory.Options().apply {
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    })
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Writes a PNG named with the current millisecond time into CroppedImages under the app's
     * external files directory, creating it if needed, and returns null on any error. PNG is
     * lossless, so the quality value 100 does not change the output.
     */
    fun saveCroppedBitmap(bitmap: Bitmap): File? {
        return try {
            val dir = File(getExternalFilesDir(""), "CroppedImages")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "IMG_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            null
        }
    }

    fun removeBackgroundAndSave(saveFile: File) {
        lifecycleScope.launch {
            try {
                // Reads back the file that ProcessBitmapCoroutine wrote; a null bitmap means it
                // could not be decoded.
                val originalBitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(saveFile.absolutePath) }
                if (originalBitmap == null) {
                    imageConfirmed = false
                    setLoaderVisible(false)
                    Toast.makeText(this@AdjustBluetoothImgActivity, "Failed to read saved image", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val processedBitmap = withContext(Dispatchers.IO) {
                    TransformBitmapCoroutine(originalBitmap, this@AdjustBluetoothImgActivity).run()
                }
                // The transformed bitmap is written over the same file that was just read.
                withContext(Dispatchers.IO) { SaveBitmapCoroutine(this@AdjustBluetoothImgActivity, processedBitmap, saveFile).run() }
                Toast.makeText(this@AdjustBluetoothImgActivity, "Background removed and Image saved!", Toast.LENGTH_SHORT).show()
                // Falls back to a fixed key when the intent gave none, so the position is always
                // stored under some key.
                NotchPreferences.saveInt(this@AdjustBluetoothImgActivity, key ?: "key_ear_buds_position", position)
                // onBackPressed clears the flag, hides the loader, removes the crop fragment and
                // finishes the activity.
                onBackPressed()
            } catch (e: Exception) {
                imageConfirmed = false
                setLoaderVisible(false)
                Toast.makeText(this@AdjustBluetoothImgActivity, "Error: Image not Save $e", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Saves to a folder named by folderName, or a default folder, as originalName_nobg.png, then
     * empties and removes the CroppedImages folder; errors are swallowed.
     */
    fun saveNoBgImage(bitmap: Bitmap, originalName: String) {
        try {
            val baseDir = File(getExternalFilesDir(""), folderName ?: "earbudsBluetoothImage")
            if (!baseDir.exists()) baseDir.mkdirs()
            val outputFile = File(baseDir, "${originalName}_nobg.png")
            FileOutputStream(outputFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            deleteCroppedImages()
        } catch (_: Exception) {
        }
    }

    fun startCrop(uri: Uri, extension: String?) {
        try {
            // A null extension becomes jpg; the cropped output itself is JPEG at quality 90
            // whatever the extension.
            val ext = extension ?: "jpg"
            val destUri = Uri.fromFile(File(cacheDir, cropFileTag + ".+" + ext))
            // Locks the crop to 1:1 and caps the result at 2000 by 2000 pixels.
            val uCropOptions = UCrop.of(uri, destUri).withAspectRatio(1f, 1f)
                .withMaxResultSize(2000, 2000).withOptions(UCrop.Options().apply {
                    setCompressionFormat(Bitmap.CompressFormat.JPEG)
                    setCompressionQuality(90)
                    setHideBottomControls(true)
                    setFreeStyleCropEnabled(false)
                    setShowCropGrid(true)
                    setShowCropFrame(true)
                    setCropGridColumnCount(2)
                    setCropGridRowCount(2)
                    setCropGridColor(Color.WHITE)
                    setCropGridStrokeWidth(2)
                    setCropFrameColor(Color.WHITE)
                    setCropFrameStrokeWidth(4)
                    setRootViewBackgroundColor(Color.parseColor("#1AFFFFFF"))
                    setAspectRatioOptions(0, AspectRatio("1:1", 1f, 1f))
                })

            val cropIntent = uCropOptions.getIntent(this)
            // The fragment is built from the extras of the intent UCrop would otherwise launch, so
            // it carries the same source, destination and options.
            cropFragment = uCropOptions.getFragment(cropIntent.extras)

            cropFragment?.let {
                // The tag lets onBackPressed find the fragment; replace drops any earlier crop
                // fragment when a new image is picked.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, it, "UCropFragment")
                    .commitAllowingStateLoss()
            }

            // Registered without recursion and removed after the first UCropFragment view is
            // created, so each startCrop call captures the crop view once.
            supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                    if (f is UCropFragment) {
                        cropImageView = findCropImageViewFromFragment(f)
                        // Posted so it runs after the view is laid out, then fits the image inside
                        // the crop bounds with animation.
                        cropImageView?.post { cropImageView?.setImageToWrapCropBounds(true) }
                        supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                    }
                }
            }, false)

        } catch (_: Exception) {
        }
    }

    // UCropFragment does not expose its crop view, so it is read through reflection
    fun findCropImageViewFromFragment(fragment: UCropFragment): GestureCropImageView? {
        return try {
            // Reads a private field of the library fragment; if the lookup fails the error is
            // printed, null is returned and the zoom buttons do nothing.
            val field = UCropFragment::class.java.getDeclaredField("mGestureCropImageView")
            field.isAccessible = true
            field.get(fragment) as GestureCropImageView
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The fragment calls this when its work starts and ends; showing always wins, while hiding is
     * skipped once the user has confirmed.
     */
    override fun loadingProgress(showLoader: Boolean) {
        supportInvalidateOptionsMenu()
        if (showLoader) setLoaderVisible(true) else if (!imageConfirmed) setLoaderVisible(false)
    }

    fun setLoaderVisible(show: Boolean) {
        lottieLayout.visibility = if (show) View.VISIBLE else View.GONE
        loaderView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Clears the confirmation and hides the loader so another image can be chosen, then shows the
     * only-image message.
     */
    fun handleCancelResult(result: Intent) {
        try {
            imageConfirmed = false
            setLoaderVisible(false)
            Toast.makeText(this, StringResolver.getLocalizedString(this, R.string.only_image_allowed), Toast.LENGTH_SHORT).show()
        } catch (_: Exception) {
        }
    }

    fun deleteCroppedImages() {
        try {
            val dir = File(getExternalFilesDir(""), "CroppedImages")
            if (dir.exists() && dir.isDirectory) {
                // Files are deleted first because File.delete removes a directory only when it is
                // empty.
                dir.listFiles()?.forEach { it.delete() }
                dir.delete()
            }
        } catch (_: Exception) {
        }
    }



    override fun onBackPressed() {
        imageConfirmed = false
        setLoaderVisible(false)
        val fragment = supportFragmentManager.findFragmentByTag("UCropFragment")
        // While the crop fragment is present, back removes it and closes the activity rather than
        // going through the default back handling.
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pads the root view by the system bar insets for edge-to-edge display and returns the insets
     * unconsumed.
     */
    fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bar = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bar.left, bar.top, bar.right, bar.bottom)
        return insets
    }
}
