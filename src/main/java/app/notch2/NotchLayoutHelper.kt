/*
 * Rearranges and resizes the notch overlay views exposed by MyAccesibilityService.holder and
 * NotchLayoutHolder. Two methods rewrite RelativeLayout rules to put the left container after the
 * notch container, or to swap their order, and the schedule methods post those changes onto the
 * overlay root's message queue. The other methods give avatar and icon containers a square size,
 * inner margins and card corner radii, with refreshLayout driving every icon slot from one size.
 * Layout params objects are changed in place and then reassigned, and in two places one params
 * object is given to two views, so later rule changes on it reach both.
 */
package app.notch2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zentenix.notchscreenviex.customviews.RoundedClipLayout
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R

object NotchLayoutHelper {

    /**
     * Repositions the left container:
     *  - left container drops ALIGN_PARENT_START, goes END_OF the notch container
     *    and gets marginStart=3sdp (its params are shared with the right container)
     *  - notch container loses its END_OF constraint
     */
    fun alignLeftViews(context: Context?) {
        val holder  = MyAccesibilityService.holder
        // The non-safe cast throws if the left container or its params are null, so callers should
        // go through scheduleLeftAlign, which checks both containers first.
        val leftBox = holder.leftContainer()?.layoutParams as RelativeLayout.LayoutParams
        leftBox.run {
            removeRule(RelativeLayout.ALIGN_PARENT_START)
            addRule(RelativeLayout.END_OF, holder.notchContainer()?.id ?: 0)
            // Resolves 3sdp to pixels for the current density and falls back to 0 when there is no
            // context.
            val m = context?.resources?.getDimensionPixelSize(R.dimen._3sdp) ?: 0
            setMargins(m, 0, 0, 0)
        }
        holder.leftContainer()?.layoutParams = leftBox
        // The right container receives the very same params object, so it also carries END_OF
        // notch and the 3sdp start margin.
        holder.rightContainer()?.layoutParams = leftBox
        (holder.notchContainer()?.layoutParams as? RelativeLayout.LayoutParams)
            ?.apply { removeRule(RelativeLayout.END_OF) }
            ?.also { holder.notchContainer()?.layoutParams = it }
    }

    /**
     * Swaps the container order:
     *  - notch and left containers lose their END_OF constraint
     *  - left container gets ALIGN_PARENT_START, marginEnd=3sdp and END_OF the right widget
     *    (its params are shared with the right widget)
     *  - notch container re-anchors END_OF the left container
     */
    fun swapViewLayouts(
        notchContainer: RoundedClipLayout,
        leftContainer: RelativeLayout,
        context: Context?,
        rightWidget: RelativeLayout
    ) {
        val notchLP = notchContainer.layoutParams as RelativeLayout.LayoutParams
        val leftLP  = leftContainer.layoutParams   as RelativeLayout.LayoutParams

        // END_OF is cleared on both params first so the old anchors do not conflict with the new
        // order.
        notchLP.removeRule(RelativeLayout.END_OF)
        leftLP.removeRule(RelativeLayout.END_OF)
        leftLP.addRule(RelativeLayout.ALIGN_PARENT_START)
        val m = context?.resources?.getDimensionPixelSize(R.dimen._3sdp) ?: 0
        // setMargins takes left, top, right, bottom, so the 3sdp lands on the right side.
        leftLP.setMargins(0, 0, m, 0)
        // The holder's left container and rightWidget both now hold leftLP itself, so the rule
        // added on the next lines is part of their params too.
        MyAccesibilityService.holder.leftContainer()?.layoutParams = leftLP
        rightWidget.layoutParams = leftLP
        leftLP.addRule(RelativeLayout.END_OF, rightWidget.id)
        notchLP.addRule(RelativeLayout.END_OF, leftContainer.id)

        // Reassigning the params makes each view request a new layout, which applies the rule
        // changes made in place above.
        leftContainer.layoutParams = leftLP
        notchContainer.layoutParams = notchLP
    }

    /** Posts [alignLeftViews] onto the overlay root view's message queue. */
    fun scheduleLeftAlign(context: Context) {
        val holder = MyAccesibilityService.holder
        // Both containers are checked only when posting; the posted block runs later on the root
        // view's thread.
        if (holder.leftContainer() != null && holder.rightContainer() != null) {
            holder.overlayRoot()?.post { alignLeftViews(context) }
        }
    }

    /** Posts [swapViewLayouts] onto the overlay root view's message queue. */
    fun scheduleSwapLayouts(context: Context) {
        val holder  = MyAccesibilityService.holder
        // Any missing view ends the call before anything is posted, and the views captured here
        // are the ones the posted block changes.
        val notch   = holder.notchContainer()  ?: return
        val left    = holder.leftContainer()   ?: return
        val right   = holder.rightContainer()  ?: return
        holder.overlayRoot()?.post { swapViewLayouts(notch, left, context, right) }
    }

