/*
 * Binds the ellipsoid editing layout and keeps references to its four input views: two drop-down
 * text fields and two edit fields. inflate builds the tree and passes it to bind, which looks up
 * each view by ID and constructs the binding only when all four exist; otherwise it throws.
 * getRoot returns the NestedScrollView at the root.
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

import com.fenritor.bluetooth.R;

/** Binding for editing the ellipsoid. */
public final class FragmentCoordEllipsoidBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the incoming view to NestedScrollView, so a root of another
     * type fails with ClassCastException.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final AutoCompleteTextView actvAxisOrientation;

    @NonNull
    public final AutoCompleteTextView actvEllipsoidType;

    @NonNull
    public final AppCompatEditText etInverseFlattening;

    @NonNull
    public final AppCompatEditText etSemiMajorAxis;

    /**
     * Only bind calls this, and only after every view has been found, so the final fields are
     * never null.
     */
    private FragmentCoordEllipsoidBinding(
            @NonNull NestedScrollView rootView,
            @NonNull AutoCompleteTextView actvAxisOrientation,
            @NonNull AutoCompleteTextView actvEllipsoidType,
            @NonNull AppCompatEditText etInverseFlattening,
            @NonNull AppCompatEditText etSemiMajorAxis) {
        this.rootView = rootView;
        this.actvAxisOrientation = actvAxisOrientation;
        this.actvEllipsoidType = actvEllipsoidType;
        this.etInverseFlattening = etInverseFlattening;
        this.etSemiMajorAxis = etSemiMajorAxis;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCoordEllipsoidBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCoordEllipsoidBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching even when a parent is given. The parent still supplies layout
        // parameters, and the returned view is the layout root rather than the parent, which is
        // what bind requires.
        View view = inflater.inflate(R.layout.fragment_coord_ellipsoid, parent, false);
        // A true flag with a null parent makes addView throw a NullPointerException.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentCoordEllipsoidBinding bind(@NonNull View rootView) {
        // Lookups run in field order, and id tracks the current one, so the exception names the
        // first view that is missing.
        int id = R.id.actvAxisOrientation;
        AutoCompleteTextView actvAxisOrientation = ViewBindings.findChildViewById(rootView, id);
        if (actvAxisOrientation != null) {
            id = R.id.actvEllipsoidType;
            AutoCompleteTextView actvEllipsoidType = ViewBindings.findChildViewById(rootView, id);
            if (actvEllipsoidType != null) {
                id = R.id.etInverseFlattening;
                AppCompatEditText etInverseFlattening = ViewBindings.findChildViewById(rootView, id);
                if (etInverseFlattening != null) {
                    id = R.id.etSemiMajorAxis;
                    AppCompatEditText etSemiMajorAxis = ViewBindings.findChildViewById(rootView, id);
                    // Only this last check leads to construction; any null earlier falls straight
                    // through to the throw below.
                    if (etSemiMajorAxis != null) {
                        return new FragmentCoordEllipsoidBinding(
                                (NestedScrollView) rootView,
                                actvAxisOrientation,
                                actvEllipsoidType,
                                etInverseFlattening,
                                etSemiMajorAxis);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
