/*
 * Maps font display names to Typefaces built from bundled font resources, and builds a list of
 * every such font. Both loadFontByName and loadAllFonts go through loadFontResource, which turns
 * any load failure into Typeface.DEFAULT, so callers always get a usable Typeface. Nothing is
 * cached here; each call asks ResourcesCompat for the resources again.
 */
package app.notch2

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.zentenix.notchscreenviex.R

object FontLoader2 {
    /**
     * Matching is exact and case-sensitive on the display name. An unknown name gives
     * Typeface.DEFAULT, and so does "System". Example: "Core UI" loads R.font.ios_medium, while
     * "core ui" falls to the else branch.
     */
    fun loadFontByName(
        context: Context,
        fontName: String
    ): Typeface {
        // These 21 names cover the same 20 font resources as loadAllFonts, plus the system
        // default. A new font must therefore be added both here and in loadAllFonts.
        when (fontName) {
            "Museo Moerno" -> return loadFontResource(context, R.font.museo_moerno)
            "Baloo Bhai" -> return loadFontResource(context, R.font.baloo_bhai)
            "Sansita" -> return loadFontResource(context, R.font.sansita)
            "Core UI" -> return loadFontResource(context, R.font.ios_medium)
            "Padkova" -> return loadFontResource(context, R.font.podkova_medium)
            "Edu" -> return loadFontResource(context, R.font.edu)
            "Dyna Puff" -> return loadFontResource(context, R.font.dyna_puff)
            "RhodiumLibre" -> return loadFontResource(context, R.font.rhodium_libre)
            "DMSerifText" -> return loadFontResource(context, R.font.dmseriftext_regular)
            "McLaren" -> return loadFontResource(context, R.font.mclaren)
            "Madimi One" -> return loadFontResource(context, R.font.madimi_one)
            "SulphurPoint" -> return loadFontResource(context, R.font.sulphurpoint_bold)
            "Freeman" -> return loadFontResource(context, R.font.freeman_regular)
            "ComicRelief" -> return loadFontResource(context, R.font.comicrelief_regular)
            "Bricolage" -> return loadFontResource(context, R.font.bricolage)
            "El Messiri" -> return loadFontResource(context, R.font.el_messiri)
            "System" -> return Typeface.DEFAULT
            "Lora" -> return loadFontResource(context, R.font.lora)
            "Pathway" -> return loadFontResource(context, R.font.pathway_font)
            "Nunito" -> return loadFontResource(context, R.font.nunito)
            "Bayon" -> return loadFontResource(context, R.font.bayon)
            else -> return Typeface.DEFAULT
        }
    }

    /**
     * Loads every font eagerly, costing one resource load per entry. A failed entry appears as
     * Typeface.DEFAULT rather than being dropped, so the list always has 21 items with the default
     * first. The order differs from the branches in loadFontByName, so a list index cannot be
     * matched to those names by position.
     */
    fun loadAllFonts(context: Context): List<Typeface> {
        return listOf(
            Typeface.DEFAULT,
            loadFontResource(context, R.font.ios_medium),
            loadFontResource(context, R.font.podkova_medium),
            loadFontResource(context, R.font.nunito),
            loadFontResource(context, R.font.mclaren),
            loadFontResource(context, R.font.freeman_regular),
            loadFontResource(context, R.font.dmseriftext_regular),
            loadFontResource(context, R.font.comicrelief_regular),
            loadFontResource(context, R.font.sulphurpoint_bold),
            loadFontResource(context, R.font.sansita),
            loadFontResource(context, R.font.museo_moerno),
            loadFontResource(context, R.font.rhodium_libre),
            loadFontResource(context, R.font.bayon),
            loadFontResource(context, R.font.bricolage),
            loadFontResource(context, R.font.lora),
            loadFontResource(context, R.font.madimi_one),
            loadFontResource(context, R.font.el_messiri),
            loadFontResource(context, R.font.dyna_puff),
            loadFontResource(context, R.font.pathway_font),
            loadFontResource(context, R.font.baloo_bhai),
            loadFontResource(context, R.font.edu)
        )
    }

    /**
     * Never throws and never returns null: a null result or any exception from ResourcesCompat.getFont yields
     * Typeface.DEFAULT, so a broken font silently shows the default.
     */
    fun loadFontResource(
        context: Context,
        fontResourceId: Int
    ): Typeface {
        // The catch handles lookup failures such as an id with no usable font. The Elvis operator
        // on the next line handles a null result. Both paths give the same fallback.
        try {
            return ResourcesCompat.getFont(context, fontResourceId) ?: Typeface.DEFAULT
        } catch (e: Exception) {
            return Typeface.DEFAULT
        }
    }
}
