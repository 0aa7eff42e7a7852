/*
 * Lists cricket fixtures, one row per LiveFixtures. setFixtures swaps in a new list and redraws
 * every row. Each row loads both team logos through Glide and fills in names, stats, overs,
 * information and summary text. It also draws a toggle whose look depends on whether the match is
 * already shown in the notch. Tapping the toggle hands the fixture id to the view model, and its
 * callback can switch the row to the active look through showLiveState.
 */
package app.adapters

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
import app.recorder.StringResolver

import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.LiveScoreCricDataModels.LiveFixtures
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.utils.SharedPrefer

import androidx.core.graphics.ColorUtils

class LiveScoreAdapter(
    private val context: Context,
    private val presenter: LiveScoreViewModel
) : RecyclerView.Adapter<LiveScoreAdapter.CricFixtureViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setFixtures is called.
     */
    private var fixtures: List<LiveFixtures> = emptyList()

    /**
     * Keeps the caller's list as given and redraws every row without item animations. Any change
     * to the list must go through this method again before the view sees it.
     */
    fun setFixtures(list: List<LiveFixtures>) {
        fixtures = list
        notifyDataSetChanged()
    }

    /**
     * Receives context and view model through its constructor. Inside the holder these properties
     * shadow the adapter's own fields of the same name.
     */
    inner class CricFixtureViewHolder(
        itemView: View,
        private val context: Context,
        private val model: LiveScoreViewModel
    ) : RecyclerView.ViewHolder(itemView) {
        val homeLogo: ImageView = itemView.findViewById(R.id.homeTeamImg)
        val awayLogo: ImageView = itemView.findViewById(R.id.awayTeamImg)
        val awayName: MyLanguageTextView = itemView.findViewById(R.id.awayTeamName)
        val homeName: MyLanguageTextView = itemView.findViewById(R.id.homeTeamName)
        val awayStats: MyLanguageTextView = itemView.findViewById(R.id.awayTeamStats)
        val homeStats: MyLanguageTextView = itemView.findViewById(R.id.homeTeamStats)
        val awayOvers: MyLanguageTextView = itemView.findViewById(R.id.awayTeamOvers)
        val homeOvers: MyLanguageTextView = itemView.findViewById(R.id.homeTeamOvers)
        val matchInformation: MyLanguageTextView = itemView.findViewById(R.id.matchInformation)
        val liveTick: ImageView = itemView.findViewById(R.id.liveScoreTick)
        val matchCondition: MyLanguageTextView = itemView.findViewById(R.id.matchCondition)
        val clickBackground: LinearLayout = itemView.findViewById(R.id.liveScoreClickBack)
        val clickType: TextView = itemView.findViewById(R.id.liveScoreClickType)

        fun bindFixture(data: LiveFixtures, i: Int) {
            Glide.with(context)
                .load(data.fixture.awayTeam.image)
                .into(awayLogo)
            Glide.with(context)
                .load(data.fixture.homeTeam.image)
                .into(homeLogo)
            awayName.setText(data.fixture.awayTeam.name)
            homeName.setText(data.fixture.homeTeam.name)
            awayStats.setText(data.getAwayStatsText(context))
            homeStats.setText(data.getHomeStatsText(context))
            awayOvers.setText(data.getAwayOversText(context))
            homeOvers.setText(data.getHomeOversText(context))
            matchInformation.setText(data.fixture.information)
            // The accent depends on the theme: light blue on a dark theme, dark blue on a light
            // one. The same value tints the toggle, colors its text and is passed to showLiveState
            // on click.
            val color = context.getColor(
                if (SharedPrefer.isCurrentThemeDark(context))
                    R.color.light_blue
                else
                    R.color.dark_blue
            )
            // Both branches set tick visibility, tint, text color and label. A recycled holder
            // must not keep the other state from an earlier fixture.
            if (data.isMatchInNotch) {
                liveTick.setVisibility(View.VISIBLE)
                clickBackground.setBackgroundTintList(ColorStateList.valueOf(color))
                clickType.setTextColor(context.getColor(R.color.white))
                clickType.setText(
                    StringResolver.instance.resolve(
                        context,
                        R.string.active_now
                    )
                )
            } else {
                liveTick.setVisibility(View.GONE)
                // Alpha 13 of 255 is about 5% opacity, so an inactive toggle shows only a faint
                // wash of the accent color behind accent-colored text.
                clickBackground.setBackgroundTintList(
                    ColorStateList.valueOf(
                        ColorUtils.setAlphaComponent(
                            color,
                            13
                        )
                    )
                )
                clickType.setTextColor(color)
                clickType.setText(
                    StringResolver.instance.resolve(
                        context,
                        R.string.show_in_notch
                    )
                )
            }
            matchCondition.setText(data.getSummaryText(context))
            // A fresh listener replaces the old one on each bind, so a tap always refers to the
            // fixture now shown. The callback reuses the accent color computed for this bind.
            clickBackground.setOnClickListener(View.OnClickListener { view: View? ->
                model.selectFixture(
                    data.fixture.id,
                    context,
                    { isActive: Boolean ->
                        this@CricFixtureViewHolder.showLiveState(
                            color,
                            isActive
                        )
                    })
            })
        }

        /**
         * Only switches the row to the active look. A false result leaves the row as it was, and a
         * later bind redraws it from isMatchInNotch.
         */
        fun showLiveState(i: Int, z: Boolean) {
            if (z) {
                liveTick.setVisibility(View.VISIBLE)
                clickBackground.setBackgroundTintList(ColorStateList.valueOf(i))
                clickType.setTextColor(context.getColor(R.color.white))
                clickType.setText(
                    StringResolver.instance.resolve(
                        context,
                        R.string.active_now
                    )
                )
            }
        }
    }

    /**
     * The row is inflated against the parent without attaching, because RecyclerView attaches it
     * itself. The adapter's context and view model are passed to every holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CricFixtureViewHolder {
        return CricFixtureViewHolder(
            LayoutInflater.from(context).inflate(R.layout.cric_fixture_layout, viewGroup, false),
            context,
            presenter
        )
    }

    /**
     * All drawing happens in the holder; the adapter only picks the fixture at this position.
     */
    override fun onBindViewHolder(cricFixtureViewHolder: CricFixtureViewHolder, i: Int) {
        cricFixtureViewHolder.bindFixture(fixtures[i], i)
    }

    override fun getItemCount(): Int {
        return fixtures.size
    }
}
