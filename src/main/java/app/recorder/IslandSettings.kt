/*
 * Persists island display settings (colours, shape, font, amplitude, theme and a service flag) as
 * typed entries in a preferences file named "Dynamic_Island" opened through NotchPreferences.
 * Setters write through one editor created at construction and apply each change at once, and
 * getters read the same file with fixed fallback values. Because the preferences may be null,
 * every access uses safe calls, so without them setters do nothing and getters return their
 * defaults.
 */
package app.recorder

import android.content.Context
import android.content.SharedPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.utils.NotchPreferences

class IslandSettings(context: Context) {
    private var context: Context = context

    /**
     * Key names are mutable; reassigning one points both its setter and getter at a new entry, and
     * values stored under the old name stay behind.
     */
    var waveColorFromKey = "waveColorFrom"
    var textColorFromKey = "textColorFrom"
    var serviceKey = "service"
    var typeKey = "type"
    var shapeTypeKey = "shapeType"
    var fontStyleKey = "fontStyle"
    var amplitudeKey = "amplitude"
    var waveColorKey = "waveColor"
    var textColorKey = "textColor"
    var bgColorKey = "bgColor"


    var ntThemeKey = "ntTheme"
    var nwColorKey = "nwColor"
    var ntwTextColorKey = "ntwTextColor_ca"
    var ntFontKey = "ntFont"
    private val prefs: SharedPreferences?=NotchPreferences(context).openPrefs("Dynamic_Island")
    /**
     * One editor shared by all setters; apply updates the in-memory preferences at once, so a
     * getter called right after a setter already sees the new value.
     */
    private val editor: SharedPreferences.Editor? = prefs?.edit()

    fun setWaveColorFrom(v: Boolean) {
        editor?.putBoolean(waveColorFromKey, v)
        editor?.apply()
    }

    fun setService(v: Boolean) {
        editor?.putBoolean(serviceKey, v)
        editor?.apply()
    }

    fun setType(v: String?) {
        editor?.putString(typeKey, v)
        editor?.apply()
    }

    fun setShapeType(v: Int) {
        editor?.putInt(shapeTypeKey, v)
        editor?.apply()
    }

    fun setFontStyle(v: String?) {
        editor?.putString(fontStyleKey, v)
        editor?.apply()
    }

    fun setAmplitude(v: Int) {
        editor?.putInt(amplitudeKey, v)
        editor?.apply()
    }

    fun setWaveColor(v: Int) {
        editor?.putInt(waveColorKey, v)
        editor?.apply()
    }

    fun setTextColor(v: Int) {
        editor?.putInt(textColorKey, v)
        editor?.apply()
    }

    fun setTextColorFrom(v: Boolean) {
        editor?.putBoolean(textColorFromKey, v)
        editor?.apply()
    }




    fun getWaveColor(): Int {
        return prefs?.getInt(waveColorKey, 6) ?: 6
    }

    fun getTextColor(): Int {
        return prefs?.getInt(textColorKey, 0) ?: 0
    }

    fun isService(): Boolean {
        // getBoolean throws if the key holds a non-boolean value; that and any other failure read
        // as false.
        return try {
            prefs?.getBoolean(serviceKey, false) == true
        } catch (e: Exception) {
            false
        }
    }

    fun getAmplitude(): Int {
        return prefs?.getInt(amplitudeKey, 50) ?: 50
    }

    fun getFontStyle(): String {
        return prefs?.getString(fontStyleKey, "font/font_1.ttf")?:"font/font_1.ttf"
    }

    fun getType(): String {
        return prefs?.getString(typeKey, "newTheme")?:"newTheme"
    }

    fun getShapeType(): Int {
        return prefs?.getInt(shapeTypeKey, 5) ?: 5
    }

    // Without preferences these report true.
    fun isWaveColorFrom(): Boolean {
        return prefs?.getBoolean(waveColorFromKey, false) != false
    }

    fun isTextColorFrom(): Boolean {
        return prefs?.getBoolean(textColorFromKey, false) != false
    }


    /**
     * Reads any int key; the caller's default comes back both when the key is missing and when
     * there are no preferences.
     */
    fun getInt(k: String, v: Int) :Int{
        return prefs?.getInt(k,v) ?: v
    }

    fun putInt(k: String, v: Int) {
        editor?.putInt(k, v)
        editor?.apply()
    }


    /**
     * Stored under its own key, separate from fontStyleKey, although both fall back to the same
     * font path.
     */
    fun setFont(v: String?) {
        editor?.putString(ntFontKey, v)
        editor?.apply()
    }

    fun getFont() :String {
        return prefs?.getString(ntFontKey, "font/font_1.ttf") ?: "font/font_1.ttf"
    }

    fun setNtwTextColor(v: Int) {
        editor?.putInt(ntwTextColorKey, v)?.apply()
    }

    fun getNtwTextColor() :Int {
        return prefs?.getInt(ntwTextColorKey, 0) ?: 0
    }

    fun setNtTheme(v: Int) {
        try {
            editor?.putInt(ntThemeKey, v)
            editor?.apply()
        }
        catch (exception: Exception){

        }
    }

    fun getNtTheme() :Int {
        return  try {
            // The !! turns missing preferences into an exception, so the catch returns the owl
            // drawable id then and on a type mismatch, and a missing key yields that id as well.
            prefs?.getInt(ntThemeKey, R.drawable.owl)!!
        }
        catch (ex: Exception){
            R.drawable.owl
        }


    }

    fun setNwColor(v: Int) {
        editor?.putInt(nwColorKey, v)?.apply()
    }

    fun getNwColor() :Int {
        return prefs?.getInt(nwColorKey, 0) ?: 0
    }
}
