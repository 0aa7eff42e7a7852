/*
 * Serializable bag of configuration values: seven string lists, nullable string settings that
 * start as null, and non-null string settings with fixed defaults. Every property is a read-only
 * val with an initializer, so the class takes no constructor parameters and a freshly built
 * instance always carries exactly these defaults. Every single value, even a count, interval or
 * price, is stored as text.
 */
package com.zentenix.notchscreenviex.Models

import java.io.Serializable

class ModelDetailApp : Serializable {
    /**
     * Each list starts empty per instance; the reference cannot be reassigned, but its contents
     * can still change through the ArrayList API.
     */
    val qurekabanner: ArrayList<String> = ArrayList()
    val qurekanative: ArrayList<String> = ArrayList()
    val qurekanativebanner: ArrayList<String> = ArrayList()
    val qurekainterstitial: ArrayList<String> = ArrayList()
    val forceupdatelist: ArrayList<String> = ArrayList()
    val noupdatelist: ArrayList<String> = ArrayList()
    val aiextrakeylist: ArrayList<String> = ArrayList()
    /**
     * Nullable settings start as null, so a reader must handle the missing case before using the
     * text.
     */
    val fbbanner: String? = null
    val fbnative: String? = null
    val fbnativebanner: String? = null
    val fbinter: String? = null
    val adstatus: String = "1"
    val admob2native: String? = null
    val admobbanner: String? = null
    val admobappopen: String? = null
    val admobreward: String? = null
    val admobnative: String? = null
    val admobscreennative: String? = null
    val admobinter: String? = null
    val admobcallendnative: String? = null
    val yandexbanner: String? = null
    val yandexnative: String? = null
    val yandexinter: String? = null
    val yandexreward: String? = null
    val yandexappopen: String? = null
    val yandexpurchaseinter: String? = null
    val yandexeligibleuserpremiuminter: String? = null
    val privacy: String? = null
    val moreappspage: String? = null
    val interopener: String? = null
    val interyandexsplash: String? = null
    val notchbannerbottom: String? = null
    val rewardedinterstitial: String? = null
    val trialdayscount: String? = null
    val livecriscoremodule: String? = null
    val livecricountries: String? = null
    val isfbpreload: String? = null
    val bannertonative: String? = null
    val latestversion: String? = null
    val moreapplink: String? = null
    val typeofads: String? = null
    val counter: String? = null
    val isdoublebanner: String? = null
    val isyandexon: String? = null
    val expirynotificationhour: String? = null
    val yandexcountries: String? = null
    val appscreennumber: String? = null
    val christmasrange: String? = null
    val livecribaseurl: String? = null
    val admobeligibleuserpremiumreward: String? = null
    val admobpurchasereward: String? = null
    val moreappname: String? = null
    val newyearrange: String? = null
    val showlanguage: String? = null
    val showmoreapps: String? = null
    val splashtour: String? = null
    val splashinter: String? = null
    /**
     * From here most settings are non-null with preset defaults, so they can be read without a
     * null check; numeric ones such as "60" or "3" need a conversion like toInt(), which throws on
     * non-numeric text.
     */
    val showpurchasefirsttime: String = "2"
    val showpurchaseweekday: String = ""
    val premiumscreenintervalday: String = "0"
    val appopenorinter: String = "1"
    val callendlayoutshow: String = "1"
    val callendlayoutintervalminutes: String = "60"
    val callendlayoutperday: String = "3"
    val callendlayoutoneverycall: String = "1"
    val whichadsafterfail: String = "fb"
    val fbfailedtoyandex: String = "1"
    val showexit: String = "1"
    val premiumscreennewold: String = "1"
    /**
     * These two return to the nullable pattern in the middle of the defaulted block.
     */
    val bignative: String? = null
    val bighowtousenative: String? = null
    /**
     * Prices are plain text, so arithmetic needs a conversion first, for example "39".toInt()
     * gives 39.
     */
    val weeklyprice: String = "39"
    val monthlyprice: String = "49"
    val yearlyprice: String = "149"
    val lifetimeprice: String = "700"
    val lifetime35perdiscountprice: String = "455"
    val lifetime50perdiscountprice: String = "350"
    val whatsnewaftercall: String = "1"
    val yandexcounter: String = "3"
    val totalusers: String = "2M"
    val totalratings: String = "4.3"
    val totalreviews: String = "37K"
    val preventunknownapk: String = "1"
}
