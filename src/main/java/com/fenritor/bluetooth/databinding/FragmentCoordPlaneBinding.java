/*
 * Binds the planar transformation layout and exposes its seven child views as final fields: one
 * drop-down, four edit fields, a LinearLayout container and a text view. inflate creates the view
 * tree and passes it to bind. bind finds each child by ID in a fixed order and constructs the
 * binding only when all of them are present. A missing view stops bind with an exception naming
 * it, so a partly filled binding never exists. getRoot gives callers the NestedScrollView root.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

/** Binding for editing the planar transformation settings. */
public final class FragmentCoordPlaneBinding implements ViewBinding {
    /**
     * Root view returned by getRoot. bind obtains it by casting the view it was given, so it is
     * non-null whenever a binding exists.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final AutoCompleteTextView actvPlaneMethod;

    /**
     * et4Dx, et4Dy, et4RotationDeg and et4Scale are separate edit fields looked up in this order.
     * If several are absent, the error names the earliest one.
     */
    @NonNull
    public final AppCompatEditText et4Dx;

    @NonNull
    public final AppCompatEditText et4Dy;

    @NonNull
    public final AppCompatEditText et4RotationDeg;

    @NonNull
    public final AppCompatEditText et4Scale;

    /**
     * layoutFourParam is a LinearLayout and tvGridHint a plain TextView. Both are required, so a
     * layout without either of them cannot be bound.
     */
    @NonNull
    public final LinearLayout layoutFourParam;

    @NonNull
    public final TextView tvGridHint;

    /**
     * Private, so callers obtain instances only through bind or inflate, which guarantee that
     * every view exists.
     */
    private FragmentCoordPlaneBinding(
            @NonNull NestedScrollView rootView,
            @NonNull AutoCompleteTextView actvPlaneMethod,
            @NonNull AppCompatEditText et4Dx,
            @NonNull AppCompatEditText et4Dy,
            @NonNull AppCompatEditText et4RotationDeg,
            @NonNull AppCompatEditText et4Scale,
            @NonNull LinearLayout layoutFourParam,
            @NonNull TextView tvGridHint) {
        this.rootView = rootView;
        this.actvPlaneMethod = actvPlaneMethod;
        this.et4Dx = et4Dx;
        this.et4Dy = et4Dy;
        this.et4RotationDeg = et4RotationDeg;
        this.et4Scale = et4Scale;
        this.layoutFourParam = layoutFourParam;
        this.tvGridHint = tvGridHint;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCoordPlaneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCoordPlaneBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachment off so the returned view is the layout root, not the parent,
        // while parent still shapes its layout parameters. Attaching happens explicitly on the
        // next lines.
        View view = inflater.inflate(R.layout.fragment_coord_plane, parent, false);
        // A true flag with a null parent throws a NullPointerException from addView, and no
        // binding is created.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentCoordPlaneBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a failed lookup it still holds the ID of
        // the view that was missing.
        int id = R.id.actvPlaneMethod;
        AutoCompleteTextView actvPlaneMethod = ViewBindings.findChildViewById(rootView, id);
        if (actvPlaneMethod != null) {
            id = R.id.et4Dx;
            AppCompatEditText et4Dx = ViewBindings.findChildViewById(rootView, id);
            if (et4Dx != null) {
                id = R.id.et4Dy;
                AppCompatEditText et4Dy = ViewBindings.findChildViewById(rootView, id);
                if (et4Dy != null) {
                    id = R.id.et4RotationDeg;
                    AppCompatEditText et4RotationDeg = ViewBindings.findChildViewById(rootView, id);
                    if (et4RotationDeg != null) {
                        id = R.id.et4Scale;
                        AppCompatEditText et4Scale = ViewBindings.findChildViewById(rootView, id);
                        if (et4Scale != null) {
                            id = R.id.layoutFourParam;
                            LinearLayout layoutFourParam = ViewBindings.findChildViewById(rootView, id);
                            if (layoutFourParam != null) {
                                id = R.id.tvGridHint;
                                TextView tvGridHint = ViewBindings.findChildViewById(rootView, id);
                                if (tvGridHint != null) {
                                    // Reached only after all seven lookups succeed. The cast
                                    // requires the root to be a NestedScrollView and otherwise
                                    // throws ClassCastException.
                                    return new FragmentCoordPlaneBinding(
                                            (NestedScrollView) rootView,
                                            actvPlaneMethod,
                                            et4Dx,
                                            et4Dy,
                                            et4RotationDeg,
                                            et4Scale,
                                            layoutFourParam,
                                            tvGridHint);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
