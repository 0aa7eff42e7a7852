package app.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zentenix.notchscreenviex.R

object ConnectionDialog {

    private var dialog: Dialog? = null

    fun showDialog(context: Context) {
        // nếu đang hiển thị thì đóng lại
        try {
            // An older dialog is closed before it is replaced, so at most one stays referenced
            // here.
            dialog?.takeIf { it.isShowing }?.dismiss()
        } catch (_: Exception) { }

        try {
            dialog = Dialog(context)

            // Không title, full width
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.dialog_connection_inside)
            dialog?.setCancelable(true)
            dialog?.setOnDismissListener { d -> if (dialog === d) dialog = null }

            // Thiết lập lay-out: full ngang, wrap nội dung
            dialog?.window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes = attributes.apply { gravity = Gravity.CENTER }
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // The window background is transparent, so the layout draws its own shape over
                // this 0.82 dim.
                setDimAmount(0.82f) // mức làm mờ vừa phải
            }

            dialog?.findViewById<TextView?>(R.id.btnOkDialog)?.setOnClickListener {
                dismissDialog(it)
            }

            // The dialog is built for any Context but shown only for a live Activity; otherwise it
            // stays built but hidden.
            if (context is Activity && !context.isFinishing) {
                dialog?.show()
            }

        } catch (_: Exception) {
            // nếu có bất kỳ lỗi nào, bỏ qua để không crash app
        }
    }

    /**
     * The view argument is unused; any tap closes the one stored dialog.
     */
    fun dismissDialog(view: View) {
        dialog?.dismiss()
        dialog = null
    }
}
