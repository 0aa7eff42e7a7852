/*
 * Holds typed references to the required views of the activity_weather layout, so callers read
 * fields instead of repeating id lookups. Either inflate overload builds the view tree and passes
 * its root to bind. bind looks up each id below that root in a fixed nested order and hands all
 * results to the constructor. If any lookup returns null, bind stops at that id and throws a
 * NullPointerException naming it, so a binding is only returned when every required view was
 * found. The root is stored twice, as rootView and rootLayout, and both hold the same object.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.weatherpkgs.customView.FullMargeView;
import com.zentenix.notchscreenviex.weatherpkgs.customView.SwitchView;
import androidx.viewbinding.ViewBindings;

/**
 * Instances only hold references: every field is public and final and is set once by the
 * constructor, and bind checks all of them for null before construction.
 */
public final class ActivityWeatherBinding {

  /**
   * Looked up first in bind, so a layout without this id fails at once and the error names
   * InfoView even if other ids are absent too.
   */
  @NonNull public final LinearLayout InfoView;

  /**
   * bind declares its lookup result as MyLanguageTextView, so the view with this id must be that
   * class or a subclass, or the assignment there throws ClassCastException.
   */
  @NonNull public final MyLanguageTextView appearance;

  /**
   * A LinearLayout, not a button class; bind attaches no listeners, so any click handling is set
   * up by the code that holds this binding.
   */
  @NonNull public final LinearLayout backButton;

  /**
   * This and backgroundLottieSmall are Lottie views found by separate ids, and both are required;
   * bind does not load or start any animation in them.
   */
  @NonNull public final LottieAnimationView backgroundLottie;

  @NonNull public final LottieAnimationView backgroundLottieSmall;

  /**
   * bigBlur and smallBlur are plain ImageViews found far apart in the lookup chain, sixth and
   * thirty-second, so each can be reported missing on its own.
   */
  @NonNull public final ImageView bigBlur;

  @NonNull public final LinearLayout btnBigWeatherRefresh;

  /**
   * The Off and On variants are distinct ids and distinct fields; bind checks Off first, so a
   * layout lacking both reports btnHideOnNotificationOff.
   */
  @NonNull public final LinearLayout btnHideOnNotificationOff;

  @NonNull public final LinearLayout btnHideOnNotificationOn;

  /**
   * Paired with btnSmallAnimationOn and with the ImageViews imgSmallAnimationOff and
   * imgSmallAnimationOn; all four are separate required ids.
   */
  @NonNull public final LinearLayout btnSmallAnimationOff;

  @NonNull public final LinearLayout btnSmallAnimationOn;

  @NonNull public final LinearLayout changeAppearance;

  @NonNull public final LinearLayout changeTemperatureFormat;

  @NonNull public final LinearLayout changeTimeFormat;

  @NonNull public final TextView currentBigTempTemperature;

  /**
   * Typed as the project's SwitchView, like imgSwitchWeather, switchEnableWeatherInSmallNotch and
   * switchshowrefreshIcon, so all four ids must resolve to a view of that class.
   */
  @NonNull public final SwitchView currentLocation;

  @NonNull public final TextView currentTempeSmall;

  @NonNull public final ImageView currentWeatherIconSmall;

  /**
   * Nineteenth lookup; bind only checks that a FullMargeView with this id exists and leaves it
   * unconfigured.
   */
  @NonNull public final FullMargeView forecastView;

  @NonNull public final ImageView imgCurrentWeatherBigTemp;

  @NonNull public final ImageView imgHideOnNotificationOff;

  @NonNull public final ImageView imgHideOnNotificationOn;

  @NonNull public final ImageView imgSmallAnimationOff;

  @NonNull public final ImageView imgSmallAnimationOn;

  /**
   * Despite the img prefix this is a SwitchView; the declared type, not the name, decides which
   * class the view with this id must be.
   */
  @NonNull public final SwitchView imgSwitchWeather;

  @NonNull public final LinearLayout layoutChangeForTheSmallWeather;

  /**
   * Shares the MyThemeLinearLayout type with the root, but it is a child found by id, while
   * rootView and rootLayout are the root itself.
   */
  @NonNull public final MyThemeLinearLayout layoutCurrentLocation;

  /**
   * Twenty-eighth lookup; right after it bind casts the root for rootLayout, then continues with
   * nestScrollView.
   */
  @NonNull public final MyLanguageTextView loadingData;

