/*
 * Shows other apps in a two-column grid, taken from the app-wide more-apps config, and opens a
 * row's store link when it is tapped. onCreate fills the grid straight away from whatever config
 * is already held. It also hands loadApps to RemoteUtils as a callback, and loadApps either
 * creates the adapter or swaps the items of the existing one. Each fill shows or hides the "no
 * apps" text to match the list. The inner adapter binds name, rating, install count and a
 * Glide-loaded icon per row.
 */
package com.zentenix.notchscreenviex.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker
import app.recorder.StringResolver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.ModelMoreApp
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.google.android.material.imageview.ShapeableImageView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class DiscoverMoreAppsActivity : BaseActivity() {
    val backButton: LinearLayout by lazy { findViewById(R.id.backButton) }
    val moreAppsRecycler: RecyclerView by lazy { findViewById(R.id.rvMoreApps) }
    val noAppsText: TextView by lazy { findViewById(R.id.txtNoFound) }
    var adapter: AppListAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover_more_apps)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Edge-to-edge lets content draw under the system bars, so the root view is padded by the
        // bar sizes to keep its children clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ::applyWindowInsets)

        // Any exception from initialize is swallowed, so the screen still opens.
        try {
            MyAccesibilityService.initialize(applicationContext)
        } catch (_: Exception) {
        }

        MyAppIsland.logAnalyticsEvent(this, "MoreAppsScreen", "Opened")

        backButton?.setOnClickListener { onBackClicked(this, it) }
        AnimationTracker.attachPressFeedback(backButton)

        moreAppsRecycler.layoutManager = GridLayoutManager(this, 2)

        // loadApps reuses the adapter when one already exists instead of attaching a new one.
        RemoteUtils.preloadRemoteConfig(this, { loadApps(this) })

        // A missing app instance or config gives an empty list, which leads to the "no apps" text
        // below.
        val appList: List<ModelMoreApp> =
            MyAppIsland.appInstance?.moreAppsConfig?.moreApps ?: emptyList()

        if (appList.isNotEmpty()) {
            adapter = AppListAdapter(appList)
            moreAppsRecycler.adapter = adapter
            noAppsText.visibility = View.GONE
        } else {
            noAppsText.visibility = View.VISIBLE
        }
    }

    fun onBackClicked(activity: DiscoverMoreAppsActivity, view: View) {
        activity.onBackPressed()
    }

    fun loadApps(activity: DiscoverMoreAppsActivity) {
        val list = MyAppIsland.appInstance?.moreAppsConfig?.moreApps ?: emptyList()

        // The first call attaches a new adapter; later calls only replace its items, so the grid
        // keeps the same adapter.
        if (activity.adapter == null) {
            activity.adapter = AppListAdapter(list)
            activity.moreAppsRecycler.adapter = activity.adapter
        } else {
            activity.adapter?.updateItems(list)
        }

        if (list.isNotEmpty()) {
            activity.noAppsText.visibility = View.GONE
        } else {
            activity.noAppsText.visibility = View.VISIBLE
        }
    }

    fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }


    inner class AppListAdapter(var items: List<ModelMoreApp>) :
        RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

        /**
         * The list is replaced whole and every row is rebound, since no item-level change is
         * computed.
         */
        fun updateItems(newList: List<ModelMoreApp>) {
            items = newList
            notifyDataSetChanged()
        }

        inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ShapeableImageView = view.findViewById(R.id.imgIcon)
            val appName: TextView = view.findViewById(R.id.txtAppName)
            val installButton: TextView = view.findViewById(R.id.btnInstall)
            val ratingNumber: TextView = view.findViewById(R.id.txtRatingNumber)
            val installCount: TextView = view.findViewById(R.id.txtInstallCount)
            val ratingBar: RatingBar = view.findViewById(R.id.ratingBarMoreAppItem)

            init {
                // A selected TextView is what lets a marquee ellipsize scroll long names, if the
                // layout sets one.
                appName.isSelected = true
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            return AppViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_more_app, parent, false)
            )
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val item = items[position]

            holder.appName.text = item.appName
            holder.ratingNumber.text = item.rating
            // For example, an installation value of 10000 is shown as "10000+".
            holder.installCount.text = "${item.installation}+"

            // The bar gets the clamped number, while the text above shows the raw string
            // unchanged.
            val ratingValue = parseRating(item.rating)
            holder.ratingBar.rating = ratingValue

            // Glide uses the application context, loads a quarter-size thumbnail first and decodes
            // at 150×150. It shows the bundled drawable while loading and when loading fails.
            Glide.with(holder.itemView.context.applicationContext)
                .load(item.iconUrl)
                .thumbnail(0.25f)
                .placeholder(R.drawable.thumb_more_apps)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(150, 150)
                .error(R.drawable.thumb_more_apps)
                .into(holder.icon)

            // The item is captured at bind time, so a tap opens the app shown in that row.
            holder.itemView.setOnClickListener { onItemClick(this@DiscoverMoreAppsActivity, item, it) }
        }

        fun onItemClick(activity: DiscoverMoreAppsActivity, item: ModelMoreApp, view: View) {
            openStoreLink(activity, item, view)
        }

        /**
         * The click is logged with the package name before the link opens. A device with no app
         * for the URL gets a localized toast, and any other exception is dropped silently.
         */
        fun openStoreLink(activity: DiscoverMoreAppsActivity, item: ModelMoreApp, view: View) {
            try {
                MyAppIsland.logAnalyticsEvent(activity, "MoreAppsScreen", "ItemClick_${item.packageName}")

                val url = item.playStoreUrl
                val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }
                activity.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, StringResolver.getLocalizedString(activity, R.string.unable_to_find_market_app), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
        }

        /**
         * The count follows whatever list updateItems last set.
         */
        override fun getItemCount() = items.size

        // Falls back to 4.5 when the rating is missing or not a number
        fun parseRating(rating: String?): Float {
            return try {
                // For example, "4.2" gives 4.2, "7" is clamped to 5, null gives 4.5, and "abc"
                // throws NumberFormatException, so the catch returns 4.5.
                rating?.toFloat()?.coerceIn(0f, 5f) ?: 4.5f
            } catch (e: Exception) {
                4.5f
            }
        }
    }
}
