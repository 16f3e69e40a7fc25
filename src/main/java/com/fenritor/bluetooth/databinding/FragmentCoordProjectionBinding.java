/*
 * Binds the projection parameters layout and gives callers typed references to its eleven child
 * views: a drop-down, a button, eight edit fields and a switch. Creation always goes through bind,
 * reached directly or from inflate. bind resolves each child by ID, one after another, and calls
 * the private constructor with every view at once only when the last lookup succeeds. A missing
 * child aborts with an exception naming its resource, so a binding never holds a null field. The
 * root must be a NestedScrollView and is returned by getRoot.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.fenritor.bluetooth.R;

/**
 * Binding for the projection parameters.
 * 
 * Includes input fields for the projection types, such as
 * UTM zone number, central meridian and average latitude.
 */
public final class FragmentCoordProjectionBinding implements ViewBinding {
    /**
     * Held privately and exposed only through getRoot. bind produces it by casting, so a root of
     * any other type is rejected with ClassCastException.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Read directly by callers. Like every view field here, it is set once in the constructor and
     * is non-null after bind.
     */
    @NonNull
    public final AutoCompleteTextView actvProjectionType;

    /**
     * btnAutoMeridian is a MaterialButton and switchAutoCentralMeridian a MaterialSwitch. They are
     * distinct views with separate IDs, and both must be present for bind to succeed.
     */
    @NonNull
    public final MaterialButton btnAutoMeridian;

    /**
     * Average latitude.
     */
    @NonNull
    public final AppCompatEditText etAverageLatitude;

    /**
     * Central meridian.
     */
    @NonNull
    public final AppCompatEditText etCentralMeridian;

    /**
     * False easting.
     */
    @NonNull
    public final AppCompatEditText etFalseEasting;

    /**
     * False northing.
     */
    @NonNull
    public final AppCompatEditText etFalseNorthing;

    /**
     * Latitude of projection origin.
     */
    @NonNull
    public final AppCompatEditText etLatitudeOrigin;

    /**
     * Projection height.
     */
    @NonNull
    public final AppCompatEditText etProjectionHeight;

    /**
     * Scale factor.
     */
    @NonNull
    public final AppCompatEditText etScaleFactor;

    /**
     * UTM zone number.
     */
    @NonNull
    public final AppCompatEditText etZoneNumber;

    /**
     * bind looks this up last, so it is reported missing only when all ten views before it were
     * found.
     */
    @NonNull
    public final MaterialSwitch switchAutoCentralMeridian;

    /**
     * Private, so every instance passes through bind's checks first; the eleven arguments arrive
     * in the same order as the lookups.
     */
    private FragmentCoordProjectionBinding(
            @NonNull NestedScrollView rootView,
            @NonNull AutoCompleteTextView actvProjectionType,
            @NonNull MaterialButton btnAutoMeridian,
            @NonNull AppCompatEditText etAverageLatitude,
            @NonNull AppCompatEditText etCentralMeridian,
            @NonNull AppCompatEditText etFalseEasting,
            @NonNull AppCompatEditText etFalseNorthing,
            @NonNull AppCompatEditText etLatitudeOrigin,
            @NonNull AppCompatEditText etProjectionHeight,
            @NonNull AppCompatEditText etScaleFactor,
            @NonNull AppCompatEditText etZoneNumber,
            @NonNull MaterialSwitch switchAutoCentralMeridian) {
        this.rootView = rootView;
        this.actvProjectionType = actvProjectionType;
        this.btnAutoMeridian = btnAutoMeridian;
        this.etAverageLatitude = etAverageLatitude;
        this.etCentralMeridian = etCentralMeridian;
        this.etFalseEasting = etFalseEasting;
        this.etFalseNorthing = etFalseNorthing;
        this.etLatitudeOrigin = etLatitudeOrigin;
        this.etProjectionHeight = etProjectionHeight;
        this.etScaleFactor = etScaleFactor;
        this.etZoneNumber = etZoneNumber;
        this.switchAutoCentralMeridian = switchAutoCentralMeridian;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout without attaching it to a parent.
     */
    @NonNull
    public static FragmentCoordProjectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Because the parent is null, the root receives no layout parameters derived from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCoordProjectionBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attachment is always off here so inflate returns the layout root rather than the parent.
        // The parent is still passed so its layout parameters apply, and attaching is done by hand
        // below.
        View view = inflater.inflate(R.layout.fragment_coord_projection, parent, false);
        // Calling with attachToParent true and a null parent throws a NullPointerException from
        // addView before bind runs.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentCoordProjectionBinding bind(@NonNull View rootView) {
        // Lookups follow a fixed order, and id is updated before each one. When any result is
        // null, control skips every remaining check, and the throw at the end reports the ID still
        // held in id, the first missing view.
        int id = R.id.actvProjectionType;
        AutoCompleteTextView actvProjectionType = ViewBindings.findChildViewById(rootView, id);
        if (actvProjectionType != null) {
            id = R.id.btnAutoMeridian;
            MaterialButton btnAutoMeridian = ViewBindings.findChildViewById(rootView, id);
            if (btnAutoMeridian != null) {
                id = R.id.etAverageLatitude;
                AppCompatEditText etAverageLatitude = ViewBindings.findChildViewById(rootView, id);
                if (etAverageLatitude != null) {
                    id = R.id.etCentralMeridian;
                    AppCompatEditText etCentralMeridian = ViewBindings.findChildViewById(rootView, id);
                    if (etCentralMeridian != null) {
                        id = R.id.etFalseEasting;
                        AppCompatEditText etFalseEasting = ViewBindings.findChildViewById(rootView, id);
                        if (etFalseEasting != null) {
                            id = R.id.etFalseNorthing;
                            AppCompatEditText etFalseNorthing = ViewBindings.findChildViewById(rootView, id);
                            if (etFalseNorthing != null) {
                                id = R.id.etLatitudeOrigin;
                                AppCompatEditText etLatitudeOrigin = ViewBindings.findChildViewById(rootView, id);
                                if (etLatitudeOrigin != null) {
                                    id = R.id.etProjectionHeight;
                                    AppCompatEditText etProjectionHeight = ViewBindings.findChildViewById(rootView, id);
                                    if (etProjectionHeight != null) {
                                        id = R.id.etScaleFactor;
                                        AppCompatEditText etScaleFactor = ViewBindings.findChildViewById(rootView, id);
                                        if (etScaleFactor != null) {
                                            id = R.id.etZoneNumber;
                                            AppCompatEditText etZoneNumber = ViewBindings.findChildViewById(rootView, id);
                                            if (etZoneNumber != null) {
                                                id = R.id.switchAutoCentralMeridian;
                                                MaterialSwitch switchAutoCentralMeridian = ViewBindings.findChildViewById(rootView, id);
                                                if (switchAutoCentralMeridian != null) {
                                                    // The cast assumes the layout root is a
                                                    // NestedScrollView. Binding a view from another
                                                    // layout throws ClassCastException here, or fails
                                                    // earlier with the missing-view exception if one of
                                                    // its IDs cannot be found.
                                                    return new FragmentCoordProjectionBinding(
                                                            (NestedScrollView) rootView,
                                                            actvProjectionType,
                                                            btnAutoMeridian,
                                                            etAverageLatitude,
                                                            etCentralMeridian,
                                                            etFalseEasting,
                                                            etFalseNorthing,
                                                            etLatitudeOrigin,
                                                            etProjectionHeight,
                                                            etScaleFactor,
                                                            etZoneNumber,
                                                            switchAutoCentralMeridian);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the numeric ID into a name of the form package:id/entry, so the
        // message states which view the layout lacked.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
