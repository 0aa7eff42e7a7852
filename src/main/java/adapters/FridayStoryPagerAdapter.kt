package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenviex.Models.ModelFridayStory
import com.zentenix.notchscreenviex.R

/**
 * Pages of the "Friday sale" stories: each page shows a story's picture over its background
 * picture, the sale header (title, subtitle, text1) and the feature caption (title2, subtitle2).
 * Paging, timing and taps are handled by the hosting activity.
 */
class FridayStoryPagerAdapter(
    private val context: Context,
    private val stories: List<ModelFridayStory>
) : RecyclerView.Adapter<FridayStoryPagerAdapter.StoryViewHolder>() {

    class StoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView? = view.findViewById(R.id.story_image)
        val background: ImageView? = view.findViewById(R.id.story_background)
        val title: TextView? = view.findViewById(R.id.story_title)
        val subtitle: TextView? = view.findViewById(R.id.story_subtitle)
        val text1: TextView? = view.findViewById(R.id.story_text1)
        val title2: TextView? = view.findViewById(R.id.story_title2)
        val subtitle2: TextView? = view.findViewById(R.id.story_subtitle2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        // ViewPager2 needs every page to fill the pager, which the page layout's root does.
        val view = LayoutInflater.from(context).inflate(R.layout.item_story_page, parent, false)
        return StoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val story = stories[position]
        holder.image?.setImageResource(story.img)
        holder.background?.setImageResource(story.img2)
        holder.title?.text = story.title
        holder.subtitle?.text = story.subtitle
        holder.text1?.text = story.text1
        holder.title2?.text = story.title2
        holder.subtitle2?.text = story.subtitle2
    }

    override fun getItemCount(): Int = stories.size
}
