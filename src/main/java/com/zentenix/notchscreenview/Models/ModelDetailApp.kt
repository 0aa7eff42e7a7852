/*
 * Holds a flat set of app settings as one Serializable object, so the whole instance can be
 * written and read with Java serialization. Nearly every value is text, even counts, flags and
 * prices, so readers must parse them and handle parse failures. Nullable fields start as null,
 * non-null strings start with the fixed defaults shown, and list fields start empty.
 */
package com.zentenix.notchscreenview.Models

import java.io.Serializable

class ModelDetailApp : Serializable {

    /**
     * Nullable but preset to "1", so it reads null only if null is assigned explicitly.
     */
    var adstatus: String? = "1"
    var yandexbanner: String? = null
    var fbbanner: String? = null
    var admobbanner: String? = null
    var yandexnative: String? = null
    var fbnative: String? = null
    var admobnative: String? = null
    var splashinter: String? = null
    var rewardedinterstitial: String? = null
    var yandexinter: String? = null
    var fbinter: String? = null
    var admobinter: String? = null
    var showmoreapps: String? = null
    var moreappspage: String? = null
    var moreappname: String? = null
    var moreapplink: String? = null
    /**
     * These lists start empty rather than null, so callers can iterate them without null checks.
     */
    var qurekabanner: ArrayList<String> = ArrayList()
    var qurekanative: ArrayList<String> = ArrayList()
    var qurekanativebanner: ArrayList<String> = ArrayList()
    var qurekainterstitial: ArrayList<String> = ArrayList()
    var privacy: String? = null
    var appscreennumber: String? = null
    var bignative: String? = null
    var yandexappopen: String? = null
    var admobappopen: String? = null
    var forceupdatelist: ArrayList<String> = ArrayList()
    var noupdatelist: ArrayList<String> = ArrayList()
    var latestversion: String? = null
    /**
     * This and the other non-null String fields always hold a value, starting from the default
     * shown here.
     */
    var showpurchasefirsttime: String = "2"
    var showpurchaseweekday: String = ""
    var premiumscreenintervalday: String = "0"
    var appopenorinter: String = "1"
    var callendlayoutshow: String = "1"
    var callendlayoutintervalminutes: String = "60"
    var callendlayoutperday: String = "3"
    var callendlayoutoneverycall: String = "1"
    var whichadsafterfail: String = "fb"
    var fbfailedtoyandex: String = "1"
    var showexit: String = "1"
    var premiumscreennewold: String = "1"
    /**
     * Prices are kept as text such as "39", so any arithmetic needs a conversion first.
     */
    var weeklyprice: String = "39"
    var monthlyprice: String = "49"
    var yearlyprice: String = "149"
    var lifetimeprice: String = "700"
    /**
     * These match lifetimeprice less 35% and 50% (700 × 0.65 = 455, 700 × 0.5 = 350), but they are
     * separate values, so changing lifetimeprice does not update them.
     */
    var lifetime35perdiscountprice: String = "455"
    var lifetime50perdiscountprice: String = "350"
    var trialdayscount: String? = null
    var interyandexsplash: String? = null
    var livecricountries: String? = null
    var livecribaseurl: String? = null
    var yandexcountries: String? = null
    var yandexeligibleuserpremiuminter: String?= null
    var admobeligibleuserpremiumreward: String? = null
    var whatsnewaftercall: String = "1"
    var isyandexon: String? = null
    var yandexcounter: String = "3"
    var counter : String? = null
    var admobreward : String? = null
    var yandexreward : String? = null
    var yandexpurchaseinter : String? = null
    var admobpurchasereward : String? = null
    var aiextrakeylist : ArrayList<String> = ArrayList()
    var bighowtousenative : String? = null
    var admobscreennative : String? = null
    var isfbpreload: String? = null
    var admobcallendnative: String? = null
    var admob2native: String? = null
    var typeofads: String? = null
    var splashtour: String? = null
    var showlanguage: String? = null
    var isdoublebanner: String? = null
    var bannertonative: String? = null
    var livecriscoremodule : String? = null
    var interopener : String? = null
    var christmasrange : String? = null
    var newyearrange : String? = null
    var expirynotificationhour : String? = null
    var fbnativebanner : String? = null
    /**
     * Display-style values such as "2M" and "37K" carry suffixes, so parsing them as numbers would
     * throw NumberFormatException.
     */
    var totalusers : String = "2M"
    var totalratings : String = "4.3"
    var totalreviews : String = "37K"
    var preventunknownapk : String = "1"
    var notchbannerbottom : String? = null

}
