/*
 * Maps the attributes of each custom view to positions in an array. Each int[] lists the attribute
 * resource IDs that one view type accepts, and each Group_attribute int gives the index of that
 * attribute within its group's array. A caller passes the array to Context.obtainStyledAttributes
 * and then reads values from the returned TypedArray by the matching index. Because of this, an
 * array and its index constants must stay in step: reordering one without the other makes every
 * read pick up a different attribute.
 */
package com.zentenix.notchscreenview;

/**
 * Indices restart at 0 for every group, so SwitchView_enabled and WaveView_waveAmplitude are both
 * 0. Each constant is meaningful only against its own group's array.
 */
public final class R$styleable {
    /**
     * The AnalogClock indices 0 to 3 address the four slots of the AnalogClock array, so
     * ringClockTics at 2 reads the third ID.
     */
    public static int AnalogClock_calenderClockBase = 0;
    public static int AnalogClock_digitalClockRingWidth = 1;
    public static int AnalogClock_ringClockTics = 2;
    public static int AnalogClock_simpleClockSize = 3;
    public static int CircularProgressView_cpv_bgColor = 0;
    public static int CircularProgressView_cpv_progressColor = 1;
    public static int CustomRadiusCardView_customRadius = 0;
    public static int DigitalClock_clockSize = 0;
    /**
     * FlexibleAspectRatioLayout indices run from 0 to 6 with no gaps, matching its seven-entry
     * array, and widthRatio at 6 is the last slot. Any index added to a group needs an array entry
     * at that same position.
     */
    public static int FlexibleAspectRatioLayout_aspectRatio = 0;
    public static int FlexibleAspectRatioLayout_darkFlexBackground = 1;
    public static int FlexibleAspectRatioLayout_darkFlexBackgroundTint = 2;
    public static int FlexibleAspectRatioLayout_lightFlexBackground = 3;
    public static int FlexibleAspectRatioLayout_lightFlexBackgroundTint = 4;
    public static int FlexibleAspectRatioLayout_usingHeight = 5;
    public static int FlexibleAspectRatioLayout_widthRatio = 6;
    /**
     * FullMargeView has six slots, 0 to 5, which follow the alphabetical order of the attribute
     * names, from backRadius through timeFont.
     */
    public static int FullMargeView_backRadius = 0;
    public static int FullMargeView_feelsLike = 1;
    public static int FullMargeView_imageSize = 2;
    public static int FullMargeView_itemWidth = 3;
    public static int FullMargeView_temperatureFont = 4;
    public static int FullMargeView_timeFont = 5;
    /**
     * Within a group, index order follows the attribute names alphabetically. Here
     * darkBackgroundText is 0, darkColor is 2, lightColor is 5 and resId is 6.
     */
    public static int MyLanguageTextView_darkBackgroundText = 0;
    public static int MyLanguageTextView_darkBackgroundTextTint = 1;
    public static int MyLanguageTextView_darkColor = 2;
    public static int MyLanguageTextView_lightBackgroundText = 3;
    public static int MyLanguageTextView_lightBackgroundTextTint = 4;
    public static int MyLanguageTextView_lightColor = 5;
    public static int MyLanguageTextView_resId = 6;
    /**
     * Every MyTheme group pairs dark and light entries. Dark names sort first, so dark indices
     * come before light ones; for example, darkCardBackgroundColor is 0 and
     * lightCardBackgroundColor is 1.
     */
    public static int MyThemeCardView_darkCardBackgroundColor = 0;
    public static int MyThemeCardView_lightCardBackgroundColor = 1;
    public static int MyThemeCheckBox_darkButtonCompat = 0;
    public static int MyThemeCheckBox_lightButtonCompat = 1;
    public static int MyThemeConstraintLayout_darkBackgroundConst = 0;
    public static int MyThemeConstraintLayout_darkBackgroundTintConst = 1;
    public static int MyThemeConstraintLayout_lightBackgroundConst = 2;
    public static int MyThemeConstraintLayout_lightBackgroundTintConst = 3;
    /**
     * MyThemeEditText holds eight entries, with the dark ones at 0 to 3 and the light ones at 4 to
     * 7. Each light index is its dark counterpart plus four, so darkETTextColor at 3 pairs with
     * lightETTextColor at 7.
     */
    public static int MyThemeEditText_darkETBackground = 0;
    public static int MyThemeEditText_darkETBackgroundTint = 1;
    public static int MyThemeEditText_darkETHintColor = 2;
    public static int MyThemeEditText_darkETTextColor = 3;
    public static int MyThemeEditText_lightETBackground = 4;
    public static int MyThemeEditText_lightETBackgroundTint = 5;
    public static int MyThemeEditText_lightETHintColor = 6;
    public static int MyThemeEditText_lightETTextColor = 7;
    public static int MyThemeFrameLayout_darkBackgroundFrame = 0;
    public static int MyThemeFrameLayout_darkBackgroundTintFrame = 1;
    public static int MyThemeFrameLayout_lightBackgroundFrame = 2;
    public static int MyThemeFrameLayout_lightBackgroundTintFrame = 3;
    public static int MyThemeImageView_darkSrc = 0;
    public static int MyThemeImageView_darkTint = 1;
    public static int MyThemeImageView_lightSrc = 2;
    public static int MyThemeImageView_lightTint = 3;
    public static int MyThemeLinearLayout_darkBackground = 0;
    public static int MyThemeLinearLayout_darkBackgroundTint = 1;
    public static int MyThemeLinearLayout_lightBackground = 2;
    public static int MyThemeLinearLayout_lightBackgroundTint = 3;
    public static int MyThemeNavigationView_darkBackgroundNav = 0;
    public static int MyThemeNavigationView_darkBackgroundTintNav = 1;
    public static int MyThemeNavigationView_lightBackgroundNav = 2;
    public static int MyThemeNavigationView_lightBackgroundTintNav = 3;
    public static int MyThemeProgressBar_darkIndeterminateTint = 0;
    public static int MyThemeProgressBar_lightIndeterminateTint = 1;
    public static int MyThemeRatingBar_darkSecondaryProgressTint = 0;
    public static int MyThemeRatingBar_lightSecondaryProgressTint = 1;
    public static int MyThemeRelativeLayout_darkBackgroundRes = 0;
    public static int MyThemeRelativeLayout_darkBgTint = 1;
    public static int MyThemeRelativeLayout_lightBackgroundRes = 2;
    public static int MyThemeRelativeLayout_lightBgTint = 3;
    public static int MyThemeSeekBar_darkProgressDrawable = 0;
    public static int MyThemeSeekBar_darkThumb = 1;
    public static int MyThemeSeekBar_lightProgressDrawable = 2;
    public static int MyThemeSeekBar_lightThumb = 3;
    public static int MyThemeView_darkDividerColor = 0;
    public static int MyThemeView_lightDividerColor = 1;
    /**
     * RoundedClipLayout keeps a shared cornerRadius at 4 beside four per-corner radii at 2, 3, 5
     * and 6. These are separate slots, each read independently.
     */
    public static int RoundedClipLayout_borderColor = 0;
    public static int RoundedClipLayout_borderWidth = 1;
    public static int RoundedClipLayout_bottomLeftRadius = 2;
    public static int RoundedClipLayout_bottomRightRadius = 3;
    public static int RoundedClipLayout_cornerRadius = 4;
    public static int RoundedClipLayout_topLeftRadius = 5;
    public static int RoundedClipLayout_topRightRadius = 6;
    /**
     * SquareImageView_useHeight at 2 is the last slot of the three-entry SquareImageView array.
     */
    public static int SquareImageView_image = 0;
    public static int SquareImageView_tint = 1;
    public static int SquareImageView_useHeight = 2;
    public static int StandByAnalogCalender_analogCalenderDate = 0;
    public static int StandByAnalogCalender_analogCalenderDay = 1;
    public static int StandByAnalogCalender_analogCalenderMonth = 2;
    /**
     * StandByCalender uses indices 0 to 4. The name mothSize is used as written, and its spelling
     * must match the declared attribute.
     */
    public static int StandByCalender_calenderCircleRadius = 0;
    public static int StandByCalender_calenderSpacing = 1;
    public static int StandByCalender_dateSize = 2;
    public static int StandByCalender_daySize = 3;
    public static int StandByCalender_mothSize = 4;
    /**
     * StandByScroller has a one-entry array, so orientation at 0 is its only valid index.
     */
    public static int StandByScroller_orientation = 0;
    /**
     * SwitchView_enabled at 0 is a custom attribute slot read from this group's TypedArray. It is
     * distinct from the enabled state a view holds.
     */
    public static int SwitchView_enabled = 0;
    public static int SwitchView_offImage = 1;
    public static int SwitchView_onImage = 2;
    /**
     * WaveView uses ten indices, 0 to 9. Only these constants tie each wave setting to its slot.
     */
    public static int WaveView_waveAmplitude = 0;
    public static int WaveView_waveBackgroundColor = 1;
    public static int WaveView_waveColor = 2;
    public static int WaveView_waveDensity = 3;
    public static int WaveView_waveFrequency = 4;
    public static int WaveView_waveNumberOfWaves = 5;
    public static int WaveView_wavePhaseShift = 6;
    public static int WaveView_wavePrimaryLineWidth = 7;
    public static int WaveView_waveSecondaryLineWidth = 8;
    public static int WaveView_waveXAxisPositionMultiplier = 9;
    /**
     * Every array below lists its attribute IDs in ascending numeric order, and the index
     * constants above point into them by position. For example, AnalogClock[3] holds the ID for
     * simpleClockSize.
     */
    public static int[] AnalogClock = {2130968776, 2130969112, 2130969911, 2130970022};
    public static int[] CircularProgressView = {2130969020, 2130969027};
    public static int[] CustomRadiusCardView = {2130969047};
    public static int[] DigitalClock = {2130968861};
    public static int[] FlexibleAspectRatioLayout = {2130968666, 2130969071, 2130969072, 2130969534, 2130969535, 2130970384, 2130970417};
    public static int[] FullMargeView = {2130968680, 2130969239, 2130969358, 2130969411, 2130970204, 2130970297};
    public static int[] MyLanguageTextView = {2130969056, 2130969057, 2130969065, 2130969519, 2130969520, 2130969528, 2130969907};
    public static int[] MyThemeCardView = {2130969064, 2130969527};
    public static int[] MyThemeCheckBox = {2130969063, 2130969526};
    public static int[] MyThemeConstraintLayout = {2130969052, 2130969059, 2130969515, 2130969522};
    public static int[] MyThemeEditText = {2130969067, 2130969068, 2130969069, 2130969070, 2130969530, 2130969531, 2130969532, 2130969533};
    public static int[] MyThemeFrameLayout = {2130969053, 2130969060, 2130969516, 2130969523};
    public static int[] MyThemeImageView = {2130969076, 2130969078, 2130969539, 2130969541};
    public static int[] MyThemeLinearLayout = {2130969051, 2130969058, 2130969514, 2130969521};
    public static int[] MyThemeNavigationView = {2130969054, 2130969061, 2130969517, 2130969524};
    public static int[] MyThemeProgressBar = {2130969073, 2130969536};
    public static int[] MyThemeRatingBar = {2130969075, 2130969538};
    public static int[] MyThemeRelativeLayout = {2130969055, 2130969062, 2130969518, 2130969525};
    public static int[] MyThemeSeekBar = {2130969074, 2130969077, 2130969537, 2130969540};
    public static int[] MyThemeView = {2130969066, 2130969529};
    /**
     * RoundedClipLayout's seven IDs match indices 0 to 6, from borderColor through topRightRadius.
     */
    public static int[] RoundedClipLayout = {2130968729, 2130968732, 2130968736, 2130968738, 2130968988, 2130970328, 2130970329};
    public static int[] SquareImageView = {2130969351, 2130970300, 2130970379};
    public static int[] StandByAnalogCalender = {2130968650, 2130968651, 2130968652};
    public static int[] StandByCalender = {2130968775, 2130968777, 2130969079, 2130969082, 2130969683};
    public static int[] StandByScroller = {2130969756};
    public static int[] SwitchView = {2130969179, 2130969744, 2130969748};
    /**
     * WaveView holds ten IDs, so waveXAxisPositionMultiplier at 9 reads the final entry.
     */
    public static int[] WaveView = {2130970400, 2130970401, 2130970402, 2130970404, 2130970405, 2130970406, 2130970410, 2130970411, 2130970412, 2130970415};

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private R$styleable() {
    }
}
