/*
 * Lists languages with a flag and a name, highlighting the row whose langCode equals selectedCode.
 * Tapping a row updates selectedCode, rebinds every row through notifyDataSetChanged and passes
 * the tapped position to the listener. Selection is tracked only by code, so if no entry matches
 * selectedCode, no row is highlighted.
 */
package app.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenviex.R

class LanguageAdapter(
    var context: Context,
    var languages: ArrayList<LanguageModel>,
    val darkTheme: Boolean,
    private val listener: LanguageSelectListener?,
    private var selectedCode: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedLanguage = ArrayList<LanguageModel>()

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flagImage: ImageView = itemView.findViewById(R.id.imglan)
        val nameText: TextView = itemView.findViewById(R.id.txtNameLan)
        val checkIcon: ImageView = itemView.findViewById(R.id.imgCurrent)
        val divider: View = itemView.findViewById(R.id.viewBottom)
    }

    interface LanguageSelectListener {
        fun onLanguageSelected(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        // The inflation uses the parent's context, while colors are read from the constructor's
        // context.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_language, parent, false)
        return LanguageViewHolder(view)
    }

    override fun getItemCount() = languages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as LanguageViewHolder
        vh.nameText.text = languages[position].lanName
        vh.flagImage.setImageResource(languages[position].lanImg)

        // The selected row gets a green check and full-contrast text based on darkTheme. Every
        // other row dims both the icon and the text with the _35 colors.
        if (languages[position].langCode == selectedCode) {
            vh.checkIcon.imageTintList = ColorStateList.valueOf(
                context.getColor(R.color.green)
            )
            vh.nameText.setTextColor(
                context.resources.getColor(
                    if (darkTheme) R.color.white else R.color.black
                )
            )
        } else {
            vh.checkIcon.imageTintList = ColorStateList.valueOf(
                context.getColor(if (darkTheme) R.color.white_35 else R.color.black_35)
            )
            vh.nameText.setTextColor(
                context.resources.getColor(
                    if (darkTheme) R.color.white_35 else R.color.black_35
                )
            )
        }

        // The last row has no divider below it.
        try {
            // itemCount equals languages.size. VISIBLE is set explicitly because a recycled holder
            // may still carry GONE from the last row.
            if (position == itemCount - 1) vh.divider.visibility = View.GONE
            else vh.divider.visibility = View.VISIBLE
        } catch (_: Exception) {
            vh.divider.visibility = View.VISIBLE
        }

        // selectedCode changes before the listener runs, so the highlight moves even if the
        // listener does nothing. The listener gets the position, not the code.
        vh.itemView.setOnClickListener {
            val newLanguage = languages[position].langCode
            selectedCode = newLanguage
            notifyDataSetChanged()
            listener?.onLanguageSelected(position)
        }
    }
}
