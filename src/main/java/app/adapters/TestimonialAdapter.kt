/*
 * Shows user testimonials with name, country and a thumbnail, in a vertical or horizontal row
 * layout picked once at construction. Each click reports the row's current adapter position
 * through the onItemClicked callback. submitList swaps the whole list and redraws every row.
 */
package app.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.modelpremium.UserTestimonial

/**
 * vertical chooses the row layout for every row; onItemClicked receives a position, not the
 * testimonial itself.
 */
class TestimonialAdapter(private val activity: Activity, private var items: List<UserTestimonial>, private val vertical: Boolean = false, private val onItemClicked: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override  fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val holder1=holder as TestimonialViewHolder
        bindMainItem(holder1,item)
        // The click handler is set again on each bind, so it always refers to this holder.
        holder.itemView.setOnClickListener {
            onItemClick(holder1, it)
        }
    }
    private fun onItemClick(holder1: TestimonialViewHolder, it: View) {

        // The position is read at click time, not captured at bind, so it reflects moves since
        // binding; NO_POSITION shows a toast instead of calling back.
        if (holder1.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                 onItemClicked.invoke(holder1.bindingAdapterPosition)

        }else{
             Toast.makeText(activity, "Something Went Wrong!", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindMainItem(
        holder1: TestimonialViewHolder,
        item: UserTestimonial
    ) {
        holder1.name.text =item.userName
        holder1.country.text =item.countryName

        // Glide is tied to the ImageView, shows a 20% thumbnail first and center-crops the result.
        Glide.with(holder1.image).load(item.thumbnailUrl).thumbnail(0.2f).centerCrop().into(holder1.image)
    }




    override  fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TestimonialViewHolder {
        // viewType is ignored; the single vertical flag decides the layout for all rows.
        val resId = if (vertical) {
            R.layout.item_user_testimonial_vertical
        } else {
            R.layout.item_user_testimonial_horizontal
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(resId, parent, false)
        return TestimonialViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    // Update list
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(newItems: List<UserTestimonial>) {
        // The given list is stored as is, not copied.
        items = newItems
        notifyDataSetChanged()
    }
    inner class TestimonialViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgUserTestimonial)
        val name: TextView = view.findViewById(R.id.user_name_testimonial)
        val country: TextView = view.findViewById(R.id.user_country_testimonial)
    }




}
