/*
 * Shows font names as cards, each drawn in its own typeface loaded through FontLoader, and
 * highlights the one matching the font read from IslandSettings. A tap on a row's text or card
 * reports the name and index to the listener, stores it as the selected font and rebinds every
 * row. That rebind lets bindFont paint the highlight on the new choice and clear it from the old
 * one.
 */
package app.adapters

import app.notch2.FontLoader
import app.recorder.IslandSettings
import viewbinding.FontItemBinding
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenviex.R

class FontListAdapter(
    private val context: Context,
    private val fontList: Array<String>,
    val isDarkMode: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val prefs = IslandSettings(context)
    /**
     * Starts from the stored font. Later taps change only this in-memory copy, which bindFont
     * compares against fontList entries by exact string equality.
     */
    private var selectedFont = prefs.getFont()
    var listener: FontSelectListener? = null

    fun bindFont(holder: FontViewHolder, position: Int) {
        holder.setIsRecyclable(true)
        holder.bind(position)
        // The selected row gets blue text and a 2-pixel blue card stroke, with the shade chosen by
        // isDarkMode. Other rows get white or black text and a zero-width stroke.
        if (selectedFont
            == fontList[position]) {
            holder.binding.tvText.setTextColor(
                context.getColor(
                    if (isDarkMode) R.color.light_blue else R.color.dark_blue
                )
            )
            holder.binding.cvItem.strokeColor = (context.getColor(
                if (isDarkMode) R.color.light_blue else R.color.dark_blue
            ))
            holder.binding.cvItem.strokeWidth = (2)
        } else {
            holder.binding.tvText.setTextColor(
                context.getColor(
                    if (isDarkMode) R.color.white else R.color.black
                )
            )
            holder.binding.cvItem.strokeWidth = (0)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FontViewHolder {
        val binding: FontItemBinding = FontItemBinding.inflate(
            LayoutInflater.from(this.context), parent, false
        )
        return FontViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        bindFont(holder as FontViewHolder, position)
    }

    override fun getItemCount(): Int {
        return fontList.size
    }

    fun interface FontSelectListener {

        fun onFontSelected(it: String, i: Int)
    }

    inner class FontViewHolder(val binding: FontItemBinding) :
        RecyclerView.ViewHolder(binding.rootView) {
        fun bind(position: Int) {
            binding.tvText.typeface =
                FontLoader.loadTypeface(context, fontList[position])
            // The text and the card handle taps the same way, so a tap anywhere on the row selects
            // it. notifyDataSetChanged is used because the previously highlighted row is not
            // tracked by position.
            binding.tvText.setOnClickListener { v: View? ->
                listener?.onFontSelected(fontList[position], position)
                selectedFont = fontList[position]
                notifyDataSetChanged()
            }
            binding.cvItem.setOnClickListener { v: View? ->
                listener?.onFontSelected(fontList[position], position)
                selectedFont = fontList[position]
                notifyDataSetChanged()
            }
        }
    }
}