  /**
   * An AndroidX view; like every other field it may sit at any depth under the root, because the
   * child lookup searches whole subtrees.
   */
  @NonNull public final NestedScrollView nestScrollView;

  @NonNull public final LinearLayout refreshErrorView;

  @NonNull public final LinearLayout searchCity;

  @NonNull public final ImageView smallBlur;

  @NonNull public final LinearLayout smallWaeatherAnimationLayout;

  @NonNull public final RelativeLayout smallWeateher;

  @NonNull public final SwitchView switchEnableWeatherInSmallNotch;

  /**
   * A missing switchshowrefreshIcon is reported only if all thirty-five lookups before it
   * succeeded.
   */
  @NonNull public final SwitchView switchshowrefreshIcon;

  @NonNull public final MyLanguageTextView temperature;

  @NonNull public final MyLanguageTextView time;

  @NonNull public final MyLanguageTextView tvEnableWeatherInstruction;

  @NonNull public final MyLanguageTextView tvHideWeatherSubtitle;

  /**
   * Declared as a plain TextView, like txtActWeatherType and txtWeatherFeelsLike, so the layout
   * may use any TextView for this id, unlike the MyLanguageTextView fields next to it.
   */
  @NonNull public final TextView txtActLocationName;

  @NonNull public final MyLanguageTextView txtActSelectedLoc;

  @NonNull public final TextView txtActWeatherType;

  @NonNull public final TextView txtWeatherFeelsLike;

  /**
   * Forty-fifth lookup; only weatherErrorProgressBar, weatherErrorView and weatherLoading are
   * checked after it.
   */
  @NonNull public final MyLanguageTextView txtWeatherLastUpdate;

  @NonNull public final ProgressBar weatherErrorProgressBar;

  /**
   * One of two RelativeLayout fields, with smallWeateher; both must be that class or a subclass
   * for bind to assign them.
   */
  @NonNull public final RelativeLayout weatherErrorView;

  /**
   * Last lookup in bind, so its absence is reported only when all forty-seven earlier ids were
   * found.
   */
  @NonNull public final ProgressBar weatherLoading;

  /**
   * getRoot returns this field; it is the inflated or bound top view, not a child found by id.
   */
  @NonNull public final MyThemeLinearLayout rootView;

  /**
   * Set from the same cast of the root as rootView, so both fields hold one object; no id lookup
   * backs it, and it can never be reported missing.
   */
  @NonNull public final MyThemeLinearLayout rootLayout;