    /**
     * Makes [containerRl] a square of [incomingIconSize] (when non-zero) and sets the
     * inner margins of [imgView]: 3sdp for avatars, 5sdp otherwise.
     */
    fun applyViewMargins(
        context: Context?,
        containerRl: View?,
        imgView: View?,
        incomingIconSize: Int = 0,
        isAvatar: Boolean = true
    ) {
        // Returns with no change when any argument is null.
        if (context == null || containerRl == null || imgView == null) return
        val rlSuper = containerRl.layoutParams
        val imgLp = imgView.layoutParams

        // Both params must support margins, otherwise nothing is changed.
        if (rlSuper is ViewGroup.MarginLayoutParams && imgLp is ViewGroup.MarginLayoutParams) {
            val paddingAvatar =
                context.resources?.getDimensionPixelSize(R.dimen._3sdp) ?: 0
            val paddingIcon = context.resources?.getDimensionPixelSize(R.dimen._5sdp) ?: 0

            // A size of 0 keeps the current container size; for example 120 makes the container
            // 120 by 120 pixels.
            if (incomingIconSize != 0) {
                rlSuper.height = incomingIconSize
                rlSuper.width = incomingIconSize
            }

            if (isAvatar) {
                imgLp.setMargins(
                    paddingAvatar,
                    paddingAvatar,
                    paddingAvatar,
                    paddingAvatar
                )
                // Avatars sit flush at the start with 3sdp inner margins, while icons get a 2sdp
                // start gap and 5sdp inner margins.
                rlSuper.setMarginStart(0)
            } else {
                imgLp.setMargins(paddingIcon, paddingIcon, paddingIcon, paddingIcon)
                rlSuper.setMarginStart(
                    context.resources.getDimensionPixelSize(R.dimen._2sdp)
                )
            }
            containerRl.layoutParams = rlSuper
            imgView.layoutParams = imgLp
        }
    }

    fun updateCardRadius(context: Context?) {
        try{
            val holder = MyAccesibilityService.holder
            // Passes the rotation flag as isAvatar with size 0, so only the margins change and the
            // container keeps its size.
            applyViewMargins(
                context,
                holder.avatarContainer(),
                holder.avatarCard(),
                0,
                NotchPreferences.isRotationEnabled(context)
            )
            // With rotation enabled both cards get a 30sdp radius, otherwise 6sdp; any exception
            // in this method is caught and ignored.
            if (NotchPreferences.isRotationEnabled(context)) {
                holder.avatarCard()?.radius = context?.resources?.getDimensionPixelSize(R.dimen._30sdp)?.toFloat() ?: 0f
                NotchLayoutHolder.instance.getAlarmCard()?.radius = context?.resources?.getDimensionPixelSize(R.dimen._30sdp)?.toFloat() ?: 0f

            } else {
                holder.avatarCard()?.radius = context?.resources?.getDimensionPixelSize(R.dimen._6sdp)?.toFloat() ?: 0f
                NotchLayoutHolder.instance.getAlarmCard()?.radius = context?.resources?.getDimensionPixelSize(R.dimen._6sdp)?.toFloat() ?: 0f

            }
        }
        catch (e:Exception){

        }
    }

    fun resizeImageViews(
        imgA: ImageView? = null,
        imgB: ImageView? = null,
        imgC: ImageView? = null,
        imgD: ImageView? = null,
        incomingIconSize: Int = 0,
        notifImgHeight: Int = 0
    ) {
        try {

            // Each non-null image becomes a square of incomingIconSize minus notifImgHeight; for
            // example 120 and 20 give 100 by 100 pixels.
            imgA?.let { img ->
                val params = img.layoutParams
                params.width = incomingIconSize - notifImgHeight
                params.height = incomingIconSize - notifImgHeight
                img.layoutParams = params
            }

            // An image without layout params throws inside the try, and the images after it are
            // left unchanged.
            imgB?.let { img ->
                val params = img.layoutParams
                params.width = incomingIconSize - notifImgHeight
                params.height = incomingIconSize - notifImgHeight
                img.layoutParams = params
            }
            imgC?.let { img ->
                val params = img.layoutParams
                params.width = incomingIconSize - notifImgHeight
                params.height = incomingIconSize - notifImgHeight
                img.layoutParams = params
            }
            imgD?.let { img ->
                val params = img.layoutParams
                params.width = incomingIconSize - notifImgHeight
                params.height = incomingIconSize - notifImgHeight
                img.layoutParams = params
            }

        } catch (e: Exception) {
        }
    }

    fun refreshLayout(context: Context, incomingIconSize: Int) {
        // Preferences are read with the given context, but the margins below resolve dimensions
        // through the holder's service context.
        val notifImgHeight: Int = NotchPreferences.getNotifImgHeight(context)
        val holder = MyAccesibilityService.holder

        // The avatar slot uses the rotation flag as isAvatar, while the four icon slots always
        // take the icon margins.
        applyViewMargins(holder.serviceContext(), holder.avatarContainer(), holder.avatarCard(), incomingIconSize, NotchPreferences.isRotationEnabled(context))
        applyViewMargins(holder.serviceContext(), holder.firstIconContainer(), holder.firstIconView(), incomingIconSize, false)
        applyViewMargins(holder.serviceContext(), holder.secondIconContainer(), holder.secondIconView(), incomingIconSize, false)
        applyViewMargins(holder.serviceContext(), holder.thirdIconContainer(), holder.thirdIconView(), incomingIconSize, false)
        applyViewMargins(holder.serviceContext(), holder.fourthIconContainer(), holder.fourthIconView(), incomingIconSize, false)
        // The main image is resized on its own, and the call below then resizes the four other
        // images with the same size and offset.
        resizeImageViews(
            holder.mainImage(),
            incomingIconSize = incomingIconSize,
            notifImgHeight = notifImgHeight
        )
        resizeImageViews(holder.secondImage(), holder.thirdImage(), NotchLayoutHolder.instance.firstExtraImage(), NotchLayoutHolder.instance.secondExtraImage(), incomingIconSize, notifImgHeight)
    }
}
