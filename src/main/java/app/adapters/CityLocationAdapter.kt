/*
 * Shows city search results as tappable rows and tracks one selection in two places: the
 * isSelected flag on each CityLocation and the row index in selectedPosition. When the adapter is
 * created, and after clearSelection, the list holds only the stored default city. submitLocations
 * replaces that list with search results and, when the adapter is not selectable, marks the
 * results whose coordinates match the stored city. A tap runs selectLocation, which unmarks the
 * old index, marks the tapped item in place, redraws both rows and passes the item to onItemClick.
 * The shared updating flag makes DiffUtil treat every item as new while a results list is
 * submitted.
 */
package app.adapters

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.livescore.cric.PermissionHelper
import com.zentenix.notchscreenviex.Models.CityLocation
import com.zentenix.notchscreenviex.R
import viewbinding.WeatherSearchCityItemBinding

class CityLocationAdapter(
    private val activity: Activity,
    private val selectable: Boolean,
    private val darkTheme: Boolean,
    private val onItemClick: (CityLocation?) -> Unit
) : ListAdapter<CityLocation, CityLocationAdapter.LocationViewHolder>(diffCallback) {

    /**
     * Index of the marked row, or -1 for none; selectLocation only unmarks it when it lies inside
     * 0 until itemCount.
     */
    private var selectedPosition = -1
    init {
        submitList(storedCity())
    }

    // With no city stored the default city has no name and lies at 0,0: the list starts empty.
    private fun storedCity() = listOf(PermissionHelper.getDefaultCity()).filter { it.location.isNotEmpty() }

    companion object {
        // While a new result list is being submitted, items are never treated as equal
        private var updating = false

       /**
        * One diff rule is shared by every instance. Items match on latitude, longitude and
        * isSelected, so changing the selection flag makes DiffUtil see a different item rather
        * than changed content.
        */
       val diffCallback =  object : DiffUtil.ItemCallback<CityLocation>() {
            override fun areItemsTheSame(oldItem: CityLocation, newItem: CityLocation): Boolean {

                return !updating &&
                        oldItem.latitude == newItem.latitude &&
                        oldItem.longitude == newItem.longitude &&
                        oldItem.isSelected == newItem.isSelected
            }

            override fun areContentsTheSame(oldItem: CityLocation, newItem: CityLocation): Boolean {
                // Uses CityLocation's data-class equality, so a change in any field counts as
                // changed content.
                return oldItem == newItem && !updating
            }
        }
    }

    /**
     * Goes back to the single stored-city list and clears updating, so later diffs can match items
     * again.
     */
    fun clearSelection() {
        selectedPosition = -1
        submitList(storedCity())
        updating = false
    }
    fun clearLocations() {

        // Leaves updating and selectedPosition as they were.
        submitList(listOf())
    }

    inner class LocationViewHolder(val binding: WeatherSearchCityItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(location: CityLocation) {
            binding.apply {
                // Display name and address
                displayName.text = location.location
                address.text = location.address

                // Format coordinates with N/S and E/W indicators
                val lat = buildString {
                    // Signs become hemisphere letters: latitude -33.5 shows as 33.5 S and
                    // longitude 151.2 as 151.2 E; zero counts as N or E.
                    append(if (location.latitude < 0) "${-location.latitude} S" else "${location.latitude} N")
                    append(", ")
                    append(if (location.longitude < 0) "${-location.longitude} W" else "${location.longitude} E")
                }
                coordinates.text = lat

                // Handle selection state
                if (location.isSelected) {
                    displayName.setTextColor(Color.parseColor("#3478F6"))
                    selectedIcon.visibility= View.VISIBLE
                } else {
                    displayName.setTextColor(activity.getColor(if(darkTheme) R.color.white else R.color.black))
                    selectedIcon.visibility= View.GONE
                }

                // Handle click
                cityLocation.setOnClickListener {
                    // The position is read when the click happens, not captured at bind, so it
                    // matches where the row sits after the list has changed.
                    selectLocation(location, this@LocationViewHolder.bindingAdapterPosition)

                }

                // Handle divider

                divider.visibility = if (bindingAdapterPosition ==itemCount -1) View.GONE else View.VISIBLE


            }
        }
    }

    fun selectLocation(location: CityLocation,position: Int) {
        updating = false
        if (selectedPosition>-1 && selectedPosition < itemCount) {

            // The old item is changed in place and then rebound, so its row loses the highlight.
            getItem(selectedPosition)?.isSelected = false
            notifyItemChanged(selectedPosition)

        }
        // The tapped item is marked before notifyItemChanged, so the rebind draws it highlighted.
        location.isSelected = true
        notifyItemChanged(position)
        selectedPosition = position
        onItemClick.invoke(location)

    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        return LocationViewHolder(
            WeatherSearchCityItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    fun submitLocations(list: List<CityLocation>) {
        // Set before submitList so that no old and new items count as the same in this diff; it
        // stays true until selectLocation or clearSelection resets it.
        updating = true
        var first = true
        val selectedCity = PermissionHelper.getDefaultCity()

        submitList(
            list.mapIndexed { i, city ->
                if (city.latitude == selectedCity.latitude && city.longitude == selectedCity.longitude && !selectable) {
                    // Only the first match is recorded, but every match gets a marked copy: with
                    // matches at 2 and 5, selectedPosition becomes 2 and both rows are
                    // highlighted.
                    if(first) selectedPosition = i
                    first = false
                    // copy() leaves the incoming item unmarked and gives the list its own marked
                    // object.
                    city.copy(isSelected = true)
                } else {
                    city
                }
            }.toMutableList()
        )
    }
}
