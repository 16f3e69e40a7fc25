/*
 * Gives typed access to the area management screen's views under a LinearLayout root. These are a
 * toolbar, a search field, area-count and empty-hint texts, and a RecyclerView of areas. There are
 * also buttons for new area, multi-select, cancel and batch delete and export, plus a select-all
 * checkbox, a selected-count text and a LinearLayout named multiSelectBar. The inflate overloads
 * create the layout and delegate to bind. bind checks the thirteen children in turn and returns a
 * holder only when every one is present, otherwise throwing with the name of the first missing id.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.fenritor.bluetooth.R;

public final class ActivityAreaManageBinding implements ViewBinding {
    public final MaterialButton btnBatchDelete;
    public final MaterialButton btnBatchExport;
    public final MaterialButton btnCancelMulti;
    public final MaterialButton btnMultiSelect;
    public final MaterialButton btnNewArea;
    public final MaterialCheckBox cbSelectAll;
    public final EditText etSearch;
    /**
     * A LinearLayout child kept as its own field, distinct from the LinearLayout root; both casts
     * in bind assume that element type.
     */
    public final LinearLayout multiSelectBar;
    public final RecyclerView rvAreas;
    /**
     * Private root, exposed through getRoot with the LinearLayout type rather than plain View.
     */
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextView tvAreaCount;
    public final TextView tvEmptyHint;
    public final TextView tvSelectedCount;

    /**
     * Private, so bind is the sole creator and every field of a returned instance is non-null.
     */
    private ActivityAreaManageBinding(LinearLayout rootView, MaterialButton btnBatchDelete, MaterialButton btnBatchExport, MaterialButton btnCancelMulti, MaterialButton btnMultiSelect, MaterialButton btnNewArea, MaterialCheckBox cbSelectAll, EditText etSearch, LinearLayout multiSelectBar, RecyclerView rvAreas, MaterialToolbar toolbar, TextView tvAreaCount, TextView tvEmptyHint, TextView tvSelectedCount) {
        this.rootView = rootView;
        this.btnBatchDelete = btnBatchDelete;
        this.btnBatchExport = btnBatchExport;
        this.btnCancelMulti = btnCancelMulti;
        this.btnMultiSelect = btnMultiSelect;
        this.btnNewArea = btnNewArea;
        this.cbSelectAll = cbSelectAll;
        this.etSearch = etSearch;
        this.multiSelectBar = multiSelectBar;
        this.rvAreas = rvAreas;
        this.toolbar = toolbar;
        this.tvAreaCount = tvAreaCount;
        this.tvEmptyHint = tvEmptyHint;
        this.tvSelectedCount = tvSelectedCount;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent and false, so the attach branch below is never taken on this path.
     */
    public static ActivityAreaManageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach; attaching is done by addView afterwards, which
     * requires a non-null parent whenever attachToParent is true.
     */
    public static ActivityAreaManageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_area_manage, parent, false);
        if (attachToParent) {
            // Adding the already inflated root leaves bind to work on the same tree whether or not
            // it was attached.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAreaManageBinding bind(View rootView) {
        // id tracks the lookup in progress so the final throw can name it; for example, if
        // et_search is absent, id equals R.id.et_search and the checks for multiSelectBar onward
        // never run.
        int id = R.id.btn_batch_delete;
        MaterialButton btnBatchDelete = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_batch_delete);
        if (btnBatchDelete != null) {
            id = R.id.btn_batch_export;
            MaterialButton btnBatchExport = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_batch_export);
            if (btnBatchExport != null) {
                id = R.id.btn_cancel_multi;
                MaterialButton btnCancelMulti = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_cancel_multi);
                if (btnCancelMulti != null) {
                    id = R.id.btn_multi_select;
                    MaterialButton btnMultiSelect = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_multi_select);
                    if (btnMultiSelect != null) {
                        id = R.id.btn_new_area;
                        MaterialButton btnNewArea = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_new_area);
                        if (btnNewArea != null) {
                            id = R.id.cb_select_all;
                            // A view found under this id but of another class makes this cast
                            // throw ClassCastException instead of the missing-view error.
                            MaterialCheckBox cbSelectAll = (MaterialCheckBox) ViewBindings.findChildViewById(rootView, R.id.cb_select_all);
                            if (cbSelectAll != null) {
                                id = R.id.et_search;
                                EditText etSearch = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_search);
                                if (etSearch != null) {
                                    // The lookup uses the id exactly as spelled, multiSelectBar,
                                    // so the layout must declare it with that spelling.
                                    id = R.id.multiSelectBar;
                                    LinearLayout multiSelectBar = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.multiSelectBar);
                                    if (multiSelectBar != null) {
                                        id = R.id.rv_areas;
                                        RecyclerView rvAreas = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_areas);
                                        if (rvAreas != null) {
                                            id = R.id.toolbar;
                                            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                            if (toolbar != null) {
                                                id = R.id.tv_area_count;
                                                TextView tvAreaCount = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_area_count);
                                                if (tvAreaCount != null) {
                                                    id = R.id.tv_empty_hint;
                                                    TextView tvEmptyHint = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_empty_hint);
                                                    if (tvEmptyHint != null) {
                                                        id = R.id.tv_selected_count;
                                                        TextView tvSelectedCount = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_selected_count);
                                                        if (tvSelectedCount != null) {
                                                            // Reached only when all thirteen lookups succeeded;
                                                            // the root cast assumes the layout's top element is
                                                            // a LinearLayout.
                                                            return new ActivityAreaManageBinding((LinearLayout) rootView, btnBatchDelete, btnBatchExport, btnCancelMulti, btnMultiSelect, btnNewArea, cbSelectAll, etSearch, multiSelectBar, rvAreas, toolbar, tvAreaCount, tvEmptyHint, tvSelectedCount);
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
            }
        }
        // getResourceName yields a full name of the form package:id/entry, so the message ends
        // with the entry, for example id/tv_selected_count when that is the first view missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
