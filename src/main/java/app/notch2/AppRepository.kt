package app.notch2

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenviex.Models.AppsWiseColorModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The per-app lists of the settings screens (blocked notifications, blocked music, hidden notch,
 * colour by app). Each app's switch is a boolean in AppPreferences under keyPrefix(type) plus the
 * package name; the loaded lists are kept here until prepare() drops them.
 */
object AppRepository {

    enum class BlockType { NOTIFICATION, MUSIC, HIDE_NOTCH, COLOR_BY_APP, ALL }

    @Volatile private var notificationList: List<AppsDataModel>? = null
    @Volatile private var musicList: List<AppsDataModel>? = null
    @Volatile private var hideNotchList: List<AppsDataModel>? = null
    @Volatile private var colorList: List<AppsWiseColorModel>? = null

    /**
     * Notification flags are stored under the bare package name (see
     * BlockedNotificationAppsActivity.toggleAppBlocked), music flags under "music_" plus the name.
     */
    fun keyPrefix(type: BlockType): String = when (type) {
        BlockType.MUSIC -> "music_"
        BlockType.HIDE_NOTCH -> "hide_notch_"
        else -> ""
    }

    /**
     * A notification flag holds "shown" and defaults to true, so an app is on the block list when
     * it is false. Music and hide-notch flags hold the switch itself and default to false.
     */
    fun isOnList(context: Context, type: BlockType, packageName: String): Boolean =
        if (type == BlockType.NOTIFICATION) {
            !AppPreferences.getBoolean(context, keyPrefix(type) + packageName, true)
        } else {
            AppPreferences.getBoolean(context, keyPrefix(type) + packageName, false)
        }

    /** Every list offers the apps that have a launcher entry. */
    private fun launcherIntent(): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    fun notificationFilter(): Intent = launcherIntent()
    fun musicFilter(): Intent = launcherIntent()
    fun hideNotchFilter(): Intent = launcherIntent()
    fun colorFilter(): Intent = launcherIntent()

    fun notificationExclusions(): Set<String> = emptySet()
    fun musicExclusions(): Set<String> = emptySet()
    fun hideNotchExclusions(): Set<String> = emptySet()
    fun colorExclusions(): Set<String> = emptySet()

    /**
     * One entry per package that answers the filter, without this app itself and the exclusions.
     */
    private fun queryApps(
        context: Context,
        filter: Intent,
        exclusions: Set<String>
    ): List<ResolveInfo> {
        val pm = context.packageManager
        return pm.queryIntentActivities(filter, 0)
            .distinctBy { it.activityInfo.packageName }
            .filter {
                it.activityInfo.packageName != context.packageName &&
                        it.activityInfo.packageName !in exclusions
            }
    }

    suspend fun loadApps(
        context: Context,
        type: BlockType,
        filter: Intent,
        exclusions: Set<String>
    ): List<AppsDataModel> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        queryApps(context, filter, exclusions).map {
            val pkg = it.activityInfo.packageName
            AppsDataModel(pkg, it.loadLabel(pm).toString(), it.loadIcon(pm), isOnList(context, type, pkg))
        }
    }

    /** The colour itself is stored by NotchPreferences; the entries carry no dominant colour. */
    suspend fun loadColorApps(
        context: Context,
        filter: Intent,
        exclusions: Set<String>
    ): List<AppsWiseColorModel> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        queryApps(context, filter, exclusions).map {
            AppsWiseColorModel(it.activityInfo.packageName, it.loadLabel(pm).toString(), it.loadIcon(pm), null)
        }
    }

    /** All launcher apps, none switched on. */
    suspend fun loadInstalledApps(context: Context): List<AppsDataModel> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        queryApps(context, launcherIntent(), emptySet()).map {
            AppsDataModel(it.activityInfo.packageName, it.loadLabel(pm).toString(), it.loadIcon(pm))
        }
    }

    /** Drops the kept list of [type] (all of them for ALL), so the next read loads it again. */
    fun prepare(type: BlockType) {
        if (type == BlockType.NOTIFICATION || type == BlockType.ALL) notificationList = null
        if (type == BlockType.MUSIC || type == BlockType.ALL) musicList = null
        if (type == BlockType.HIDE_NOTCH || type == BlockType.ALL) hideNotchList = null
        if (type == BlockType.COLOR_BY_APP || type == BlockType.ALL) colorList = null
    }

    suspend fun notificationsApps(context: Context): List<AppsDataModel> =
        notificationList ?: loadNotificationApps(context).also { notificationList = it }

    suspend fun musicApps(context: Context): List<AppsDataModel> =
        musicList ?: loadMusicApps(context).also { musicList = it }

    suspend fun hideNotchApps(context: Context): List<AppsDataModel> =
        hideNotchList ?: loadHideNotchApps(context).also { hideNotchList = it }

    suspend fun colorByAppApps(context: Context): List<AppsWiseColorModel> =
        colorList ?: loadColorByApp(context).also { colorList = it }

    /** Keeps a copy of a list the user has switched, so reopening the screen shows it at once. */
    fun saveApps(apps: List<AppsDataModel>, type: BlockType) {
        when (type) {
            BlockType.NOTIFICATION -> notificationList = apps.toList()
            BlockType.MUSIC -> musicList = apps.toList()
            BlockType.HIDE_NOTCH -> hideNotchList = apps.toList()
            else -> {}
        }
    }

    /** Number of apps on the kept music block list; 0 before it is loaded. */
    fun getAppCount(): Int = musicList?.count { it.enabled } ?: 0

    /**
     * Runs [countFetch] off the main thread in [scope] and hands its result, or its exception, to
     * the callbacks on the scope's own thread.
     */
    fun load(
        scope: CoroutineScope,
        countFetch: suspend () -> List<Any?>,
        onAppCountResult: (List<Any?>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        scope.launch {
            try {
                val apps = withContext(Dispatchers.IO) { countFetch() }
                onAppCountResult(apps)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }
}