  public ActivityWeatherBinding(@NonNull MyThemeLinearLayout rootView,
      @NonNull LinearLayout InfoView,
      @NonNull MyLanguageTextView appearance, @NonNull LinearLayout backButton,
      @NonNull LottieAnimationView backgroundLottie,
      @NonNull LottieAnimationView backgroundLottieSmall, @NonNull ImageView bigBlur,
      @NonNull LinearLayout btnBigWeatherRefresh, @NonNull LinearLayout btnHideOnNotificationOff,
      @NonNull LinearLayout btnHideOnNotificationOn, @NonNull LinearLayout btnSmallAnimationOff,
      @NonNull LinearLayout btnSmallAnimationOn, @NonNull LinearLayout changeAppearance,
      @NonNull LinearLayout changeTemperatureFormat, @NonNull LinearLayout changeTimeFormat,
      @NonNull TextView currentBigTempTemperature, @NonNull SwitchView currentLocation,
      @NonNull TextView currentTempeSmall, @NonNull ImageView currentWeatherIconSmall,
      @NonNull FullMargeView forecastView, @NonNull ImageView imgCurrentWeatherBigTemp,
      @NonNull ImageView imgHideOnNotificationOff, @NonNull ImageView imgHideOnNotificationOn,
      @NonNull ImageView imgSmallAnimationOff, @NonNull ImageView imgSmallAnimationOn,
      @NonNull SwitchView imgSwitchWeather, @NonNull LinearLayout layoutChangeForTheSmallWeather,
      @NonNull MyThemeLinearLayout layoutCurrentLocation, @NonNull MyLanguageTextView loadingData,
      @NonNull MyThemeLinearLayout rootLayout, @NonNull NestedScrollView nestScrollView,
      @NonNull LinearLayout refreshErrorView, @NonNull LinearLayout searchCity,
      @NonNull ImageView smallBlur, @NonNull LinearLayout smallWaeatherAnimationLayout,
      @NonNull RelativeLayout smallWeateher, @NonNull SwitchView switchEnableWeatherInSmallNotch,
      @NonNull SwitchView switchshowrefreshIcon, @NonNull MyLanguageTextView temperature,
      @NonNull MyLanguageTextView time, @NonNull MyLanguageTextView tvEnableWeatherInstruction,
      @NonNull MyLanguageTextView tvHideWeatherSubtitle, @NonNull TextView txtActLocationName,
      @NonNull MyLanguageTextView txtActSelectedLoc, @NonNull TextView txtActWeatherType,
      @NonNull TextView txtWeatherFeelsLike, @NonNull MyLanguageTextView txtWeatherLastUpdate,
      @NonNull ProgressBar weatherErrorProgressBar, @NonNull RelativeLayout weatherErrorView,
      @NonNull ProgressBar weatherLoading) {
    // The assignments are independent, and nothing reads a field during construction, so their
    // order has no effect.
    this.rootView = rootView;
    this.InfoView = InfoView;
    this.appearance = appearance;
    this.backButton = backButton;
    this.backgroundLottie = backgroundLottie;
    this.backgroundLottieSmall = backgroundLottieSmall;
    this.bigBlur = bigBlur;
    this.btnBigWeatherRefresh = btnBigWeatherRefresh;
    this.btnHideOnNotificationOff = btnHideOnNotificationOff;
    this.btnHideOnNotificationOn = btnHideOnNotificationOn;
    this.btnSmallAnimationOff = btnSmallAnimationOff;
    this.btnSmallAnimationOn = btnSmallAnimationOn;
    this.changeAppearance = changeAppearance;
    this.changeTemperatureFormat = changeTemperatureFormat;
    this.changeTimeFormat = changeTimeFormat;
    this.currentBigTempTemperature = currentBigTempTemperature;
    this.currentLocation = currentLocation;
    this.currentTempeSmall = currentTempeSmall;
    this.currentWeatherIconSmall = currentWeatherIconSmall;
    this.forecastView = forecastView;
    this.imgCurrentWeatherBigTemp = imgCurrentWeatherBigTemp;
    this.imgHideOnNotificationOff = imgHideOnNotificationOff;
    this.imgHideOnNotificationOn = imgHideOnNotificationOn;
    this.imgSmallAnimationOff = imgSmallAnimationOff;
    this.imgSmallAnimationOn = imgSmallAnimationOn;
    this.imgSwitchWeather = imgSwitchWeather;
    this.layoutChangeForTheSmallWeather = layoutChangeForTheSmallWeather;
    this.layoutCurrentLocation = layoutCurrentLocation;
    this.loadingData = loadingData;
    // rootLayout comes right after loadingData in the parameter list, not next to rootView, so any
    // direct caller must pass it in that slot.
    this.rootLayout = rootLayout;
    this.nestScrollView = nestScrollView;
    this.refreshErrorView = refreshErrorView;
    this.searchCity = searchCity;
    this.smallBlur = smallBlur;
    this.smallWaeatherAnimationLayout = smallWaeatherAnimationLayout;
    this.smallWeateher = smallWeateher;
    this.switchEnableWeatherInSmallNotch = switchEnableWeatherInSmallNotch;
    this.switchshowrefreshIcon = switchshowrefreshIcon;
    this.temperature = temperature;
    this.time = time;
    this.tvEnableWeatherInstruction = tvEnableWeatherInstruction;
    this.tvHideWeatherSubtitle = tvHideWeatherSubtitle;
    this.txtActLocationName = txtActLocationName;
    this.txtActSelectedLoc = txtActSelectedLoc;
    this.txtActWeatherType = txtActWeatherType;
    this.txtWeatherFeelsLike = txtWeatherFeelsLike;
    this.txtWeatherLastUpdate = txtWeatherLastUpdate;
    this.weatherErrorProgressBar = weatherErrorProgressBar;
    this.weatherErrorView = weatherErrorView;
    this.weatherLoading = weatherLoading;
  }

