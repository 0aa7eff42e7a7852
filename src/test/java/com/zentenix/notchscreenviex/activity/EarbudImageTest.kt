package com.zentenix.notchscreenviex.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.notch2.BluetoothHelper
import bluetooth.BluetoothType
import bluetooth.ImageCategory
import com.yalantis.ucrop.view.GestureCropImageView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The earbud image screen, opened as the Bluetooth screen opens it (the earbuds row's add cell,
 * its upload dialog, the photo picker's answer): the crop is saved where the Bluetooth island
 * reads the earbuds picture from.
 */
@RunWith(RobolectricTestRunner::class)
class EarbudImageTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        freshSettings()
    }

    /** The picture's position must not outlive the test in the shared preference store (the island reads it). */
    @After
    fun forgetPrefs() = NotchPreferences.setPrefs(null)

    /** Adds [picked] to the earbuds row on the Bluetooth screen and opens the crop screen it starts. */
    private fun openCropScreen(picked: Uri, bluetooth: BluetoothActivity = Robolectric.buildActivity(BluetoothActivity::class.java).setup().get()): AdjustBluetoothImgActivity {
        pump()
        val row = bluetooth.findViewById<RecyclerView>(R.id.earbudsRecyclerView)
        val addCell = row.findViewHolderForAdapterPosition(row.adapter!!.itemCount - 1)!!.itemView
        addCell.findViewById<View>(R.id.addBluetoothImg).performClick()
        pump()
        val dialog = ShadowDialog.getLatestDialog()
        textOn(dialog.window!!.decorView, app.getString(R.string.custom_bluetooth_image_for, app.getString(R.string.bluetooth_device_earbuds)))
        assertShowApart(dialog.findViewById(R.id.txtUploadLater), dialog.findViewById(R.id.txtUploadimg))
        dialog.findViewById<View>(R.id.txtUploadimg).performClick()
        val picker = shadowOf(bluetooth).nextStartedActivityForResult.intent
        shadowOf(bluetooth).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
        val screen = Robolectric.buildActivity(AdjustBluetoothImgActivity::class.java,
            shadowOf(bluetooth).nextStartedActivity).setup().get()
        pump()
        return screen
    }

    private fun earbudsPicture() =
        BluetoothHelper.getCategoryImages(app, ImageCategory.EARBUDS)
            .getOrNull(NotchPreferences.getIntPref(app, BluetoothType.EARBUDS.prefKey))?.file

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the row decodes the saved picture with ImageDecoder
    fun aCroppedEarbudImageIsSavedWhereTheIslandReadsIt() {
        // The row's picture shows ticked in its tap area, beside the Add cell and above the next kind's row.
        val controller = Robolectric.buildActivity(BluetoothActivity::class.java).setup()
        val bluetooth = controller.get()
        pump()
        val row = bluetooth.findViewById<RecyclerView>(R.id.earbudsRecyclerView)
        fun cell(i: Int, part: Int) = row.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(part)
        assertShowApart(cell(0, R.id.bluetoothIconLayout), cell(1, R.id.addBluetoothImg), bluetooth.findViewById(R.id.neckbandsRecyclerView))
        assertShows(cell(0, R.id.tickImgView))

        val file = File(app.cacheDir, "buds.png")
        file.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val screen = openCropScreen(Uri.fromFile(file), bluetooth)
        assertShowApart(*listOf(R.id.backButton, R.id.btnZoomOut, R.id.btnZoomIn, R.id.txtUploadnewImg, R.id.txtAddImg)
            .map { screen.findViewById<View>(it) }.toTypedArray())

        // Upload new, with another picture: it takes the first one's place in the crop square, and zoom acts on it.
        val upright = File(app.cacheDir, "upright.png")
        upright.outputStream().use { Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen.contentResolver).setCursor(Uri.fromFile(upright), object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(column: Int) = upright.name
            override fun close() {}
        })
        screen.findViewById<View>(R.id.txtUploadnewImg).performClick()
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(upright)))
        pump()
        val container = screen.findViewById<ViewGroup>(R.id.fragment_container)
        assertEquals("one crop picture", 1, container.childCount)
        val crop = (container.getChildAt(0) as ViewGroup).getChildAt(0) as GestureCropImageView
        assertEquals(200 to 300, (crop.drawable as BitmapDrawable).bitmap.let { it.width to it.height })
        val scale = crop.currentScale
        screen.findViewById<View>(R.id.btnZoomIn).performClick()
        assertTrue("zoomed in", crop.currentScale > scale)
        screen.findViewById<View>(R.id.txtAddImg).performClick()
        until { screen.isFinishing }

        // Back on the Bluetooth screen the picture shows after the icon, ticked, with its Custom tag and remove cross.
        controller.pause().resume()
        pump()
        assertShows(textOn(cell(1, R.id.customLayout), "Custom"))
        assertShows(cell(1, R.id.removeImgView))
        assertShows(cell(1, R.id.tickImgView))

        // The earbuds row's built-in icon is 0 and the added picture 1: the one the island now shows.
        val saved = earbudsPicture()!!
        assertTrue("the background-free copy", saved.name.endsWith("_nobg.png"))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(saved.path, bounds)
        assertEquals("square crop", bounds.outWidth, bounds.outHeight)
    }

    @Test
    fun anImageThatCannotBeReadIsRefusedAndNothingIsSaved() {
        // The picked file is gone by the time the crop screen reads it.
        val screen = openCropScreen(Uri.fromFile(File(app.cacheDir, "deleted.png")))
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.only_image_allowed), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.showLoaderLayout).visibility)
        assertEquals("the island keeps its built-in icon", null, earbudsPicture())
    }
}
