/*
 * Shows user reviews two per row, using a fixed list given at construction. Row n shows reviews 2n
 * and 2n+1. The row count is half the list size rounded up. When the list has no review 2n+1,
 * every view of the row's second slot is hidden.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.modelpremium.UserReview

/**
 * reviews is fixed for the adapter's life; no method replaces it or notifies changes.
 */
class UserReviewAdapter(
    private val context: Context,
    private val reviews: List<UserReview>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class UserReviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name1: TextView = itemView.findViewById(R.id.user_name1)
        val name2: TextView = itemView.findViewById(R.id.user_name2)
        val country1: TextView = itemView.findViewById(R.id.user_Country1)
        val country2: TextView = itemView.findViewById(R.id.user_Country2)
        val comment1: TextView = itemView.findViewById(R.id.comment_1)
        val comment2: TextView = itemView.findViewById(R.id.comment_2)

        val image1: ImageView = itemView.findViewById(R.id.img_user1)
        val image2: ImageView = itemView.findViewById(R.id.img_user2)
        val star1: ImageView = itemView.findViewById(R.id.img_star1)
        val star2: ImageView = itemView.findViewById(R.id.img_star2)
    }

    private fun bindMainItem(holder: UserReviewViewHolder, position: Int) {
        // Each row shows two reviews side by side
        val pos1 = position * 2
        val pos2 = pos1 + 1
        // INVISIBLE rather than GONE keeps the space the second slot takes in the layout.
        val second = if (pos2 < reviews.size) View.VISIBLE else View.INVISIBLE

        holder.name1.text = reviews[pos1].userName
        // getOrNull yields null text when there is no second review, while the first slot always
        // exists for a valid row.
        holder.name2.text = reviews.getOrNull(pos2)?.userName

        holder.country1.text = reviews[pos1].countryName
        holder.country2.text = reviews.getOrNull(pos2)?.countryName

        holder.comment1.text = reviews[pos1].comment
        holder.comment2.text = reviews.getOrNull(pos2)?.comment

        holder.image1.setImageResource(reviews[pos1].userImage)
        // 0 is passed when the second review is missing; the slot is hidden below anyway.
        holder.image2.setImageResource(reviews.getOrNull(pos2)?.userImage ?: 0)

        holder.star1.setImageResource(reviews[pos1].otherImage)
        holder.star2.setImageResource(reviews.getOrNull(pos2)?.otherImage ?: 0)

        // Visibility is set on every bind so a recycled row that last showed a lone review shows
        // its second slot again.
        holder.name2.visibility = second
        holder.country2.visibility = second
        holder.comment2.visibility = second
        holder.image2.visibility = second
        holder.star2.visibility = second
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserReviewViewHolder {
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.review_list, parent, false)
        return UserReviewViewHolder(view)
    }

    /**
     * An empty list gives (0 + 1) / 2 = 0 rows, so bind never runs.
     */
    override fun getItemCount(): Int {
        // Round up so a trailing odd review gets its own row; with 5 reviews 3 rows show and review
        // 4 is displayed alone.
        return (reviews.size + 1) / 2
    }

    /**
     * position is a row index, doubled in bindMainItem to reach the reviews.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as UserReviewViewHolder
        bindMainItem(holder1, position)
    }
}
