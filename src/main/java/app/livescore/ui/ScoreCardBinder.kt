/*
 * Keeps the notch overlay's cricket score views in step with the score LiveData of a
 * LiveScoreViewModel. bind registers one forever-observer that hands each MainMatchScoreCard to
 * render. render compares the card's new and old sides field by field and writes only the views
 * whose values differ, or every view while updated is false. Views are static fields of
 * NotchLayoutHolder and MyAccesibilityService, so a view that is null is skipped by the safe
 * calls. The observer stays registered until detachObserver, and setUpdated(false) makes the next
 * render draw everything and lets bind attach again.
 */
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
 * State lives in a singleton, so one observer and one updated flag are shared by every caller and
 * every view model passed in.
 */
object ScoreCardBinder {

    /**
     * The single observer currently registered on score; replaced on each attach and cleared by
     * detachObserver.
     */
    private var observer: Observer<MainMatchScoreCard>? = null
    // False until the first full render; afterwards only changed fields are redrawn
    private var updated = false

    /**
     * Does nothing once a full render has set updated, so attaching again needs setUpdated(false)
     * first.
     */
    fun bind(viewModel: LiveScoreViewModel, context: Context) {
        if (updated) return
        attachObserver(viewModel, context)
    }

    /**
     * Passing false makes the next render redraw every view, not only changed ones, and lets bind
     * attach again.
     */
    fun setUpdated(value: Boolean) {
        updated = value
    }

    /**
     * Unregisters the stored observer from this view model's score and forgets it; any exception
     * is swallowed. Because the observer was added with observeForever, it keeps firing until this
     * runs.
     */
    fun detachObserver(viewModel: LiveScoreViewModel) {
        try {
            observer?.let { viewModel.score.removeObserver(it) }
            observer = null
        } catch (_: Exception) { }
    }

    private fun attachObserver(viewModel: LiveScoreViewModel, context: Context) {
        try {
            // Removes the earlier observer first, so repeated attaches to the same score do not
            // stack observers that would each render the card.
            observer?.let { viewModel.score.removeObserver(it) }
            val observer = Observer<MainMatchScoreCard> {
                render(context, it)
            }
            this.observer = observer
            // observeForever ties the observer to no lifecycle, so only detachObserver stops it.
            viewModel.score.observeForever(observer)
            viewModel.score.value?.let { observer.onChanged(it) }
        } catch (_: Exception) { }
    }

