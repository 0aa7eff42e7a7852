/*
 * Holds integer ids of font resources; ResourcesCompat.getFont(context, id) or, from API 26,
 * Resources.getFont turns one into a Typeface for a TextView or Paint, and both throw
 * Resources.NotFoundException when the id cannot be resolved.
 */
package com.zentenix.notchscreenviex;

public final class R$font {
    /**
     * Private so the class only groups static fields and cannot be instantiated from outside.
     */
    private R$font() {
    }

    public static int baloo_bhai = 2131296256;
    public static int bayon = 2131296257;
    public static int bricolage = 2131296258;
    public static int bruno_ace_sc = 2131296259;
    public static int comicrelief_regular = 2131296260;
    public static int dmseriftext_regular = 2131296261;
    public static int dyna_puff = 2131296262;
    public static int edu = 2131296263;
    public static int el_messiri = 2131296264;
    public static int elma_sansa = 2131296265;
    public static int freeman_regular = 2131296266;
    /**
     * The four ios_ ids are separate font resources, so switching between ios_bold and ios_medium
     * means passing a different id rather than setting a style on one Typeface.
     */
    public static int ios_bold = 2131296267;
    public static int ios_medium = 2131296268;
    public static int ios_reg = 2131296269;
    public static int ios_semi_bold = 2131296270;
    public static int karantina_bold = 2131296271;
    public static int karantina_regular = 2131296272;
    public static int lora = 2131296273;
    public static int madimi_one = 2131296274;
    public static int major_mono_regular = 2131296275;
    public static int mclaren = 2131296276;
    public static int museo_moerno = 2131296286;
    public static int nunito = 2131296287;
    public static int oswald_bold = 2131296288;
    public static int pathway_font = 2131296289;
    public static int podkova_medium = 2131296290;
    public static int poiret_one = 2131296291;
    public static int poiretone_regular = 2131296292;
    public static int rhodium_libre = 2131296293;
    public static int sansita = 2131296295;
    public static int sixcaps_regular = 2131296296;
    public static int sulphurpoint_bold = 2131296297;
}