  /**
   * Returns the top view; after the one-argument inflate it has no parent yet, so the caller must
   * attach it to the screen.
   */
  @NonNull
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater builds the root without layout params from a container,
   * and the result stays detached.
   */
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly; with false, parent may be null and only supplies layout params.
   */
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own top view; with true it would
    // return parent, which bind would then search and cast in its place.
    View root = inflater.inflate(R.layout.activity_weather, parent, false);
    if (attachToParent) {
      // Adding the root here, after it was inflated with layout params from parent, attaches it
      // the same way inflating with attachToRoot true would, while root still refers to the
      // layout's top view.
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a required view is missing the exception is
    // thrown with the root already attached to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that holds the required ids, not only one from inflate. The root must
   * be a MyThemeLinearLayout, or the casts throw ClassCastException. Each lookup runs only after
   * the previous one succeeded, so the nesting order decides which id is reported when several are
   * missing.
   */
  @NonNull
  public static ActivityWeatherBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the first id that was not found.
    int id;
    // The labeled block lets each failing branch set id and jump past the remaining code with
    // break missingId, so the one throw after the block serves all 48 lookups.
    missingId: {
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // and returns null rather than throwing when nothing matches.
      LinearLayout InfoView = ViewBindings.findChildViewById(rootView, R.id.InfoView);
      if (InfoView != null) {
        // The generic result is cast to the declared type at this assignment, so a matching id on
        // a view of another class throws ClassCastException here instead of reaching the
        // missing-id path.
        MyLanguageTextView appearance = ViewBindings.findChildViewById(rootView, R.id.appearance);
        if (appearance != null) {
          LinearLayout backButton = ViewBindings.findChildViewById(rootView, R.id.backButton);
          if (backButton != null) {
            LottieAnimationView backgroundLottie = ViewBindings.findChildViewById(rootView, R.id.backgroundLottie);
            if (backgroundLottie != null) {
              LottieAnimationView backgroundLottieSmall = ViewBindings.findChildViewById(rootView, R.id.backgroundLottieSmall);
              if (backgroundLottieSmall != null) {
                ImageView bigBlur = ViewBindings.findChildViewById(rootView, R.id.bigBlur);
                if (bigBlur != null) {
                  LinearLayout btnBigWeatherRefresh = ViewBindings.findChildViewById(rootView, R.id.btnBigWeatherRefresh);
                  if (btnBigWeatherRefresh != null) {
                    LinearLayout btnHideOnNotificationOff = ViewBindings.findChildViewById(rootView, R.id.btnHideOnNotificationOff);
                    if (btnHideOnNotificationOff != null) {
                      LinearLayout btnHideOnNotificationOn = ViewBindings.findChildViewById(rootView, R.id.btnHideOnNotificationOn);
                      if (btnHideOnNotificationOn != null) {
                        LinearLayout btnSmallAnimationOff = ViewBindings.findChildViewById(rootView, R.id.btnSmallAnimationOff);
                        if (btnSmallAnimationOff != null) {
                          LinearLayout btnSmallAnimationOn = ViewBindings.findChildViewById(rootView, R.id.btnSmallAnimationOn);
                          if (btnSmallAnimationOn != null) {
                            LinearLayout changeAppearance = ViewBindings.findChildViewById(rootView, R.id.changeAppearance);
                            if (changeAppearance != null) {
                              LinearLayout changeTemperatureFormat = ViewBindings.findChildViewById(rootView, R.id.changeTemperatureFormat);
                              if (changeTemperatureFormat != null) {
                                LinearLayout changeTimeFormat = ViewBindings.findChildViewById(rootView, R.id.changeTimeFormat);
                                if (changeTimeFormat != null) {
                                  TextView currentBigTempTemperature = ViewBindings.findChildViewById(rootView, R.id.currentBigTempTemperature);
                                  if (currentBigTempTemperature != null) {
                                    // The same cast rule holds for the project view types, so
                                    // currentLocation must be a SwitchView in the layout, whatever
                                    // else its id suggests.
                                    SwitchView currentLocation = ViewBindings.findChildViewById(rootView, R.id.currentLocation);
                                    if (currentLocation != null) {
                                      TextView currentTempeSmall = ViewBindings.findChildViewById(rootView, R.id.currentTempeSmall);
                                      if (currentTempeSmall != null) {
                                        ImageView currentWeatherIconSmall = ViewBindings.findChildViewById(rootView, R.id.currentWeatherIconSmall);
                                        if (currentWeatherIconSmall != null) {
                                          FullMargeView forecastView = ViewBindings.findChildViewById(rootView, R.id.forecastView);
                                          if (forecastView != null) {
                                            ImageView imgCurrentWeatherBigTemp = ViewBindings.findChildViewById(rootView, R.id.imgCurrentWeatherBigTemp);
                                            if (imgCurrentWeatherBigTemp != null) {
                                              ImageView imgHideOnNotificationOff = ViewBindings.findChildViewById(rootView, R.id.imgHideOnNotificationOff);
                                              if (imgHideOnNotificationOff != null) {
                                                ImageView imgHideOnNotificationOn = ViewBindings.findChildViewById(rootView, R.id.imgHideOnNotificationOn);
                                                if (imgHideOnNotificationOn != null) {
                                                  ImageView imgSmallAnimationOff = ViewBindings.findChildViewById(rootView, R.id.imgSmallAnimationOff);
                                                  if (imgSmallAnimationOff != null) {
                                                    ImageView imgSmallAnimationOn = ViewBindings.findChildViewById(rootView, R.id.imgSmallAnimationOn);
                                                    if (imgSmallAnimationOn != null) {
                                                      SwitchView imgSwitchWeather = ViewBindings.findChildViewById(rootView, R.id.imgSwitchWeather);
                                                      if (imgSwitchWeather != null) {
                                                        LinearLayout layoutChangeForTheSmallWeather = ViewBindings.findChildViewById(rootView, R.id.layoutChangeForTheSmallWeather);
                                                        if (layoutChangeForTheSmallWeather != null) {
                                                          MyThemeLinearLayout layoutCurrentLocation = ViewBindings.findChildViewById(rootView, R.id.layoutCurrentLocation);
                                                          if (layoutCurrentLocation != null) {
                                                            MyLanguageTextView loadingData = ViewBindings.findChildViewById(rootView, R.id.loadingData);
                                                            if (loadingData != null) {
                                                              // The root is cast rather than looked up, because
                                                              // findChildViewById never returns the root itself; a
                                                              // root of another type throws ClassCastException
                                                              // here, before the lookups that follow.
                                                              MyThemeLinearLayout rootLayout = (MyThemeLinearLayout) rootView;
                                                              // The lookups that follow still search below the
                                                              // same rootView; the cast above only gives the root
                                                              // a typed reference.
                                                              NestedScrollView nestScrollView = ViewBindings.findChildViewById(rootView, R.id.nestScrollView);
                                                              if (nestScrollView != null) {
                                                                LinearLayout refreshErrorView = ViewBindings.findChildViewById(rootView, R.id.refreshErrorView);
                                                                if (refreshErrorView != null) {
                                                                  LinearLayout searchCity = ViewBindings.findChildViewById(rootView, R.id.searchCity);
                                                                  if (searchCity != null) {
                                                                    ImageView smallBlur = ViewBindings.findChildViewById(rootView, R.id.smallBlur);
                                                                    if (smallBlur != null) {
                                                                      LinearLayout smallWaeatherAnimationLayout = ViewBindings.findChildViewById(rootView, R.id.smallWaeatherAnimationLayout);
                                                                      if (smallWaeatherAnimationLayout != null) {
                                                                        RelativeLayout smallWeateher = ViewBindings.findChildViewById(rootView, R.id.smallWeateher);
                                                                        if (smallWeateher != null) {
                                                                          SwitchView switchEnableWeatherInSmallNotch = ViewBindings.findChildViewById(rootView, R.id.switchEnableWeatherInSmallNotch);
                                                                          if (switchEnableWeatherInSmallNotch != null) {
                                                                            SwitchView switchshowrefreshIcon = ViewBindings.findChildViewById(rootView, R.id.switchshowrefreshIcon);
                                                                            if (switchshowrefreshIcon != null) {
                                                                              MyLanguageTextView temperature = ViewBindings.findChildViewById(rootView, R.id.temperature);
                                                                              if (temperature != null) {
                                                                                MyLanguageTextView time = ViewBindings.findChildViewById(rootView, R.id.time);
                                                                                if (time != null) {
                                                                                  MyLanguageTextView tvEnableWeatherInstruction = ViewBindings.findChildViewById(rootView, R.id.tvEnableWeatherInstruction);
                                                                                  if (tvEnableWeatherInstruction != null) {
                                                                                    MyLanguageTextView tvHideWeatherSubtitle = ViewBindings.findChildViewById(rootView, R.id.tvHideWeatherSubtitle);
                                                                                    if (tvHideWeatherSubtitle != null) {
                                                                                      TextView txtActLocationName = ViewBindings.findChildViewById(rootView, R.id.txtActLocationName);
                                                                                      if (txtActLocationName != null) {
                                                                                        MyLanguageTextView txtActSelectedLoc = ViewBindings.findChildViewById(rootView, R.id.txtActSelectedLoc);
                                                                                        if (txtActSelectedLoc != null) {
                                                                                          TextView txtActWeatherType = ViewBindings.findChildViewById(rootView, R.id.txtActWeatherType);
                                                                                          if (txtActWeatherType != null) {
                                                                                            TextView txtWeatherFeelsLike = ViewBindings.findChildViewById(rootView, R.id.txtWeatherFeelsLike);
                                                                                            if (txtWeatherFeelsLike != null) {
                                                                                              MyLanguageTextView txtWeatherLastUpdate = ViewBindings.findChildViewById(rootView, R.id.txtWeatherLastUpdate);
                                                                                              if (txtWeatherLastUpdate != null) {
                                                                                                ProgressBar weatherErrorProgressBar = ViewBindings.findChildViewById(rootView, R.id.weatherErrorProgressBar);
                                                                                                if (weatherErrorProgressBar != null) {
                                                                                                  RelativeLayout weatherErrorView = ViewBindings.findChildViewById(rootView, R.id.weatherErrorView);
                                                                                                  if (weatherErrorView != null) {
                                                                                                    ProgressBar weatherLoading = ViewBindings.findChildViewById(rootView, R.id.weatherLoading);
                                                                                                    if (weatherLoading != null) {
                                                                                                      // Reached only when all 48 lookups returned
                                                                                                      // non-null, so every field of the result is set; the
                                                                                                      // root is cast again here, and rootLayout gets the
                                                                                                      // earlier cast of the same object.
                                                                                                      return new ActivityWeatherBinding((MyThemeLinearLayout) rootView,
                                                                                                          InfoView,
                                                                                                          appearance, backButton, backgroundLottie,
                                                                                                          backgroundLottieSmall, bigBlur, btnBigWeatherRefresh,
                                                                                                          btnHideOnNotificationOff, btnHideOnNotificationOn,
                                                                                                          btnSmallAnimationOff, btnSmallAnimationOn, changeAppearance,
                                                                                                          changeTemperatureFormat, changeTimeFormat,
                                                                                                          currentBigTempTemperature, currentLocation,
                                                                                                          currentTempeSmall, currentWeatherIconSmall, forecastView,
                                                                                                          imgCurrentWeatherBigTemp, imgHideOnNotificationOff,
                                                                                                          imgHideOnNotificationOn, imgSmallAnimationOff,
                                                                                                          imgSmallAnimationOn, imgSwitchWeather,
                                                                                                          layoutChangeForTheSmallWeather, layoutCurrentLocation,
                                                                                                          loadingData, rootLayout, nestScrollView, refreshErrorView,
                                                                                                          searchCity, smallBlur, smallWaeatherAnimationLayout,
                                                                                                          smallWeateher, switchEnableWeatherInSmallNotch,
                                                                                                          switchshowrefreshIcon, temperature, time,
                                                                                                          tvEnableWeatherInstruction, tvHideWeatherSubtitle,
                                                                                                          txtActLocationName, txtActSelectedLoc, txtActWeatherType,
                                                                                                          txtWeatherFeelsLike, txtWeatherLastUpdate,
                                                                                                          weatherErrorProgressBar, weatherErrorView, weatherLoading);
                                                                                                    }
                                                                                                    // Each failure branch sits right after the if that
                                                                                                    // opened it, so the ids below appear in reverse
                                                                                                    // lookup order: weatherLoading, the last lookup,
                                                                                                    // comes first.
                                                                                                    id = R.id.weatherLoading;
                                                                                                    break missingId;
                                                                                                  }
                                                                                                  id = R.id.weatherErrorView;
                                                                                                  break missingId;
                                                                                                }
                                                                                                id = R.id.weatherErrorProgressBar;
                                                                                                break missingId;
                                                                                              }
                                                                                              id = R.id.txtWeatherLastUpdate;
                                                                                              break missingId;
                                                                                            }
                                                                                            id = R.id.txtWeatherFeelsLike;
                                                                                            break missingId;
                                                                                          }
                                                                                          id = R.id.txtActWeatherType;
                                                                                          break missingId;
                                                                                        }
                                                                                        id = R.id.txtActSelectedLoc;
                                                                                        break missingId;
                                                                                      }
                                                                                      id = R.id.txtActLocationName;
                                                                                      break missingId;
                                                                                    }
                                                                                    id = R.id.tvHideWeatherSubtitle;
                                                                                    break missingId;
                                                                                  }
                                                                                  id = R.id.tvEnableWeatherInstruction;
                                                                                  break missingId;
                                                                                }
                                                                                id = R.id.time;
                                                                                break missingId;
                                                                              }
                                                                              id = R.id.temperature;
                                                                              break missingId;
                                                                            }
                                                                            id = R.id.switchshowrefreshIcon;
                                                                            break missingId;
                                                                          }
                                                                          id = R.id.switchEnableWeatherInSmallNotch;
                                                                          break missingId;
                                                                        }
                                                                        id = R.id.smallWeateher;
                                                                        break missingId;
                                                                      }
                                                                      id = R.id.smallWaeatherAnimationLayout;
                                                                      break missingId;
                                                                    }
                                                                    id = R.id.smallBlur;
                                                                    break missingId;
                                                                  }
                                                                  id = R.id.searchCity;
                                                                  break missingId;
                                                                }
                                                                id = R.id.refreshErrorView;
                                                                break missingId;
                                                              }
                                                              // When nestScrollView is missing, the root has
                                                              // already been cast for rootLayout, so a root of the
                                                              // wrong type would have thrown ClassCastException
                                                              // before this branch.
                                                              id = R.id.nestScrollView;
                                                              break missingId;
                                                            }
                                                            // Example: a layout with the first twenty-seven ids
                                                            // but no loadingData ends here, and the root is
                                                            // never cast, because that cast comes after the
                                                            // loadingData check.
                                                            id = R.id.loadingData;
                                                            break missingId;
                                                          }
                                                          id = R.id.layoutCurrentLocation;
                                                          break missingId;
                                                        }
                                                        id = R.id.layoutChangeForTheSmallWeather;
                                                        break missingId;
                                                      }
                                                      id = R.id.imgSwitchWeather;
                                                      break missingId;
                                                    }
                                                    id = R.id.imgSmallAnimationOn;
                                                    break missingId;
                                                  }
                                                  id = R.id.imgSmallAnimationOff;
                                                  break missingId;
                                                }
                                                id = R.id.imgHideOnNotificationOn;
                                                break missingId;
                                              }
                                              id = R.id.imgHideOnNotificationOff;
                                              break missingId;
                                            }
                                            id = R.id.imgCurrentWeatherBigTemp;
                                            break missingId;
                                          }
                                          id = R.id.forecastView;
                                          break missingId;
                                        }
                                        id = R.id.currentWeatherIconSmall;
                                        break missingId;
                                      }
                                      id = R.id.currentTempeSmall;
                                      break missingId;
                                    }
                                    id = R.id.currentLocation;
                                    break missingId;
                                  }
                                  id = R.id.currentBigTempTemperature;
                                  break missingId;
                                }
                                id = R.id.changeTimeFormat;
                                break missingId;
                              }
                              id = R.id.changeTemperatureFormat;
                              break missingId;
                            }
                            id = R.id.changeAppearance;
                            break missingId;
                          }
                          id = R.id.btnSmallAnimationOn;
                          break missingId;
                        }
                        id = R.id.btnSmallAnimationOff;
                        break missingId;
                      }
                      id = R.id.btnHideOnNotificationOn;
                      break missingId;
                    }
                    id = R.id.btnHideOnNotificationOff;
                    break missingId;
                  }
                  id = R.id.btnBigWeatherRefresh;
                  break missingId;
                }
                // Reached when InfoView through backgroundLottieSmall were found but bigBlur was
                // not; the message then reads Missing required view with ID: <package>:id/bigBlur,
                // and the 42 later ids are never checked.
                id = R.id.bigBlur;
                break missingId;
              }
              id = R.id.backgroundLottieSmall;
              break missingId;
            }
            id = R.id.backgroundLottie;
            break missingId;
          }
          id = R.id.backButton;
          break missingId;
        }
        id = R.id.appearance;
        break missingId;
      }
      // InfoView is the first lookup and needs no break, because this is the last statement in the
      // block and control falls through to the throw anyway.
      id = R.id.InfoView;
    }
    // getResourceName turns the numeric id into package:type/name form, so the message names the
    // view's id rather than a number; it throws Resources.NotFoundException if these resources do
    // not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for every missing view, so bind either returns a binding with every field set or
    // returns nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