    /**
     * Every block pairs a new-versus-old comparison with !updated: the first render writes every
     * view, and later renders touch only fields that changed.
     */
    private fun render(context : Context,it : MainMatchScoreCard)
    {
        if ((it.new.isLeftSideBatting() != it.old.isLeftSideBatting()) || !updated) {
            // p is the user's notch text color and c is the same color at alpha 127 of 255, about
            // half opacity; for example, #FFFFFF gives p 0xFFFFFFFF and c 0x7FFFFFFF. The left
            // side's three views get p while that side bats and c otherwise.
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            val oneBatting = it.new.isLeftSideBatting()
            NotchLayoutHolder.timerTextView?.setTextColor(if (oneBatting) p else c)
            NotchLayoutHolder.screenRecordingSubtitle?.setTextColor(if (oneBatting) p else c)
            NotchLayoutHolder.mainCallTitle?.setTextColor(if (oneBatting) p else c)
        }
        // Mirrors the left-side block: the right side's three views are full color only while it
        // bats.
        if ((it.new.isRightSideBatting() != it.old.isRightSideBatting()) || !updated) {
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            val twoBatting = it.new.isRightSideBatting()
            NotchLayoutHolder.valueTextView?.setTextColor(if (twoBatting) p else c)
            NotchLayoutHolder.digitalTimeText?.setTextColor(if (twoBatting) p else c)
            NotchLayoutHolder?.recordingStatusText?.setTextColor(if (twoBatting) p else c)
        }
        if ((it.new.leftSideName() != it.old.leftSideName()) || !updated) {
            NotchLayoutHolder.mainCallDuration?.text = it.new.leftSideName()
        }
        // Status strings containing a slash are shown unchanged; others go through
        // formatWithSlash.
        if ((it.new.leftSideFirstStatus() != it.old.leftSideFirstStatus()) || !updated) {
            NotchLayoutHolder.screenRecordingSubtitle?.text = formatWithSlash(it.new.leftSideFirstStatus(),context)
        }
        if ((it.new.leftSideSecondStatus() != it.old.leftSideSecondStatus()) || !updated) {
            NotchLayoutHolder.timerTextView?.let { v ->
                LiveScoreController.setTextOrHide(v, it.new.leftSideSecondStatus())
            }
        }
        if ((it.new.leftSideOvers() != it.old.leftSideOvers()) || !updated) {
            NotchLayoutHolder.mainCallTitle?.text = formatWithParen(it.new.leftSideOvers(),context)
        }
        if ((it.new.rightSideName() != it.old.rightSideName()) || !updated) {
            NotchLayoutHolder?.recordingHeader?.text = it.new.rightSideName()
        }
        if ((it.new.rightSideFirstStatus() != it.old.rightSideFirstStatus()) || !updated) {
            NotchLayoutHolder?.digitalTimeText?.text = formatWithSlash(it.new.rightSideFirstStatus(),context)
        }
        if ((it.new.rightSideSecondStatus() != it.old.rightSideSecondStatus()) || !updated) {
            NotchLayoutHolder.valueTextView?.let { v ->
                LiveScoreController.setTextOrHide(v, it.new.rightSideSecondStatus())
            }
        }
        if ((it.new.rightSideOvers() != it.old.rightSideOvers()) || !updated) {
            NotchLayoutHolder?.recordingStatusText?.text = formatWithParen(it.new.rightSideOvers(),context)
        }


        // GONE removes primaryLinearLayout from the layout entirely rather than leaving empty
        // space.
        if ((it.new.batter1Visibility != it.old.batter1Visibility) || !updated) {
            if (it.new.batter1Visibility) {
                NotchLayoutHolder.primaryLinearLayout?.visibility = View.VISIBLE
            } else {
                NotchLayoutHolder.primaryLinearLayout?.visibility = View.GONE
            }
        }


        // Also redraws while the old card has a ball count of zero, so the panel choice is set
        // even when isCompleted has not changed.
        if (((it.new.isCompleted != it.old.isCompleted) || (it.old.matchSummary.remainingBalls.toIntOrNull() ?: 0) == 0) || !updated) {
            // A scoring card shows actionPanel and hides rightPanel, and a completed card swaps
            // them. The old ball count goes through toIntOrNull ?: 0, so an empty or non-numeric
            // value such as "" also counts as zero and reruns this block on every render.
            if (!it.new.isCompleted) {
                NotchLayoutHolder.actionPanel?.visibility = View.VISIBLE
                NotchLayoutHolder.rightPanel?.visibility = View.GONE
            } else {
                NotchLayoutHolder.actionPanel?.visibility = View.GONE
                NotchLayoutHolder.rightPanel?.visibility = View.VISIBLE
            }
        }

        if ((it.new.batter2Visibility != it.old.batter2Visibility) || !updated) {
            if (it.new.batter2Visibility) {
                NotchLayoutHolder.notchBottomBar?.visibility = View.VISIBLE
            } else {
                NotchLayoutHolder.notchBottomBar?.visibility = View.GONE
            }
        }

        if ((it.new.bowler2Visibility != it.old.bowler2Visibility) || !updated) {
            if (it.new.bowler2Visibility) {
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
        // True only for a live card whose remainingBalls string is not exactly "0". It is a plain
        // string comparison, so "" counts as balls remaining here, unlike the toIntOrNull check
        // above.
        val shouldBlink = isLive && it.new.matchSummary.remainingBalls != "0"
        // weatherTitleText and notchTitleText2 show the first batter; the on-strike block below
        // gives both full color when striking and the dimmed color otherwise.
        if ((it.new.batter1.name != it.old.batter1.name) || !updated) {
            NotchLayoutHolder.weatherTitleText?.text = it.new.batter1.name
        }
        if ((it.new.batter1.stats != it.old.batter1.stats) || !updated) {
            NotchLayoutHolder.notchTitleText2?.text = it.new.batter1.stats

        }
        if ((it.new.batter1.onStrike != it.old.batter1.onStrike) || !updated) {
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            if (it.new.batter1.onStrike) {
                NotchLayoutHolder.weatherTitleText?.setTextColor(p)
                NotchLayoutHolder.notchTitleText2?.setTextColor(p)
            } else {
                NotchLayoutHolder.weatherTitleText?.setTextColor(c)
                NotchLayoutHolder.notchTitleText2?.setTextColor(c)
            }
        }
        val second = it.new.batter2
        // The second batter's name is written on every render, with no comparison against the old
        // card.
        NotchLayoutHolder.titleText?.text = second.name
        if ((second.stats != it.old.batter2.stats) || !updated) {
            NotchLayoutHolder.notchSubtitle?.text = second.stats
        }
        if ((second.onStrike != it.old.batter2.onStrike) || !updated) {
            val p = Color.parseColor(AppPreferences.getNotchTextColor())
            val c = ColorUtils.setAlphaComponent(p, 127)
            if (second.onStrike) {
                NotchLayoutHolder.titleText?.setTextColor(p)
                NotchLayoutHolder.notchSubtitle?.setTextColor(p)
            } else {
                NotchLayoutHolder.titleText?.setTextColor(c)
                NotchLayoutHolder.notchSubtitle?.setTextColor(c)
            }
        }
        // The headline joins the short-status name with its formatted status, so a change in
        // either redraws it.
        if (((it.new.shortStatus.name != it.old.shortStatus.name) || (it.new.shortStatus.status != it.old.shortStatus.status)) || !updated) {
            MyAccesibilityService.scoreHeadlineText?.text =
                it.new.shortStatus.name + formatWithSlash(it.new.shortStatus.status,context)
        }
        if ((it.new.shortStatus.overs != it.old.shortStatus.overs) || !updated) {
            MyAccesibilityService.scoreSublineText?.text = it.new.shortStatus.overs
        }
        if ((it.new.bowler.name != it.old.bowler.name) || !updated) {
            NotchLayoutHolder.multiText?.text = it.new.bowler.name
        }
        if ((it.new.bowler.stats != it.old.bowler.stats) || !updated) {
            NotchLayoutHolder.titleText3?.text = it.new.bowler.stats
        }
        if ((it.new.bowler.over != it.old.bowler.over) || !updated) {
            NotchLayoutHolder.notchTitleView?.text = it.new.bowler.over
        }
        // The left side's image goes to topRightIcon and the right side's to topLeftIcon. Glide
        // loads asynchronously, so the image can appear after render returns.
        if ((it.new.leftSideImage() != it.old.leftSideImage()) || !updated) {
            val view = NotchLayoutHolder.topRightIcon
            if (view != null) {
                Glide.with(context)
                    .load(it.new.leftSideImage())
                    .into(view)
            }
        }
        if ((it.new.rightSideImage() != it.old.rightSideImage()) || !updated) {
            val view = NotchLayoutHolder.topLeftIcon
            val context2 = context
            if (view != null) {
                Glide.with(context2)
                    .load(it.new.rightSideImage())
                    .into(view)
            }
        }
        // The "CRR: " label appears only when a rate is present, but the rate text itself is
        // always written, even when it is empty.
        if ((it.new.currentRunRate() != it.old.currentRunRate()) || !updated) {
            if (it.new.currentRunRate().isNotEmpty()) {
                NotchLayoutHolder.timeTextView?.text = "CRR: "
            } else {
                NotchLayoutHolder.timeTextView?.text = ""
            }
            NotchLayoutHolder.notchSubtitleText2?.text = it.new.currentRunRate()
        }
        // With winner text present, sideContainer is hidden; otherwise it is shown and timerLabel
        // hidden. alarmLabel gets the winner text either way.
        if ((it.new.winnerText() != it.old.winnerText()) || !updated) {
            if (it.new.winnerText().isNotEmpty()) {
                NotchLayoutHolder.sideContainer?.visibility = View.GONE
            } else {
                NotchLayoutHolder.sideContainer?.visibility = View.VISIBLE
                NotchLayoutHolder.timerLabel?.visibility = View.GONE
            }
            NotchLayoutHolder.alarmLabel?.text = it.new.winnerText()
        }

        // Runs after the winner block and writes the same sideContainer and alarmLabel. If both
        // values changed in one render, this block decides the visibility, and a non-empty rate
        // replaces the winner text. On a first render with winner "X won" and rate "", both blocks
        // leave sideContainer GONE.
        if ((it.new.requiredRunRate() != it.old.requiredRunRate()) || !updated) {
            val text = it.new.requiredRunRate()
            if (text != "") {
                NotchLayoutHolder.sideContainer?.visibility = View.VISIBLE
                NotchLayoutHolder.alarmLabel?.text = text
            } else {
                NotchLayoutHolder.sideContainer?.visibility = View.GONE
            }
        }

        // Only the first matching branch runs, in this order: completed, delayed, active with
        // wickets, super over, result, fallback.
        if (it.new.isCompleted) {
            // The completed branch rewrites both timerLabel and the dismiss line on every render,
            // with no new-versus-old check.
            val swappedText = it.new.winnerText()
            NotchLayoutHolder.timerLabel?.let { v ->
                LiveScoreController.setTextOrHide(
                    v,
                    StringResolver.localizeValue(
                        context, swappedText
                    ))
            }
            // The result takes the place of the live line (a chase's "needs ... Runs") under it.
            NotchLayoutHolder.txtCricFinalScoreDismiss?.text = ""
        } else if (it.new.isDelayed) {
            // The delayed text is also rewritten on every render, without comparison.
            NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.localizeText(
                StringResolver.resolveString(
                    context,
                    R.string.match_delayed
                ), context
            )
        } else if (it.new.matchSummary.isLastInning && shouldBlink) {
            // Reached only through shouldBlink, so a chase whose remainingBalls is exactly "0"
            // falls through to the later branches. Redraws when required runs, balls left,
            // super-over state, super number or delay changes.
            if (((it.new.matchSummary.requiredRuns != it.old.matchSummary.requiredRuns) || (it.new.matchSummary.remainingBalls != it.old.matchSummary.remainingBalls) || (it.new.isSuperOver != it.old.isSuperOver) || (it.new.isSuperNumber != it.old.isSuperNumber) || (it.new.isDelayed != it.old.isDelayed)) || !updated) {
                // During a super over the chase line also carries isSuperNumber via
                // formatLiveStatus; otherwise formatInningsStatus gets only country, runs and
                // balls.
                if (it.new.isSuperOver) {
                    NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.formatLiveStatus(
                        context,
                        it.new.matchSummary.chasingCountry,
                        it.new.matchSummary.requiredRuns,
                        it.new.matchSummary.remainingBalls,
                        it.new.isSuperNumber
                    )
                } else {
                    NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.formatInningsStatus(
                        context,
                        it.new.matchSummary.chasingCountry,
                        it.new.matchSummary.requiredRuns,
                        it.new.matchSummary.remainingBalls
                    )
                }
            }
        } else if (it.new.isSuperOver) {
            // isSuperNumber is concatenated straight after "Super Over" with no separator before
            // localizeText sees it.
            if ((it.new.isSuperOver != it.old.isSuperOver) || (it.new.isSuperNumber != it.old.isSuperNumber) || (it.new.isDelayed != it.old.isDelayed) || !updated) {
                NotchLayoutHolder.txtCricFinalScoreDismiss?.text = StringResolver.localizeText(
                    "Super Over" + it.new.isSuperNumber, context
                )
            }
        } else if (it.new.matchSummary.tossWinner != "") {
            // Shows the toss result whenever a toss winner is set and no earlier branch matched;
            // it redraws on a change of winner, choice or delay.
            if (((it.new.matchSummary.tossWinner != it.old.matchSummary.tossWinner) || (it.new.matchSummary.tossChoice != it.old.matchSummary.tossChoice) || (it.new.isDelayed != it.old.isDelayed)) || !updated) {
                NotchLayoutHolder.txtCricFinalScoreDismiss?.text =
                    StringResolver.formatResult(context, it.new.matchSummary.tossWinner, it.new.matchSummary.tossChoice)
            }
        } else {
            // Fallback: lastInformation is written on every render, whether or not it changed.
            NotchLayoutHolder.txtCricFinalScoreDismiss?.text = it.new.matchSummary.lastInformation
        }
        // updated becomes true only after the whole card has been drawn, so a render that throws
        // partway leaves the next one drawing every view again.
        it.promoteNewToOld()
        updated = true
    }

    /**
     * Returns strings with a slash unchanged, such as "145/3". Anything else is parsed as an Int
     * and passed to StringResolver.resolveString. If the parse or that call throws, the input is
     * returned as it is, so "" stays "" and "Yet to bat" is shown unchanged.
     */
    fun formatWithSlash(str: String, context: Context): String {
        return if (str.contains("/")) str else
            try { StringResolver.resolveString(context, str.toInt()) } catch (_: Exception) { str }
    }

    /**
     * Same rule keyed on "(": "12.3 (20)" is returned unchanged, while "12.3" fails toInt and is
     * also returned as it is.
     */
    fun formatWithParen(str: String, context: Context): String {
        return if (str.contains("(")) str
        else try { StringResolver.resolveString(context, str.toInt()) } catch (_: Exception) { str }
    }
}
