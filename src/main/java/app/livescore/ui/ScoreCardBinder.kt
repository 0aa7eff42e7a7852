package app.livescore.ui

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.lifecycle.Observer

import app.livescore.cric.LiveScoreViewModel
import app.notch2.LiveScoreController
import app.notch2.NotchLayoutHolder
import app.recorder.AppPreferences
import app.recorder.StringResolver

import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.LiveScoreCricDataModels.MainMatchScoreCard
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService

import androidx.core.graphics.ColorUtils

/**
 * Singleton binder that copies a MainMatchScoreCard into the notch views, redrawing only fields
 * whose new value differs from old once the first full render is done.
 */
object ScoreCardBinder {

    private var observer: Observer<MainMatchScoreCard>? = null
    // False until the first full render; afterwards only changed fields are redrawn
    private var updated = false

    /**
     * Does nothing once a full render has happened; call setUpdated(false) first to force a
     * re-attach and full redraw.
     */
    fun bind(viewModel: LiveScoreViewModel, context: Context) {
        if (updated) return
        attachObserver(viewModel, context)
    }

    /**
     * Passing false makes the next render redraw every field, not only the changed ones.
     */
    fun setUpdated(value: Boolean) {
        updated = value
    }

    /**
     * Exceptions are swallowed so teardown never fails.
     */
    fun detachObserver(viewModel: LiveScoreViewModel) {
        try {
            observer?.let { viewModel.score.removeObserver(it) }
            observer = null
        } catch (_: Exception) { }
    }

    /**
     * Any earlier observer is removed first, so at most one observer stays registered and each
     * emission renders once.
     */
    private fun attachObserver(viewModel: LiveScoreViewModel, context: Context) {
        try {
            observer?.let { viewModel.score.removeObserver(it) }
            val observer = Observer<MainMatchScoreCard> {
                render(context, it)
            }
            this.observer = observer
            // observeForever has no lifecycle owner, so the observer stays registered until
            // detachObserver removes it.
            viewModel.score.observeForever(observer)
            // Renders the current value right away instead of waiting for the next emission.
            viewModel.score.value?.let { observer.onChanged(it) }
        } catch (_: Exception) { }
    }

