package com.zentenix.notchscreenviex.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.recorder.PopupDisableStore
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import kotlinx.coroutines.launch
import viewbinding.DisablePopupsBinding

/**
 * Hides the system heads-up pop-ups of chosen apps; opened from the main screen's "hide system
 * pop-ups" entry.
 */
class DisablePopupsActivity : BaseActivity() {

    var binding: DisablePopupsBinding? = null
        private set

    /** False once the screen is finishing or destroyed, so late permission results touch no views. */
    fun isActivityAlive(): Boolean = !isFinishing && !isDestroyed

    /**
     * The listed apps by position: channels holds each app's channel importance, names its channel
     * ids and values its package name.
     */
    class ListState {
        val channels = mutableListOf<Any?>()
        val names = mutableListOf<Any?>()
        val values = mutableListOf<String>()
    }

    val listState = ListState()

    var adapter: AppListAdapter? = null

    /** Set once the banner was requested, so it is loaded only once. */
    private var loading = false

    fun isLoading(): Boolean = loading

    fun setLoading(value: Boolean) {
        loading = value
    }

    /** A refused request leaves the list unchanged; only the loader is hidden. */
    fun onCancelled() {
        binding?.showLottieLayout?.root?.visibility = View.GONE
    }

    /**
     * Reads the launchable apps again into listState, each with the highest importance among its
     * notification channels and its channel ids, read through the notification listener. Without
     * the listener, or when Android refuses the read, an app is listed without channels.
     */
    fun reloadChannels() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val packages = packageManager.queryIntentActivities(launcher, 0)
            .map { it.activityInfo.packageName }
            .distinct()
            .filter { it != packageName }
        val service = FloatingNotifService.getInstance()
        val channels = ArrayList<Any?>()
        val names = ArrayList<Any?>()
        for (pkg in packages) {
            val list = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && service != null) {
                    service.getNotificationChannels(pkg, Process.myUserHandle())
                } else null
            } catch (e: Exception) {
                null
            }
            channels.add(list?.maxOfOrNull { it.importance })
            names.add(list?.map { it.id })
        }
        replaceLists(channels, names, packages)
    }

    /**
     * One row per app with its pop-up switch. The switch reads the importances stored under
     * "<package>_appValue" and falls back to the app's own channel importance.
     */
    inner class AppListAdapter(
        val context: Context,
        private val channels: List<Any?>,
        private val names: List<Any?>,
        private val values: List<String>
    ) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

        inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.imgAppIcon)
            val name: TextView = itemView.findViewById(R.id.txtAppName)
            val switch: ImageView = itemView.findViewById(R.id.imgSwitch)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
            AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_disable_popup_app, parent, false))

        override fun getItemCount(): Int = values.size

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val packageName = values[position]
            try {
                val info = context.packageManager.getApplicationInfo(packageName, 0)
                holder.name.text = context.packageManager.getApplicationLabel(info)
                holder.icon.setImageDrawable(context.packageManager.getApplicationIcon(info))
            } catch (e: Exception) {
                holder.name.text = packageName
            }
            val enabled = isPopupEnabled(position, packageName)
            holder.switch.setImageResource(if (enabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
            holder.itemView.setOnClickListener {
                val callback = SwitchCallback(this@DisablePopupsActivity, packageName, enabled, this)
                if (FloatingNotifService.getInstance() != null) callback.onSuccess() else callback.onDenied()
            }
        }

        private fun isPopupEnabled(position: Int, packageName: String): Boolean {
            val stored = PopupDisableStore.getModel("${packageName}_appValue", context)
            if (stored != null) return stored.importance.any { it >= NotificationManager.IMPORTANCE_HIGH }
            val importance = channels.getOrNull(position) as? Int ?: return true
            return importance >= NotificationManager.IMPORTANCE_HIGH
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DisablePopupsBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        MyAppIsland.logAnalyticsEvent(this, "DisablePopupsScreen", "ScreenOpen")
        binding.backButton.setOnClickListener { onBackPressed() }
        // The channels are read through the notification listener, so the apps are listed once
        // notification access is on, as a row's switch also requires; the list is then attached
        // and the saved importances are applied again.
        lifecycleScope.launch {
            val callback = DisablePopupsCallback(this@DisablePopupsActivity)
            if (FloatingNotifService.getInstance() != null) callback.onSuccess() else callback.onDenied()
            showAds(this@DisablePopupsActivity)
            loadData()
        }
    }
}
