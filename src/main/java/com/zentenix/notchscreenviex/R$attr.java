/*
 * Holds integer ids of attributes that layouts and themes can set on the app's views and styles. A
 * reader passes ids to Context.obtainStyledAttributes or Theme.resolveAttribute, then pulls typed
 * values from the returned TypedArray, which must be recycled afterwards. The fields are public
 * static but not final, so they are not compile-time constants: they cannot be switch case labels,
 * and an assignment anywhere changes the id that every later reader sees.
 */
package com.zentenix.notchscreenviex;

public final class R$attr {
    /**
     * Private so the class only groups static fields and cannot be instantiated from outside.
     */
    private R$attr() {
    }

    public static int analogCalenderDate = 2130968650;
    public static int analogCalenderDay = 2130968651;
    public static int analogCalenderMonth = 2130968652;
    public static int aspectRatio = 2130968666;
    public static int backRadius = 2130968680;
    public static int borderColor = 2130968729;
    public static int borderWidth = 2130968732;
    public static int bottomLeftRadius = 2130968736;
    public static int bottomRightRadius = 2130968738;
    /**
     * calenderCircleRadius, calenderClockBase and calenderSpacing keep the calender spelling used
     * by the analogCalender ids, and layouts must match it exactly, since attribute names are
     * resolved by exact text.
     */
    public static int calenderCircleRadius = 2130968775;
    public static int calenderClockBase = 2130968776;
    public static int calenderSpacing = 2130968777;
    public static int clockSize = 2130968861;
    public static int cornerRadius = 2130968988;
    /**
     * Ids must be read by field name, never by adding an offset to a neighbour's value, since
     * consecutive fields here do not hold consecutive numbers; cpv_bgColor and cpv_progressColor,
     * for example, differ by 7.
     */
    public static int cpv_bgColor = 2130969020;
    public static int cpv_progressColor = 2130969027;
    public static int customRadius = 2130969047;
    /**
     * The 28 dark ids from darkBackground to darkTint each have a light counterpart with the same
     * suffix, from lightBackground to lightTint; the two sets are distinct ids, so a reader asking
     * for one side never gets the other's value.
     */
    public static int darkBackground = 2130969051;
    public static int darkBackgroundConst = 2130969052;
    public static int darkBackgroundFrame = 2130969053;
    public static int darkBackgroundNav = 2130969054;
    public static int darkBackgroundRes = 2130969055;
    public static int darkBackgroundText = 2130969056;
    public static int darkBackgroundTextTint = 2130969057;
    public static int darkBackgroundTint = 2130969058;
    public static int darkBackgroundTintConst = 2130969059;
    public static int darkBackgroundTintFrame = 2130969060;
    public static int darkBackgroundTintNav = 2130969061;
    public static int darkBgTint = 2130969062;
    public static int darkButtonCompat = 2130969063;
    public static int darkCardBackgroundColor = 2130969064;
    public static int darkColor = 2130969065;
    public static int darkDividerColor = 2130969066;
    public static int darkETBackground = 2130969067;
    public static int darkETBackgroundTint = 2130969068;
    public static int darkETHintColor = 2130969069;
    public static int darkETTextColor = 2130969070;
    public static int darkFlexBackground = 2130969071;
    public static int darkFlexBackgroundTint = 2130969072;
    public static int darkIndeterminateTint = 2130969073;
    public static int darkProgressDrawable = 2130969074;
    public static int darkSecondaryProgressTint = 2130969075;
    public static int darkSrc = 2130969076;
    public static int darkThumb = 2130969077;
    public static int darkTint = 2130969078;
    public static int dateSize = 2130969079;
    public static int daySize = 2130969082;
    public static int digitalClockRingWidth = 2130969112;
    /**
     * enabled, orientation and tint share names with attributes in android.R.attr, but these
     * fields hold this package's own ids, which are different numbers, so the two cannot be
     * swapped.
     */
    public static int enabled = 2130969179;
    public static int feelsLike = 2130969239;
    public static int image = 2130969351;
    public static int imageSize = 2130969358;
    public static int itemWidth = 2130969411;
    public static int lightBackground = 2130969514;
    public static int lightBackgroundConst = 2130969515;
    public static int lightBackgroundFrame = 2130969516;
    public static int lightBackgroundNav = 2130969517;
    public static int lightBackgroundRes = 2130969518;
    public static int lightBackgroundText = 2130969519;
    public static int lightBackgroundTextTint = 2130969520;
    public static int lightBackgroundTint = 2130969521;
    public static int lightBackgroundTintConst = 2130969522;
    public static int lightBackgroundTintFrame = 2130969523;
    public static int lightBackgroundTintNav = 2130969524;
    public static int lightBgTint = 2130969525;
    public static int lightButtonCompat = 2130969526;
    public static int lightCardBackgroundColor = 2130969527;
    public static int lightColor = 2130969528;
    public static int lightDividerColor = 2130969529;
    public static int lightETBackground = 2130969530;
    public static int lightETBackgroundTint = 2130969531;
    public static int lightETHintColor = 2130969532;
    public static int lightETTextColor = 2130969533;
    public static int lightFlexBackground = 2130969534;
    public static int lightFlexBackgroundTint = 2130969535;
    public static int lightIndeterminateTint = 2130969536;
    public static int lightProgressDrawable = 2130969537;
    public static int lightSecondaryProgressTint = 2130969538;
    public static int lightSrc = 2130969539;
    public static int lightThumb = 2130969540;
    public static int lightTint = 2130969541;
    /**
     * mothSize is spelled as it stands, so layouts must use that exact name to reach this id; it
     * is distinct from daySize and dateSize.
     */
    public static int mothSize = 2130969683;
    public static int offImage = 2130969744;
    public static int onImage = 2130969748;
    public static int orientation = 2130969756;
    public static int resId = 2130969907;
    public static int ringClockTics = 2130969911;
    public static int simpleClockSize = 2130970022;
    public static int temperatureFont = 2130970204;
    public static int timeFont = 2130970297;
    public static int tint = 2130970300;
    public static int topLeftRadius = 2130970328;
    public static int topRightRadius = 2130970329;
    /**
     * useHeight and usingHeight are two separate ids despite their similar names; a value set
     * under one is not seen by a reader of the other.
     */
    public static int useHeight = 2130970379;
    public static int usingHeight = 2130970384;
    public static int waveAmplitude = 2130970400;
    public static int waveBackgroundColor = 2130970401;
    public static int waveColor = 2130970402;
    public static int waveDensity = 2130970404;
    public static int waveFrequency = 2130970405;
    public static int waveNumberOfWaves = 2130970406;
    public static int wavePhaseShift = 2130970410;
    public static int wavePrimaryLineWidth = 2130970411;
    public static int waveSecondaryLineWidth = 2130970412;
    public static int waveXAxisPositionMultiplier = 2130970415;
    public static int widthRatio = 2130970417;
}
