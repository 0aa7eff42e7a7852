/*
 * Feeds an image slider that seems endless: getItemCount reports Int.MAX_VALUE, and each bound
 * position is mapped back into the drawable resource list by modulo, so the images repeat in
 * order.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenviex.R

class ImageSliderAdapter(
    private var context: Context,
    private var images: List<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class ImageSliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.imageView)
    }

    fun bindMainItem(holder: ImageSliderViewHolder, position: Int) {
        // Wraps around so the slider repeats the images endlessly
        val realPosition = position % images.size
        // With 3 images, position 7 gives 7 % 3 = 1, the second image; an empty images list makes
        // this modulo divide by zero.
        holder.image.setImageResource(images[realPosition])
    }


    // Inflates the slider item layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.images_list, parent, false)
        return ImageSliderViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Int.MAX_VALUE positions let the slider scroll almost without end while only images.size
        // distinct pictures exist.
        return Int.MAX_VALUE
    }

    // Binds the image resource for this position
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1=holder as ImageSliderViewHolder
        bindMainItem(holder1,position)

    }
}
