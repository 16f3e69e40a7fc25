/*
 * Wraps the inflated elevation layout and holds direct references to its ten child views, so
 * callers reach them without repeated lookups. Both inflate methods build the view tree and hand
 * it to bind. bind resolves every child by resource ID and passes all of them to the private
 * constructor in one step. An instance exists only when every required view was found; otherwise
 * bind throws before anything is constructed. The root must be a NestedScrollView, which getRoot
 * then returns.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/** Binding for the elevation definition layout. */
public final class FragmentCoordElevationBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the view it receives to this type, and getRoot hands it back
     * so callers can attach or display it.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * The public view fields below are final and assigned once in the constructor. After a
     * successful bind none of them is null, so callers can use them without checks.
     */
    @NonNull
    public final AutoCompleteTextView actvElevationMethod;

    @NonNull
    public final AutoCompleteTextView actvGeoidModel;

    @NonNull
    public final MaterialButton btnImportGeoid;

    @NonNull
    public final AppCompatEditText etElevationOffset;

    /**
     * etFitA0, etFitA1 and etFitA2 are three separate edit fields, each bound to its own ID. bind
     * checks them in that order, so if more than one is absent the error names etFitA0 first.
     */
    @NonNull
    public final AppCompatEditText etFitA0;

    @NonNull
    public final AppCompatEditText etFitA1;

    @NonNull
    public final AppCompatEditText etFitA2;

    /**
     * layoutGeoidModel and layoutParametric are bound as LinearLayout containers rather than as
     * individual inputs, so callers can act on each as a whole view.
     */
    @NonNull
    public final LinearLayout layoutGeoidModel;

    @NonNull
    public final TextInputLayout layoutOffset;

    @NonNull
    public final LinearLayout layoutParametric;

    /**
     * Private, so instances come only from bind, which has already confirmed that every argument
     * was found in the tree.
     */
    private FragmentCoordElevationBinding(
            @NonNull NestedScrollView rootView,
            @NonNull AutoCompleteTextView actvElevationMethod,
            @NonNull AutoCompleteTextView actvGeoidModel,
            @NonNull MaterialButton btnImportGeoid,
            @NonNull AppCompatEditText etElevationOffset,
            @NonNull AppCompatEditText etFitA0,
            @NonNull AppCompatEditText etFitA1,
            @NonNull AppCompatEditText etFitA2,
            @NonNull LinearLayout layoutGeoidModel,
            @NonNull TextInputLayout layoutOffset,
            @NonNull LinearLayout layoutParametric) {
        this.rootView = rootView;
        this.actvElevationMethod = actvElevationMethod;
        this.actvGeoidModel = actvGeoidModel;
        this.btnImportGeoid = btnImportGeoid;
        this.etElevationOffset = etElevationOffset;
        this.etFitA0 = etFitA0;
        this.etFitA1 = etFitA1;
        this.etFitA2 = etFitA2;
        this.layoutGeoidModel = layoutGeoidModel;
        this.layoutOffset = layoutOffset;
        this.layoutParametric = layoutParametric;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false. The root therefore gets no layout parameters derived from a
     * container and is left detached.
     */
    @NonNull
    public static FragmentCoordElevationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCoordElevationBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is always told not to attach. Passing parent still lets it build layout
        // parameters suited to that container. Attaching by hand afterwards means bind always
        // receives the inflated layout root; with attachment turned on, inflate would return the
        // parent instead.
        View view = inflater.inflate(R.layout.fragment_coord_elevation, parent, false);
        // If attachToParent is true while parent is null, addView throws a NullPointerException
        // before bind runs.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentCoordElevationBinding bind(@NonNull View rootView) {
        // id always holds the ID currently being looked up, so when a lookup returns null the
        // thrown message names exactly that view. Lookups run in a fixed order, and only the first
        // missing view is reported even if later ones are missing too.
        int id = R.id.actvElevationMethod;
        AutoCompleteTextView actvElevationMethod = ViewBindings.findChildViewById(rootView, id);
        if (actvElevationMethod != null) {
            id = R.id.actvGeoidModel;
            AutoCompleteTextView actvGeoidModel = ViewBindings.findChildViewById(rootView, id);
            if (actvGeoidModel != null) {
                id = R.id.btnImportGeoid;
                MaterialButton btnImportGeoid = ViewBindings.findChildViewById(rootView, id);
                if (btnImportGeoid != null) {
                    id = R.id.etElevationOffset;
                    AppCompatEditText etElevationOffset = ViewBindings.findChildViewById(rootView, id);
                    if (etElevationOffset != null) {
                        id = R.id.etFitA0;
                        AppCompatEditText etFitA0 = ViewBindings.findChildViewById(rootView, id);
                        if (etFitA0 != null) {
                            id = R.id.etFitA1;
                            AppCompatEditText etFitA1 = ViewBindings.findChildViewById(rootView, id);
                            if (etFitA1 != null) {
                                id = R.id.etFitA2;
                                AppCompatEditText etFitA2 = ViewBindings.findChildViewById(rootView, id);
                                if (etFitA2 != null) {
                                    id = R.id.layoutGeoidModel;
                                    LinearLayout layoutGeoidModel = ViewBindings.findChildViewById(rootView, id);
                                    if (layoutGeoidModel != null) {
                                        id = R.id.layoutOffset;
                                        TextInputLayout layoutOffset = ViewBindings.findChildViewById(rootView, id);
                                        if (layoutOffset != null) {
                                            id = R.id.layoutParametric;
                                            LinearLayout layoutParametric = ViewBindings.findChildViewById(rootView, id);
                                            if (layoutParametric != null) {
                                                // Reached only when all ten lookups succeeded. The
                                                // cast throws ClassCastException if rootView is not
                                                // a NestedScrollView, for example when bind is given
                                                // the root of a different layout.
                                                return new FragmentCoordElevationBinding(
                                                        (NestedScrollView) rootView,
                                                        actvElevationMethod,
                                                        actvGeoidModel,
                                                        btnImportGeoid,
                                                        etElevationOffset,
                                                        etFitA0,
                                                        etFitA1,
                                                        etFitA2,
                                                        layoutGeoidModel,
                                                        layoutOffset,
                                                        layoutParametric);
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
        // getResourceName turns the numeric ID into a readable name of the form package:id/entry,
        // identifying the first view that was not found.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
