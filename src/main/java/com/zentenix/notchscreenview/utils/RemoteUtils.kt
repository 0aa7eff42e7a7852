/*
 * Fetches remote config values when the network is reachable, parses each JSON string key into a
 * model or raw string, stores it through the app helper, and then fires the optional callbacks.
 * Each key is handled in its own try block, so a bad value for one key does not stop the ones
 * after it. Whatever the outcome (no network, failed fetch, or an exception before the listener),
 * an in-app update check is started when the context is an Activity. The stored activation details
 * feed checkManualActivationKey, which hashes device identifiers with generateUniqueDeviceKey,
 * compares the result against the remote key list and applies end dates through isKeyDateValid.
 */
package com.zentenix.notchscreenview.utils

import com.zentenix.notchscreenviex.utils.NotchPreferences
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import app.notch2.LiveScoreController
import app.update.InAppUpdater
import appdetail.AppDetailStore
import com.zentenix.notchscreenviex.Models.ModelDetailActivation
import com.zentenix.notchscreenviex.Models.ModelDetailApp
import com.zentenix.notchscreenviex.Models.ModelMoreAppsConfig
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.DeviceHelper
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.modelpremium.UserTestimonial
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.security.MessageDigest
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

object RemoteUtils {

    // ================= REMOTE CONFIG =================
    fun preloadRemoteConfig(
        context: Context,
        onResponseSuccess: (() -> Unit)? = null,
        onUserMomentLoaded: (() -> Unit)? = null,
        onUserTestimonialLoaded: (() -> Unit)? = null,
        onMoreAppsLoaded: (() -> Unit)? = null,
    ) {
        // Every exception, including one from the network check, is swallowed, so callers get no
        // failure signal; onResponseSuccess fires only after fetchAndActivate reports success.
        try {
            if (DeviceHelper.isNetworkAvailable(context)) {
                try {
                    val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    // With a 15-second minimum fetch interval, calls made within that window are
                    // served cached values instead of contacting the backend.
                    val settings = FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(15)
                        .build()
                    firebaseRemoteConfig.setConfigSettingsAsync(settings)
                    // Task listeners run on the main thread by default, so every callback passed
                    // to this method is invoked there.
                    firebaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                try {

                                    // appdetail is handled first: the model is saved, its ad unit
                                    // strings are pushed into SplashActivity, flags are set, and
                                    // the live score model is released when the country is not in
                                    // the allow list.
                                    val appDetailStr = firebaseRemoteConfig.getString("appdetail")
                                    if (appDetailStr.isNotBlank()) {
                                        val appDetailModel = Gson().fromJson(appDetailStr, ModelDetailApp::class.java)
                                        MyAppIsland.appHelper.getInstance()?.saveAppDetails(appDetailModel)
                                        overrideStaticIDs(appDetailModel)
                                        MyAppIsland.appHelper.isPremiumUser(true)
                                        NotchPreferences.setAppDetailLoaded(context, true)
                                        AppDetailStore.setAppOpenOrInter(appDetailModel.appopenorinter)
                                        if (!MyAppIsland.appHelper.isCountryInAllowList(context))
                                            LiveScoreController.releaseModel()
                                    }
                                } catch (_: Exception) {}

                                // The update check runs once per successful fetch, whether or not
                                // appdetail parsed.
                                checkForUpdateExist(context)

                                try {
                                    val activationDetailStr = firebaseRemoteConfig.getString("activationdetail")
                                    if (activationDetailStr.isNotBlank()) {
                                        // Activation details must be saved before
                                        // checkManualActivationKey runs, because that method reads
                                        // them back through getActivationDetails; with the default
                                        // isAlways of false it does nothing on a device already
                                        // marked activated.
                                        val activationModel = Gson().fromJson(activationDetailStr, ModelDetailActivation::class.java)
                                        MyAppIsland.appHelper.getInstance()?.saveActivationDetails(activationModel)
                                        checkManualActivationKey(context)
                                    }
                                } catch (_: Exception) {}

                                try {
                                    val userMomentStr = firebaseRemoteConfig.getString("userMoment")
                                    if (userMomentStr.isNotBlank()) {
                                        // userMoment and usertestimonial are stored as raw
                                        // strings; testimonials are parsed later by
                                        // getUserTestimonialListFromRemoteConfig, and each
                                        // callback fires only when its value is non-blank and the
                                        // save did not throw.
                                        MyAppIsland.appHelper.getInstance()?.saveUserMomentDetails(userMomentStr)
                                        onUserMomentLoaded?.invoke()
                                    }
                                } catch (_: Exception) {}

                                try {
                                    val userTestimonialStr = firebaseRemoteConfig.getString("usertestimonial")
                                    if (userTestimonialStr.isNotBlank()) {
                                        MyAppIsland.appHelper.getInstance()?.saveTestimonialDetails(userTestimonialStr)
                                        onUserTestimonialLoaded?.invoke()
                                    }
                                } catch (_: Exception) {}

                                try {
                                    // The variable named splashLang holds the moreappslist JSON.
                                    val splashLang = firebaseRemoteConfig.getString("moreappslist")
                                    if (splashLang.isNotBlank()) {
                                        val model = Gson().fromJson(splashLang, ModelMoreAppsConfig::class.java)
                                        MyAppIsland.appHelper.getInstance()?.saveMoreAppsConfig(model)
                                        onMoreAppsLoaded?.invoke()
                                    }
                                } catch (_: Exception) {}

                                // This fires even when every key was blank or failed to parse.
                                onResponseSuccess?.invoke()
                            } else {
                                checkForUpdateExist(context)
                            }
                        }


                } catch (_: Exception) {
                    // Reached when getting the instance or building the settings throws before any
                    // listener is attached.
                    checkForUpdateExist(context)
                }
            } else {
                checkForUpdateExist(context)
            }
        } catch (_: Exception) { }
    }

    /**
     * Only an Activity context starts an update check; any other context is ignored. The coroutine
     * runs in a new main-dispatcher scope that is not tied to the activity's lifecycle.
     */
    private fun checkForUpdateExist(context: Context){
        try {
            (context as? Activity)?.let { activity ->
               CoroutineScope(Dispatchers.Main).launch {
                    InAppUpdater.checkForUpdate(activity)
                }
            }
        }catch (_: Exception){

        }
    }

    // SHA-256 hex of android id, model and manufacturer
    @SuppressLint("HardwareIds")
    fun generateUniqueDeviceKey(context: Context): String? {
        // The three values are joined with '|' and hashed, for example "id|model|maker" gives 32
        // SHA-256 bytes. Each Byte formatted with %02x gives exactly two hex digits, so the key is
        // always 64 lowercase characters. A missing value becomes "unknown", so the key can still
        // be built.
        try {
            val androidId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
            val deviceModel = Build.MODEL ?: "unknown"
            val deviceManufacturer = Build.MANUFACTURER ?: "unknown"
            val ans = "$androidId|$deviceModel|$deviceManufacturer"

            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(ans.toByteArray(Charsets.UTF_8))
            return hash.joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Pass isAlways as true to force a re-check on a device already marked activated. The work
     * runs on the IO dispatcher. If the device key, the details or the key list is missing or
     * empty, nothing is written and the previous flag stays; otherwise the flag is overwritten and
     * can turn false.
     */
    fun checkManualActivationKey(context: Context, isAlways: Boolean = false) {
        if (NotchPreferences.isManuallyActivated(context) && !isAlways)
            return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val deviceKey = generateUniqueDeviceKey(context) ?: return@launch
                val appDetailModel = MyAppIsland.appHelper.getInstance()?.getActivationDetails() ?: return@launch
                val keyList = appDetailModel.activationkeylist ?: return@launch
                if (deviceKey.isNotEmpty() && keyList.isNotEmpty()) {
                    // Gson reads untyped JSON objects as LinkedTreeMap, so a list entry is either
                    // a plain string matched with no expiry, or an object with keyUser and an
                    // optional endDate in dd-MM-yyyy form.
                    val isValid = keyList.any { element ->
                        try {
                            when (element) {
                                is String -> {
                                    element == deviceKey
                                }

                                is LinkedTreeMap<*, *> -> {
                                    // Values are read with safe casts, so a non-string keyUser
                                    // becomes null and never matches.
                                    val map = element as LinkedTreeMap<String, Any?>

                                    val keyUser = map["keyUser"] as? String
                                    val endDate = map["endDate"] as? String

                                    // A missing endDate passes isKeyDateValid, so such an entry
                                    // never expires.
                                    keyUser == deviceKey && isKeyDateValid(endDate)
                                }

                                else -> false
                            }
                        } catch (e: Exception) {
                            false
                        }
                    }
                    NotchPreferences.setManuallyActivated(context, isValid)

                }

            } catch (_: Exception) {}
        }
    }

    /**
     * Expects {"Users": {"<id>": {name, uservideo, country, countryCode, thumbnail}}}. An entry
     * missing any field except countryCode is skipped, and countryCode defaults to an empty
     * string.
     */
    fun getUserTestimonialListFromRemoteConfig() : List<UserTestimonial>{
        try {
            val testimonialStr = MyAppIsland.appHelper.getInstance()?.getTestimonialDetails()
            if (testimonialStr.isNullOrEmpty())
                return emptyList()

            val remoteConfigJsonObj = JSONObject(testimonialStr)
            // If "Users" is absent, getJSONObject throws and the whole result is an empty list.
            val usersObj = remoteConfigJsonObj.getJSONObject("Users")
            val userTestimonialList = mutableListOf<UserTestimonial>()
            val keys = usersObj.keys()
            while(keys.hasNext()){
                try {
                    val key = keys.next()
                    val userItemObj = usersObj.getJSONObject(key)
                    val name = userItemObj.getString("name")
                    val userVideo = userItemObj.getString("uservideo")
                    val country = userItemObj.getString("country")
                    val cCode = userItemObj.optString("countryCode", "")
                    val thumbnail = userItemObj.getString("thumbnail")

                    userTestimonialList.add(UserTestimonial(name, userVideo, country, cCode, thumbnail))
                }catch (_: Exception){

                }
            }
            return userTestimonialList
        }catch (_: Exception){

        }
        return emptyList()
    }

    /**
     * The end date is inclusive and compared in UTC: on the end date itself the key is valid, and
     * from the next day it is not. Null, empty or unparseable dates count as no expiry and return
     * true.
     */
    fun isKeyDateValid(endDate: String?): Boolean {
        if (endDate.isNullOrEmpty()) return true

        return try {
            val formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy")
            val parsedDate = LocalDate.parse(endDate, formatter)
            val currentUtcDate = LocalDate.now(ZoneOffset.UTC)
            !currentUtcDate.isAfter(parsedDate)
        } catch (e: Exception) {
            true
        }
    }


    /**
     * A null field leaves the previous SplashActivity value in place. Each setter has its own try,
     * so one failing setter does not block the rest.
     */
    fun overrideStaticIDs(appDetailModel: ModelDetailApp?) {
        if (appDetailModel == null)
            return

        try {
            appDetailModel.admobbanner?.let {
                SplashActivity.setAdmobBanner(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.admobinter?.let {
                SplashActivity.setAdmobInter(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.splashinter?.let {
                SplashActivity.setSplashInter(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.admobappopen?.let {
                SplashActivity.setAdmobAppOpen(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.admobreward?.let {
                SplashActivity.setAdmobReward(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.admobpurchasereward?.let {
                SplashActivity.setAdmobPurchaseReward(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.admobeligibleuserpremiumreward?.let {
                SplashActivity.setAdmobEligibleUserPremiumReward(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.admob2native?.let {
                SplashActivity.setAdmob2Native(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.admobcallendnative?.let {
                SplashActivity.setAdmobCallEndNative(it)
            }
        } catch (_: Exception) {}

        try {
            appDetailModel.rewardedinterstitial?.let {
                SplashActivity.setRewardedInterstitial(it)
            }
        } catch (_: Exception) {}
    }

}
