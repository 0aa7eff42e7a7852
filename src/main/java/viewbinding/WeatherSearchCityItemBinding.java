/*
 * Wraps one inflated weather_search_city_item layout in an object with a final field for each of
 * six required child views, plus the root. The inflate methods create the view tree and pass it to
 * bind. bind finds the children by id in order, throws on the first one absent, and casts the root
 * to LinearLayout for the constructor.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeImageView;
import com.zentenix.notchscreenview.customthemeviews.MyThemeView;

import androidx.viewbinding.ViewBindings;

public final class WeatherSearchCityItemBinding {
    @NonNull
    public final MyLanguageTextView address;

    @NonNull
    public final LinearLayout cityLocation;

    @NonNull
    public final MyLanguageTextView coordinates;

    @NonNull
    public final MyLanguageTextView displayName;

    @NonNull
    public final MyThemeView divider;

    /**
     * The only root field. It holds the constructor's rootView argument and is what getRoot
     * returns.
     */
    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Bound from R.id.isSelected, so a missing-view message names isSelected rather than
     * selectedIcon.
     */
    @NonNull
    public final MyThemeImageView selectedIcon;

    public WeatherSearchCityItemBinding(@NonNull LinearLayout rootView,
            @NonNull MyLanguageTextView address, @NonNull LinearLayout cityLocation,
            @NonNull MyLanguageTextView coordinates, @NonNull MyLanguageTextView displayName,
            @NonNull MyThemeView divider, @NonNull MyThemeImageView selectedIcon) {
        this.rootLayout = rootView;
        this.address = address;
        this.cityLocation = cityLocation;
        this.coordinates = coordinates;
        this.displayName = displayName;
        this.divider = divider;
        this.selectedIcon = selectedIcon;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static WeatherSearchCityItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WeatherSearchCityItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.weather_search_city_item, parent, false);
        // With attachToParent true, the parent must be non-null or addView throws
        // NullPointerException. The root is added before bind, so a bind failure leaves it
        // attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WeatherSearchCityItemBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out with its id.
        int id;
        // If rootView is not a ViewGroup, findChildViewById returns null at once. The very first
        // lookup then breaks out, and the message names R.id.address.
        missingId: {
            id = R.id.address;
            // Assigning the generic result casts it. A view with this id but of another class
            // throws ClassCastException instead of the missing-view error.
            MyLanguageTextView address = ViewBindings.findChildViewById(rootView, id);
            if (address == null) {
                break missingId;
            }

            id = R.id.cityLocation;
            LinearLayout cityLocation = ViewBindings.findChildViewById(rootView, id);
            if (cityLocation == null) {
                break missingId;
            }

            id = R.id.coordinates;
            MyLanguageTextView coordinates = ViewBindings.findChildViewById(rootView, id);
            if (coordinates == null) {
                break missingId;
            }

            id = R.id.displayName;
            MyLanguageTextView displayName = ViewBindings.findChildViewById(rootView, id);
            if (displayName == null) {
                break missingId;
            }

            id = R.id.divider;
            MyThemeView divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.isSelected;
            MyThemeImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
            if (selectedIcon == null) {
                break missingId;
            }

            // The root cast runs only after all six lookups succeed. A root that is not a
            // LinearLayout throws ClassCastException here, after any missing child would already
            // have been reported.
            return new WeatherSearchCityItemBinding((LinearLayout) rootView, address, cityLocation,
                    coordinates, displayName, divider, selectedIcon);
        }
        // getResourceName gives the failed id in "package:id/name" form for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
