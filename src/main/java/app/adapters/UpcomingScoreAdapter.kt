/*
 * Lists upcoming cricket fixtures with team logos and names, a start date and time, match
 * information and a watchlist toggle button. submitList swaps the list, and bind sets every view
 * of a recycled row so no values from its previous fixture remain. A click on the watchlist button
 * passes the fixture's current isMatchSkipped state and id to model.setReminder. The result from
 * its callback is written back into that fixture and the button is restyled. Button colours depend
 * on whether the saved theme is dark.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.livescore.cric.LiveScoreViewModel
import app.notch2.LiveScoreController
import app.recorder.StringResolver
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.LiveScoreCricDataModels
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.utils.SharedPrefer
import androidx.core.graphics.ColorUtils

/**
 * model is handed to each view holder so its watchlist button can call setReminder.
 */
class UpcomingScoreAdapter(
    private val context: Context,
    val model: LiveScoreViewModel,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Starts empty, so the list shows no rows until submitList is called.
     */
    private var fixtures : List<LiveScoreCricDataModels.UpcomingFixtures> = emptyList()


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FixtureViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.cric_fixture_layout, parent, false)
        return FixtureViewHolder(view,context,model)

    }


    /**
     * Views are looked up once when the row is inflated and reused on every bind.
     */
    inner class FixtureViewHolder(itemView: View,val context: Context,val model: LiveScoreViewModel) : RecyclerView.ViewHolder(itemView) {
        val homeLogo = itemView.findViewById<ImageView>(R.id.homeTeamImg)
        val awayLogo = itemView.findViewById<ImageView>(R.id.awayTeamImg)
        val awayTeamName = itemView.findViewById<MyLanguageTextView>(R.id.awayTeamName)
        val homeTeamName = itemView.findViewById<MyLanguageTextView>(R.id.homeTeamName)
        val awayStats = itemView.findViewById<MyLanguageTextView>(R.id.awayTeamStats)
        val homeStats = itemView.findViewById<MyLanguageTextView>(R.id.homeTeamStats)
        val matchCondition = itemView.findViewById<MyLanguageTextView>(R.id.matchCondition)
        val matchTime = itemView.findViewById<MyLanguageTextView>(R.id.matchTime)
        val matchInformation = itemView.findViewById<MyLanguageTextView>(R.id.matchInformation)
        val justADot= itemView.findViewById<LinearLayout>(R.id.justADot)
        val watchlistButton= itemView.findViewById<LinearLayout>(R.id.liveScoreClickBack)
        val watchlistText= itemView.findViewById<TextView>(R.id.liveScoreClickType)
        fun bind(data: LiveScoreCricDataModels.UpcomingFixtures) {
            // The whole bind runs inside one try; any exception ends in the catch below.
            try {
                Glide.with(context).load(data.fixture.awayTeam.image).into(awayLogo)
                awayTeamName.text = data.fixture.awayTeam.name
                // Both teams show the same not-started status, since these fixtures have not
                // begun.
                awayStats.text = StringResolver.WeatherTextFormatter.resolve(context, R.string.not_started)

                Glide.with(context).load(data.fixture.homeTeam.image).into(homeLogo)
                homeTeamName.text = data.fixture.homeTeam.name
                homeStats.text = StringResolver.WeatherTextFormatter.resolve(context, R.string.not_started)
                // An empty start time skips the split; matchTime is cleared and the dot hidden so
                // nothing from the last binding of this recycled row remains.
                if (data.startTime!=""){
                    // The formatted date is split on the middle-dot separator: for a result of the
                    // form A·B, A goes to matchCondition and B to matchTime; with no separator,
                    // get(1) throws and the catch runs.
                    val reformatedTime = LiveScoreController.formatIsoDate(data.startTime)
                    matchCondition.text =  reformatedTime.split("\u00b7", ignoreCase = false, limit = 0).get(0)
                    matchTime.text =  reformatedTime.split("\u00b7", ignoreCase = false, limit = 0).get(1)
                    justADot.visibility=View.VISIBLE
                }else{
                    matchCondition.text =""
                    matchTime.text =""
                    justADot.visibility=View.GONE
                }
                // Font padding is turned off on both time labels for each bound row.
                matchCondition.includeFontPadding=false
                matchTime.includeFontPadding=false
                matchInformation.text = data.fixture.information

                // Dark theme uses light blue, any other theme dark blue, for both the button tint
                // and the text.
                val newColor = if(SharedPrefer.isCurrentThemeDark(context)) R.color.light_blue else R.color.dark_blue
                // isMatchSkipped true means not on the watchlist: solid tint with white add text;
                // false gives the same colour at alpha 13 of 255 as a faint tint, with coloured
                // remove text.
                if (data.isMatchSkipped) {
                    watchlistButton.backgroundTintList=
                        ColorStateList.valueOf(context.getColor(newColor))
                    watchlistText.text =StringResolver.WeatherTextFormatter.resolve(context, R.string.add_to_watchlist)
                    watchlistText.setTextColor(context.getColor(R.color.white))
                }
                else {
                    watchlistButton.backgroundTintList =
                        ColorStateList.valueOf(ColorUtils.setAlphaComponent(context.getColor(newColor), 13))
                    watchlistText.text = StringResolver.WeatherTextFormatter.resolve(
                            context,
                            R.string.remove_from_watchlist
                    )
                    watchlistText.setTextColor(context.getColor(newColor))
                }
                // The listener is set on each bind, so it acts on the fixture currently shown in
                // this row.
                watchlistButton.setOnClickListener {
                    // The callback value becomes the fixture's new state, and the fixture object
                    // itself is changed, so a later rebind from the same list shows it; the
                    // styling below copies the bind branches, so both places must change together.
                    model.setReminder(context,data.isMatchSkipped,data.fixture.id,){
                        data.isMatchSkipped=it
                        if (data.isMatchSkipped) {

                            watchlistButton.backgroundTintList=
                                ColorStateList.valueOf(context.getColor(newColor))
                            watchlistText.text =StringResolver.WeatherTextFormatter.resolve(context, R.string.add_to_watchlist)
                            watchlistText.setTextColor(context.getColor(R.color.white))
                        }
                        else {
                            watchlistButton.backgroundTintList =
                                ColorStateList.valueOf(
                                    ColorUtils.setAlphaComponent(context.getColor(newColor), 13)
                                )
                            watchlistText.text = StringResolver.WeatherTextFormatter.resolve(
                                    context,
                                    R.string.remove_from_watchlist
                            )
                            watchlistText.setTextColor(context.getColor(newColor))
                        }
                    }
                }
            }catch (e:Exception){
                // On any bind failure only the button's listener is cleared, so a click cannot act
                // on the previous fixture; other views may keep values set before the failure.
                watchlistButton.setOnClickListener(null)
            }
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list : List<LiveScoreCricDataModels.UpcomingFixtures>){
        // The list is stored as given, and all rows are redrawn.
        fixtures=list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return fixtures.size
    }

    /**
     * position indexes fixtures directly, one fixture per row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FixtureViewHolder).bind(fixtures.get(position))
    }
}
