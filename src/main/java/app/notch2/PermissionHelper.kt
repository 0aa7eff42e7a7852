/*
 * Compares a digest of the app's first signing certificate against a list of expected values. When
 * a promo flag is on and the digest is not listed, it shows a bottom-anchored dialog that cannot
 * be cancelled; its two buttons open the store page or close the app. checkAndShow gets the value
 * from getSigningHash and calls showDialog, and the buttons route through onRateClicked to
 * openStore and through onExitClicked to exitApp. The dialog and its binding are kept in object
 * fields so the next showDialog call can dismiss a dialog that is still showing.
 */
package app.notch2

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import app.strings.StringTable
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import viewbinding.DialogLayoutBinding
import java.security.MessageDigest

object PermissionHelper {

    private var dialog: Dialog? = null
    private var dialogBinding: DialogLayoutBinding? = null

    val textOne: String = StringTable.lookup(-6776809693145088666L)
    val textTwo: String = StringTable.lookup(-6776809886418616986L)
    val textThree: String = StringTable.lookup(-6776810079692145306L)
    val textFour: String = StringTable.lookup(-6776810272965673626L)
    /**
     * These entries are compared by exact string equality against the Base64 text that
     * getSigningHash returns.
     */
    val excludedSignatures: List<String> = listOf(StringTable.lookup(-6776810466239201946L), StringTable.lookup(-6776810659512730266L), StringTable.lookup(-6776810852786258586L), StringTable.lookup(-6776811046059786906L))

    fun toHex(b: Byte): String =
        String.format(StringTable.lookup(-6776809620130644634L), b)

    fun onRateClicked(activity: Activity, view: View) {
        openStore(activity)
    }

    fun onExitClicked(activity: Activity, view: View) {
        exitApp(activity)
    }

    fun exitApp(activity: Activity) {
        try {
            // finishAffinity finishes this activity and the ones below it in the same task before
            // the process exits. Any failure here is swallowed by the catch.
            activity.finishAffinity()
            System.exit(0)
            throw RuntimeException(StringTable.lookup(-6776809336662803098L))
        } catch (_: Exception) {
        }
    }

    fun getSigningHash(context: Context): String? {
        // The result stays null when there are no signatures or any step throws, and checkAndShow
        // then shows nothing.
        var result: String? = null
        try {
            val pm: PackageManager = context.getPackageManager()
            val packageName = context.getPackageName()
            val signatures: Array<Signature?>?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                signatures = packageInfo.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            }
            if (signatures != null && signatures.isNotEmpty()) {
                val sigBytes = signatures[0]!!.toByteArray()
                val md = MessageDigest.getInstance(StringTable.lookup(-6776808761137185434L))
                val digest = md.digest(sigBytes)
                digest.joinToString(StringTable.lookup(-6776808795496923802L)) { b -> toHex(b) }
                // The returned value is the Base64 text of the digest without line wraps, which is
                // the form compared against excludedSignatures.
                result = Base64.encodeToString(md.digest(sigBytes), Base64.NO_WRAP)
            }
        } catch (_: Exception) {
        }
        return result
    }

    fun openStore(activity: Activity) {
        val packageName = activity.getPackageName()
        try {
            // The event is logged before the intent is started, so it is recorded even when
            // nothing can handle the intent.
            MyAppIsland.logAnalyticsEvent(activity, StringTable.lookup(-6776808804086858394L), StringTable.lookup(-6776808872806335130L))
            val marketUrl = StringTable.lookup(-6776808932935877274L) + packageName
            val intent = Intent(StringTable.lookup(-6776809134799340186L))
            intent.setData(Uri.parse(marketUrl))
            activity.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // When no activity handles the intent, a short toast is shown; any other failure is
            // dropped.
            Toast.makeText(activity, StringTable.lookup(-6776809250763457178L), Toast.LENGTH_SHORT).show()
        } catch (_: Exception) {
        }
    }

    fun showDialog(activity: Activity) {
        try {
            // Any previous dialog is dismissed first so that two copies never stack.
            if (dialog != null && dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        } catch (_: Exception) {
        }

        try {
            dialogBinding = DialogLayoutBinding.inflate(LayoutInflater.from(activity))
            dialog = Dialog(activity)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

            if (dialogBinding != null) {
                val root = dialogBinding!!.root
                if (root != null) {
                    dialog!!.setContentView(root)
                }
            }

            // The dialog cannot be cancelled, so back presses and outside taps leave it open and
            // only the two buttons act.
            dialog!!.setCancelable(false)

            val window = dialog!!.getWindow()
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            if (dialog!!.getWindow() != null) {
                dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            // The attributes object is edited here and written back through setAttributes below,
            // which is what applies the bottom gravity.
            val params = window?.getAttributes()
            params?.gravity = Gravity.BOTTOM

            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            if (window != null) {
                window.setDimAmount(0.82f)
            }

            if (window != null) {
                window.setAttributes(params)
            }

            dialogBinding!!.btnGotoPlayStore.setOnClickListener { view -> onRateClicked(activity, view) }
            dialogBinding!!.btnCloseApp.setOnClickListener { view -> onExitClicked(activity, view) }

            // A finishing activity never shows the dialog, but the fields still hold the new
            // dialog and binding.
            if (!activity.isFinishing()) {
                dialog!!.show()
            }
        } catch (_: Exception) {
        }
    }

    // Shows the dialog when the app's signing certificate hash is not one of the known ones.
    fun checkAndShow(activity: Activity) {
        val hash = getSigningHash(activity)
        // A null hash from a failed read never shows the dialog, and neither does an inactive
        // promo.
        if (hash != null && MyAppIsland.isPromoActive() && !excludedSignatures.contains(hash)) {
            showDialog(activity)
        }
    }
}
