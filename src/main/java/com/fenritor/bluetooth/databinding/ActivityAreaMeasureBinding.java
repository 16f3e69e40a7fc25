/*
 * Gives typed access to the area measurement screen's views under a LinearLayout root. These are a
 * toolbar, buttons to add the current point and to calculate and save an area, a RecyclerView of
 * boundary points, and the tvEmptyHint, tvAreaSqm, tvAreaMu, tvAreaHectare and tvPerimeter texts.
 * Both inflate overloads build the tree and hand it to bind. bind resolves the ten children in
 * turn and returns a holder only when all exist, else throws naming the first id not found.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class ActivityAreaMeasureBinding implements ViewBinding {
    public final MaterialButton btnAddCurrentPoint;
    public final MaterialButton btnCalculateArea;
    public final MaterialButton btnSaveArea;
    public final RecyclerView rvBoundaryPoints;
    /**
     * Private root, reached through getRoot, which returns it as a LinearLayout.
     */
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextView tvAreaHectare;
    public final TextView tvAreaMu;
    public final TextView tvAreaSqm;
    public final TextView tvEmptyHint;
    public final TextView tvPerimeter;

    /**
     * Private, so instances come only from bind after every lookup has succeeded.
     */
    private ActivityAreaMeasureBinding(LinearLayout rootView, MaterialButton btnAddCurrentPoint, MaterialButton btnCalculateArea, MaterialButton btnSaveArea, RecyclerView rvBoundaryPoints, MaterialToolbar toolbar, TextView tvAreaHectare, TextView tvAreaMu, TextView tvAreaSqm, TextView tvEmptyHint, TextView tvPerimeter) {
        this.rootView = rootView;
        this.btnAddCurrentPoint = btnAddCurrentPoint;
        this.btnCalculateArea = btnCalculateArea;
        this.btnSaveArea = btnSaveArea;
        this.rvBoundaryPoints = rvBoundaryPoints;
        this.toolbar = toolbar;
        this.tvAreaHectare = tvAreaHectare;
        this.tvAreaMu = tvAreaMu;
        this.tvAreaSqm = tvAreaSqm;
        this.tvEmptyHint = tvEmptyHint;
        this.tvPerimeter = tvPerimeter;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Uses a null parent and false, so the root is inflated without parent layout params and is
     * not attached.
     */
    public static ActivityAreaMeasureBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates unattached, then adds the root by hand if asked; parent must be non-null when
     * attachToParent is true.
     */
    public static ActivityAreaMeasureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_area_measure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAreaMeasureBinding bind(View rootView) {
        // Each lookup first stores its id so the throw below names the right view; with the
        // toolbar missing, id is R.id.toolbar and the text-view lookups after it are skipped.
        int id = R.id.btn_add_current_point;
        MaterialButton btnAddCurrentPoint = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_add_current_point);
        if (btnAddCurrentPoint != null) {
            id = R.id.btn_calculate_area;
            MaterialButton btnCalculateArea = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_calculate_area);
            if (btnCalculateArea != null) {
                id = R.id.btn_save_area;
                MaterialButton btnSaveArea = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_save_area);
                if (btnSaveArea != null) {
                    id = R.id.rv_boundary_points;
                    // A view of another class under this id would throw ClassCastException here
                    // before any null check.
                    RecyclerView rvBoundaryPoints = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_boundary_points);
                    if (rvBoundaryPoints != null) {
                        id = R.id.toolbar;
                        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                        if (toolbar != null) {
                            id = R.id.tv_area_hectare;
                            TextView tvAreaHectare = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_area_hectare);
                            if (tvAreaHectare != null) {
                                id = R.id.tv_area_mu;
                                TextView tvAreaMu = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_area_mu);
                                if (tvAreaMu != null) {
                                    id = R.id.tv_area_sqm;
                                    TextView tvAreaSqm = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_area_sqm);
                                    if (tvAreaSqm != null) {
                                        id = R.id.tv_empty_hint;
                                        TextView tvEmptyHint = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_empty_hint);
                                        if (tvEmptyHint != null) {
                                            id = R.id.tv_perimeter;
                                            TextView tvPerimeter = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_perimeter);
                                            if (tvPerimeter != null) {
                                                // Only reached with all ten views found; the root
                                                // cast requires a LinearLayout as the layout's top
                                                // element.
                                                return new ActivityAreaMeasureBinding((LinearLayout) rootView, btnAddCurrentPoint, btnCalculateArea, btnSaveArea, rvBoundaryPoints, toolbar, tvAreaHectare, tvAreaMu, tvAreaSqm, tvEmptyHint, tvPerimeter);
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
        // id now holds the first missing view's id; getResourceName gives its full
        // package:id/entry name for the message, for example ending in id/tv_perimeter if only
        // that text view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