    private fun render(context : Context,it : MainMatchScoreCard)
    {
        // Batting side shows in the full text colour, the other side at alpha 127 (about half
        // opacity) of the same colour.
        if ((it.new.isTeamOneBatting != it.old.isTeamOneBatting) || !updated) {
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            val oneBatting = it.new.isTeamOneBatting
            NotchLayoutHolder.timerTextView?.setTextColor(if (oneBatting) p else c)
            NotchLayoutHolder.screenRecordingSubtitle?.setTextColor(if (oneBatting) p else c)
            NotchLayoutHolder.mainCallTitle?.setTextColor(if (oneBatting) p else c)
        }
        if ((it.new.isTeamTwoBatting != it.old.isTeamTwoBatting) || !updated) {
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            val twoBatting = it.new.isTeamTwoBatting
            NotchLayoutHolder.valueTextView?.setTextColor(if (twoBatting) p else c)
            NotchLayoutHolder.digitalTimeText?.setTextColor(if (twoBatting) p else c)
            NotchLayoutHolder?.recordingStatusText?.setTextColor(if (twoBatting) p else c)
        }
        if ((it.new.teamOneRuns != it.old.teamOneRuns) || !updated) {
            NotchLayoutHolder.mainCallDuration?.text = it.new.teamOneRuns
        }
        if ((it.new.teamOneScoreline != it.old.teamOneScoreline) || !updated) {
            NotchLayoutHolder.screenRecordingSubtitle?.text = formatWithSlash(it.new.teamOneScoreline,context)
        }
        if ((it.new.teamOneRate != it.old.teamOneRate) || !updated) {
            NotchLayoutHolder.timerTextView?.let { v ->
                LiveScoreController.setTextOrHide(v, it.new.teamOneRate)
            }
        }
        if ((it.new.teamOneOvers != it.old.teamOneOvers) || !updated) {
            NotchLayoutHolder.mainCallTitle?.text = formatWithParen(it.new.teamOneOvers,context)
        }
        if ((it.new.matchHeader != it.old.matchHeader) || !updated) {
            NotchLayoutHolder?.recordingHeader?.text = it.new.matchHeader
        }
        if ((it.new.teamTwoScoreline != it.old.teamTwoScoreline) || !updated) {
            NotchLayoutHolder?.digitalTimeText?.text = formatWithSlash(it.new.teamTwoScoreline,context)
        }
        if ((it.new.teamTwoRate != it.old.teamTwoRate) || !updated) {
            NotchLayoutHolder.valueTextView?.let { v ->
                LiveScoreController.setTextOrHide(v, it.new.teamTwoRate)
            }
        }
        if ((it.new.teamTwoOvers != it.old.teamTwoOvers) || !updated) {
            NotchLayoutHolder?.recordingStatusText?.text = formatWithParen(it.new.teamTwoOvers,context)
        }


        if ((it.new.isPrimaryVisible != it.old.isPrimaryVisible) || !updated) {
            if (it.new.isPrimaryVisible) {
                NotchLayoutHolder.primaryLinearLayout?.visibility = View.VISIBLE
            } else {
                NotchLayoutHolder.primaryLinearLayout?.visibility = View.GONE
            }
        }


        // Also redraws while the old card has a ball count of zero, so the panel choice is set
        // even when isSwapped has not changed.
        if (((it.new.isSwapped != it.old.isSwapped) || it.old.ballCount == 0) || !updated) {
            if (!it.new.isSwapped) {
                NotchLayoutHolder.actionPanel?.visibility = View.VISIBLE
                NotchLayoutHolder.rightPanel?.visibility = View.GONE
            } else {
                NotchLayoutHolder.actionPanel?.visibility = View.GONE
                NotchLayoutHolder.rightPanel?.visibility = View.VISIBLE
            }
        }

        if ((it.new.isBottomBarVisible != it.old.isBottomBarVisible) || !updated) {
            if (it.new.isBottomBarVisible) {
                NotchLayoutHolder.notchBottomBar?.visibility = View.VISIBLE
            } else {
                NotchLayoutHolder.notchBottomBar?.visibility = View.GONE
            }
        }

        if ((it.new.isPastQAVisible != it.old.isPastQAVisible) || !updated) {
            if (it.new.isPastQAVisible) {
                NotchLayoutHolder.llPastQAContainer?.visibility = View.VISIBLE
            } else {
                NotchLayoutHolder.llPastQAContainer?.visibility = View.GONE
            }
        }

        if ((it.new.isLive != it.old.isLive) || !updated) {
            if (it.new.isLive) {
                NotchLayoutHolder.liveScoreIndicator?.visibility = View.VISIBLE
            } else {
                NotchLayoutHolder.liveScoreIndicator?.visibility = View.GONE
            }
        }

        val isLive = it.new.isLive
        // Wickets are compared as a string, so only the exact text "0" counts as none.
        val shouldBlink = isLive && it.new.matchState.wickets != "0"
        if ((it.new.batterOne.name != it.old.batterOne.name) || !updated) {
            NotchLayoutHolder.weatherTitleText?.text = it.new.batterOne.name
        }
        if ((it.new.batterOne.score != it.old.batterOne.score) || !updated) {
            NotchLayoutHolder.notchTitleText2?.text = it.new.batterOne.score

        }
        if ((it.new.batterOne.highlighted != it.old.batterOne.highlighted) || !updated) {
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            if (it.new.batterOne.highlighted) {
                NotchLayoutHolder.weatherTitleText?.setTextColor(p)
                NotchLayoutHolder.notchTitleText2?.setTextColor(p)
            } else {
                NotchLayoutHolder.weatherTitleText?.setTextColor(c)
                NotchLayoutHolder.notchTitleText2?.setTextColor(c)
            }
        }
        val second = it.new.batterTwo
        // The second batter's name is written on every render, whatever the updated flag.
        NotchLayoutHolder.titleText?.text = second.name
        if ((second.score != it.old.batterTwo.score) || !updated) {
            NotchLayoutHolder.notchSubtitle?.text = second.score
        }
        if ((second.highlighted != it.old.batterTwo.highlighted) || !updated) {
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            if (second.highlighted) {
                NotchLayoutHolder.titleText?.setTextColor(p)
                NotchLayoutHolder.notchSubtitle?.setTextColor(p)
            } else {
                NotchLayoutHolder.titleText?.setTextColor(c)
                NotchLayoutHolder.notchSubtitle?.setTextColor(c)
            }
        }
        if (((it.new.extraInfo.headline != it.old.extraInfo.headline) || (it.new.extraInfo.headlineSuffix != it.old.extraInfo.headlineSuffix)) || !updated) {
            MyAccesibilityService.scoreHeadlineText?.text =
                it.new.extraInfo.headline + formatWithSlash(it.new.extraInfo.headlineSuffix,context)
        }
        if ((it.new.extraInfo.subline != it.old.extraInfo.subline) || !updated) {
            MyAccesibilityService.scoreSublineText?.text = it.new.extraInfo.subline
        }
        if ((it.new.bowler.name != it.old.bowler.name) || !updated) {
            NotchLayoutHolder.multiText?.text = it.new.bowler.name
        }
        if ((it.new.bowler.figures != it.old.bowler.figures) || !updated) {
            NotchLayoutHolder.titleText3?.text = it.new.bowler.figures
        }
        if ((it.new.bowler.economy != it.old.bowler.economy) || !updated) {
            NotchLayoutHolder.notchTitleView?.text = it.new.bowler.economy
        }
        if ((it.new.teamOneLogo != it.old.teamOneLogo) || !updated) {
            val view = NotchLayoutHolder.topRightIcon
            if (view != null) {
                Glide.with(context)
                    .load(it.new.teamOneLogo)
                    .into(view)
            }
        }
        if ((it.new.teamTwoLogo != it.old.teamTwoLogo) || !updated) {
            val view = NotchLayoutHolder.topLeftIcon
            val context2 = context
            if (view != null) {
                Glide.with(context2)
                    .load(it.new.teamTwoLogo)
                    .into(view)
            }
        }
        if ((it.new.runRate != it.old.runRate) || !updated) {
            if (it.new.runRate.isNotEmpty()) {
                NotchLayoutHolder.timeTextView?.text = "CRR: "
            } else {
                NotchLayoutHolder.timeTextView?.text = ""
            }
            NotchLayoutHolder.notchSubtitleText2?.text = it.new.runRate
        }
        // The notice block below runs after this and can set sideContainer's visibility and
        // alarmLabel's text again, so the notice wins when both change in the same render.
        if ((it.new.statusText != it.old.statusText) || !updated) {
            if (it.new.statusText.isNotEmpty()) {
                NotchLayoutHolder.sideContainer?.visibility = View.GONE
            } else {
                NotchLayoutHolder.sideContainer?.visibility = View.VISIBLE
            }
            NotchLayoutHolder.alarmLabel?.text = it.new.statusText
        }

        if ((it.new.matchState.notice != it.old.matchState.notice) || !updated) {
            val text = it.new.matchState.notice
            if (text != "") {
                NotchLayoutHolder.sideContainer?.visibility = View.VISIBLE
                NotchLayoutHolder.alarmLabel?.text = text
            } else {
                NotchLayoutHolder.sideContainer?.visibility = View.GONE
            }
        }

        // Only the first matching branch runs, in this order: swapped, delayed, active with
        // wickets, super over, result, fallback.
        if (it.new.isSwapped) {
            val swappedText = it.new.statusLabel
            NotchLayoutHolder.timerLabel?.let { v ->
                LiveScoreController.setTextOrHide(
                    v,
                    StringResolver.localizeValue(
                        context, swappedText
                    ))
            }
        } else if (it.new.isDelayed) {
            NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.localizeText(
                StringResolver.resolveString(
                    context,
                    R.string.match_delayed
                ), context
            )
        } else if (it.new.matchState.isActive && shouldBlink) {
            if (((it.new.matchState.teamName != it.old.matchState.teamName) || (it.new.matchState.wickets != it.old.matchState.wickets) || (it.new.isSuperOver != it.old.isSuperOver) || (it.new.matchStatus != it.old.matchStatus)) || !updated) {
                if (it.new.isSuperOver) {
                    NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.formatLiveStatus(
                        context,
                        it.new.matchState.overs,
                        it.new.matchState.teamName,
                        it.new.matchStatus,
                        it.new.matchState.wickets
                    )
                } else {
                    NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.formatInningsStatus(
                        context,
                        it.new.matchState.overs,
                        it.new.matchState.teamName,
                        it.new.matchState.wickets
                    )
                }
            }
        } else if (it.new.isSuperOver) {
            if ((it.new.isSuperOver != it.old.isSuperOver) || !updated) {
                NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.localizeText(
                    "Super Over" + it.new.matchStatus, context
                )
            }
        } else if (it.new.matchState.resultTeamOne != "") {
            if (((it.new.matchState.resultTeamOne != it.old.matchState.resultTeamOne) || (it.new.matchState.resultTeamTwo != it.old.matchState.resultTeamTwo)) || !updated) {
                NotchLayoutHolder.txtCricFinalScoreDismiss?.text =
                    StringResolver.formatResult(context, it.new.matchState.resultTeamOne, it.new.matchState.resultTeamTwo)
            }
        } else {
            // Always reads fallbackText from old, not new.
            NotchLayoutHolder.txtCricFinalScoreDismiss?.text = it.old.matchState.fallbackText
        }
        // Must come after every comparison above, since it makes new the baseline for the next
        // diff.
        it.promoteNewToOld()
        // From here on, only changed fields are redrawn.
        updated = true
    }

    /**
     * Text that already holds a slash is kept as is; otherwise it is parsed as a resource id. If
     * parsing or lookup throws, the raw text is used.
     */
    fun formatWithSlash(str: String, context: Context): String {
        return if (str.contains("/")) str else
            try { StringResolver.resolveString(context, str.toInt()) } catch (_: Exception) { str }
    }

    /**
     * Same as formatWithSlash, but text holding "(" is kept as is.
     */
    fun formatWithParen(str: String, context: Context): String {
        return if (str.contains("(")) str
        else try { StringResolver.resolveString(context, str.toInt()) } catch (_: Exception) { str }
    }
}
