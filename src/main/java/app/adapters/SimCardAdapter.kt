/*
 * Lists the device's SIM subscriptions so the user can pick one. Each row shows a display name, or
 * a numbered fallback, and the phone number only when one is known. Text colors follow the isDark
 * flag, and the icon depends on the row position. Tapping a row logs an analytics event with the
 * row index and then hands that subscription to onSimSelected.
 */
package app.adapters

import android.content.Context
import android.telephony.SubscriptionInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland

class SimCardAdapter(
    private val context: Context,
    private val subscriptions: List<SubscriptionInfo>,
    private val isDark: Boolean,
    private val onSimSelected: (SubscriptionInfo) -> Unit
) : RecyclerView.Adapter<SimCardAdapter.SimViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SimViewHolder {
        return SimViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_sim,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(simViewHolder: SimViewHolder, i: Int) {
        val subscriptionInfo = subscriptions[i]
        // With no display name, the row is named by its 1-based position. For example, the second
        // row (i = 1) shows "SIM 2".
        var subscriptionName = subscriptionInfo.getDisplayName()
        if (subscriptionName == null) {
            subscriptionName = "SIM " + (i + 1)
        }
        simViewHolder.nameText.setText(subscriptionName)
        var number = subscriptionInfo.getNumber()
        // The number view is hidden when the number is null or blank, and shown again otherwise,
        // because a recycled row may have hidden it.
        if (number == null || number.isBlank()) {
            simViewHolder.numberText.setVisibility(View.GONE)
        } else {
            simViewHolder.numberText.setVisibility(View.VISIBLE)
            simViewHolder.numberText.setText(number)
        }
        // On a dark background, white is used for the name and white_50 for the number. On a light
        // one, black and black_50.
        simViewHolder.nameText.setTextColor(
            context.getColor(
                if (isDark) R.color.white else R.color.black
            )
        )
        simViewHolder.numberText.setTextColor(
            context.getColor(
                if (isDark) R.color.white_50 else R.color.black_50
            )
        )
        // Only the first row gets sim_1; all later rows, even a third one, get sim_2.
        simViewHolder.iconImage.setImageResource(if (i == 0) R.drawable.sim_1 else R.drawable.sim_2)
        // The event name carries the 0-based index, so tapping the first row logs
        // "ChooseSimCard_0". The log call runs before the callback.
        simViewHolder.itemView.setOnClickListener(View.OnClickListener { view: View? ->
            MyAppIsland.logEvent(context, "CallEndScreen", "ChooseSimCard_" + i)
            onSimSelected(subscriptionInfo)
        })
    }

    override fun getItemCount(): Int {
        // One row per subscription. The list is fixed when the adapter is built.
        return subscriptions.size
    }

    class SimViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.sim_name)
        val iconImage: ImageView = itemView.findViewById(R.id.sim_icon)
        val numberText: TextView = itemView.findViewById(R.id.sim_number)
    }
}
