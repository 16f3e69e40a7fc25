/*
 * Turns the point library screen's layout into typed references to its views. inflate builds the
 * activity_point_library view tree and hands its root to bind. bind looks up each required child
 * by id and passes all of them to the private constructor, which stores them in public final
 * fields. Callers either call inflate, optionally attaching to a parent, or call bind on a tree
 * they already have, then use getRoot as the screen's content view. If any view is absent, bind
 * throws a NullPointerException naming the first missing id, so every instance it returns has a
 * non-null reference in every field.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.fenritor.bluetooth.R;

/**
 * Implementing ViewBinding lets code that knows only the interface reach the root through getRoot.
 * Each field is a direct reference into one view tree, so an instance is only valid for the tree
 * it was bound from; binding a second inflated tree gives a separate instance whose fields point
 * at different view objects.
 */
public final class ActivityPointLibraryBinding implements ViewBinding {
    /**
     * Root of the bound tree, kept private and exposed through getRoot. bind casts the view it is
     * given to LinearLayout when it builds the instance, so the layout's root must stay a
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnAdd;

    @NonNull
    public final MaterialButton btnBatchCode;

    @NonNull
    public final MaterialButton btnBatchDelete;

    @NonNull
    public final MaterialButton btnBatchExport;

    @NonNull
    public final MaterialButton btnBatchHeight;

    @NonNull
    public final MaterialButton btnCancelMulti;

    @NonNull
    public final MaterialButton btnExport;

    @NonNull
    public final MaterialButton btnImport;

    @NonNull
    public final MaterialButton btnMoveDown;

    @NonNull
    public final MaterialButton btnMoveUp;

    @NonNull
    public final MaterialButton btnMultiSelect;

    @NonNull
    public final MaterialButton btnSort;

    @NonNull
    public final MaterialButton btnSortDone;

    /**
     * The btnStakeout-prefixed buttons and the other stakeout-prefixed fields below are found by
     * their own ids, separate from btnAdd, btnMultiSelect and the like. Code using this class can
     * therefore wire the two sets of controls independently, and renaming an id in one set leaves
     * the other set untouched.
     */
    @NonNull
    public final MaterialButton btnStakeoutAdd;

    @NonNull
    public final MaterialButton btnStakeoutBatchDelete;

    @NonNull
    public final MaterialButton btnStakeoutCancelMulti;

    @NonNull
    public final MaterialButton btnStakeoutMulti;

    @NonNull
    public final MaterialButton btnStakeoutReset;

    @NonNull
    public final MaterialButton btnStakeoutSort;

    @NonNull
    public final MaterialCheckBox cbSelectAll;

    @NonNull
    public final MaterialCheckBox cbStakeoutSelectAll;

    @NonNull
    public final Chip chipAll;

    @NonNull
    public final Chip chipControl;

    /**
     * Two ChipGroups are held here, plus four Chips found on their own by id. The lookups do not
     * link any chip to either group, so which group a chip sits in is decided by the layout alone.
     */
    @NonNull
    public final ChipGroup chipGroupCode;

    @NonNull
    public final ChipGroup chipGroupFilter;

    @NonNull
    public final Chip chipInput;

    @NonNull
    public final Chip chipMeasure;

    @NonNull
    public final EditText etSearch;

    @NonNull
    public final EditText etStakeoutSearch;

    /**
     * multiSelectBar, sortBar and stakeoutMultiSelectBar are containers rather than controls.
     * Their resource ids are camelCase while most others are snake_case, so each lookup in bind
     * has to use the id exactly as spelled in the layout.
     */
    @NonNull
    public final LinearLayout multiSelectBar;

    /**
     * Both lists are only located here. This class sets no adapter or layout manager on them, so
     * the caller must attach these after bind returns before either list shows anything.
     */
    @NonNull
    public final RecyclerView rvPoints;

    @NonNull
    public final RecyclerView rvStakeout;

    @NonNull
    public final LinearLayout sortBar;

    @NonNull
    public final LinearLayout stakeoutMultiSelectBar;

    /**
     * tabCoord and tabStakeout are plain LinearLayouts found by id. Nothing in this class ties
     * them to tlTab, so switching which one is visible when the selected tab changes is up to the
     * code using the binding.
     */
    @NonNull
    public final LinearLayout tabCoord;

    @NonNull
    public final LinearLayout tabStakeout;

    @NonNull
    public final TabLayout tlTab;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final TextView tvPointCount;

    @NonNull
    public final TextView tvSearchDirection;

    @NonNull
    public final TextView tvSelectedCount;

    @NonNull
    public final TextView tvStakeoutCount;

    @NonNull
    public final TextView tvStakeoutSelectedCount;

    private ActivityPointLibraryBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAdd,
            @NonNull MaterialButton btnBatchCode, @NonNull MaterialButton btnBatchDelete,
            @NonNull MaterialButton btnBatchExport, @NonNull MaterialButton btnBatchHeight,
            @NonNull MaterialButton btnCancelMulti, @NonNull MaterialButton btnExport,
            @NonNull MaterialButton btnImport, @NonNull MaterialButton btnMoveDown,
            @NonNull MaterialButton btnMoveUp, @NonNull MaterialButton btnMultiSelect,
            @NonNull MaterialButton btnSort, @NonNull MaterialButton btnSortDone,
            @NonNull MaterialButton btnStakeoutAdd, @NonNull MaterialButton btnStakeoutBatchDelete,
            @NonNull MaterialButton btnStakeoutCancelMulti, @NonNull MaterialButton btnStakeoutMulti,
            @NonNull MaterialButton btnStakeoutReset, @NonNull MaterialButton btnStakeoutSort,
            @NonNull MaterialCheckBox cbSelectAll, @NonNull MaterialCheckBox cbStakeoutSelectAll,
            @NonNull Chip chipAll, @NonNull Chip chipControl, @NonNull ChipGroup chipGroupCode,
            @NonNull ChipGroup chipGroupFilter, @NonNull Chip chipInput, @NonNull Chip chipMeasure,
            @NonNull EditText etSearch, @NonNull EditText etStakeoutSearch,
            @NonNull LinearLayout multiSelectBar, @NonNull RecyclerView rvPoints,
            @NonNull RecyclerView rvStakeout, @NonNull LinearLayout sortBar,
            @NonNull LinearLayout stakeoutMultiSelectBar, @NonNull LinearLayout tabCoord,
            @NonNull LinearLayout tabStakeout, @NonNull TabLayout tlTab,
            @NonNull MaterialToolbar toolbar, @NonNull TextView tvPointCount,
            @NonNull TextView tvSearchDirection, @NonNull TextView tvSelectedCount,
            @NonNull TextView tvStakeoutCount, @NonNull TextView tvStakeoutSelectedCount) {
        // Each assignment stores a reference, not a copy, so changes made through a field act
        // directly on the live view in the tree.
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.btnBatchCode = btnBatchCode;
        this.btnBatchDelete = btnBatchDelete;
        this.btnBatchExport = btnBatchExport;
        this.btnBatchHeight = btnBatchHeight;
        this.btnCancelMulti = btnCancelMulti;
        this.btnExport = btnExport;
        this.btnImport = btnImport;
        this.btnMoveDown = btnMoveDown;
        this.btnMoveUp = btnMoveUp;
        this.btnMultiSelect = btnMultiSelect;
        this.btnSort = btnSort;
        this.btnSortDone = btnSortDone;
        this.btnStakeoutAdd = btnStakeoutAdd;
        this.btnStakeoutBatchDelete = btnStakeoutBatchDelete;
        this.btnStakeoutCancelMulti = btnStakeoutCancelMulti;
        this.btnStakeoutMulti = btnStakeoutMulti;
        this.btnStakeoutReset = btnStakeoutReset;
        this.btnStakeoutSort = btnStakeoutSort;
        this.cbSelectAll = cbSelectAll;
        this.cbStakeoutSelectAll = cbStakeoutSelectAll;
        this.chipAll = chipAll;
        this.chipControl = chipControl;
        this.chipGroupCode = chipGroupCode;
        this.chipGroupFilter = chipGroupFilter;
        this.chipInput = chipInput;
        this.chipMeasure = chipMeasure;
        this.etSearch = etSearch;
        this.etStakeoutSearch = etStakeoutSearch;
        this.multiSelectBar = multiSelectBar;
        this.rvPoints = rvPoints;
        this.rvStakeout = rvStakeout;
        this.sortBar = sortBar;
        this.stakeoutMultiSelectBar = stakeoutMultiSelectBar;
        this.tabCoord = tabCoord;
        this.tabStakeout = tabStakeout;
        this.tlTab = tlTab;
        this.toolbar = toolbar;
        this.tvPointCount = tvPointCount;
        this.tvSearchDirection = tvSearchDirection;
        this.tvSelectedCount = tvSelectedCount;
        this.tvStakeoutCount = tvStakeoutCount;
        this.tvStakeoutSelectedCount = tvStakeoutSelectedCount;
    }

    /**
     * Returns the same view that was passed to bind. After inflate, that is the freshly inflated
     * layout root, ready for setContentView or for adding to another hierarchy.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and no attachment, so the inflater has no parent from which to build layout
     * params for the root; any layout_ attributes on the root element are therefore not turned
     * into LayoutParams.
     */
    @NonNull
    public static ActivityPointLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When a parent is given, the inflater uses it to build the root's LayoutParams.
     * attachToParent then decides whether the root is also added to that parent.
     */
    @NonNull
    public static ActivityPointLibraryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always called with attachToRoot set to false, so it returns the layout's
        // own root rather than the parent; bind needs that root to find the children and to cast
        // to LinearLayout. Attaching is done separately on the next lines.
        View root = inflater.inflate(R.layout.activity_point_library, parent, false);
        // If attachToParent is true but parent is null, the addView call throws a
        // NullPointerException before any binding takes place.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind does all the view lookups, so both inflate overloads fail the same way as a direct
        // bind call when the layout lacks a required view.
        return bind(root);
    }

    /**
     * Can be used on a tree built some other way, such as one inflated elsewhere. The lookups use
     * ViewBindings.findChildViewById, which searches below rootView, and the result is cast to
     * LinearLayout only after every lookup has succeeded.
     */
    @NonNull
    public static ActivityPointLibraryBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first view that is not found.
        int id;
        // Every path through this labelled block either returns a new binding or breaks out of it.
        // The code after the block is therefore reached only when a lookup has failed.
        missingId: {
            // The lookups run in a fixed order and stop at the first failure. A layout that lacks
            // several views reports only the earliest one, and the later lookups never run.
            id = R.id.btn_add;
            MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
            if (btnAdd == null) {
                break missingId;
            }

            id = R.id.btn_batch_code;
            MaterialButton btnBatchCode = ViewBindings.findChildViewById(rootView, id);
            if (btnBatchCode == null) {
                break missingId;
            }

            id = R.id.btn_batch_delete;
            MaterialButton btnBatchDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnBatchDelete == null) {
                break missingId;
            }

            id = R.id.btn_batch_export;
            MaterialButton btnBatchExport = ViewBindings.findChildViewById(rootView, id);
            if (btnBatchExport == null) {
                break missingId;
            }

            id = R.id.btn_batch_height;
            MaterialButton btnBatchHeight = ViewBindings.findChildViewById(rootView, id);
            if (btnBatchHeight == null) {
                break missingId;
            }

            id = R.id.btn_cancel_multi;
            MaterialButton btnCancelMulti = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelMulti == null) {
                break missingId;
            }

            id = R.id.btn_export;
            MaterialButton btnExport = ViewBindings.findChildViewById(rootView, id);
            if (btnExport == null) {
                break missingId;
            }

            id = R.id.btn_import;
            MaterialButton btnImport = ViewBindings.findChildViewById(rootView, id);
            if (btnImport == null) {
                break missingId;
            }

            id = R.id.btn_move_down;
            MaterialButton btnMoveDown = ViewBindings.findChildViewById(rootView, id);
            if (btnMoveDown == null) {
                break missingId;
            }

            id = R.id.btn_move_up;
            MaterialButton btnMoveUp = ViewBindings.findChildViewById(rootView, id);
            if (btnMoveUp == null) {
                break missingId;
            }

            id = R.id.btn_multi_select;
            MaterialButton btnMultiSelect = ViewBindings.findChildViewById(rootView, id);
            if (btnMultiSelect == null) {
                break missingId;
            }

            id = R.id.btn_sort;
            MaterialButton btnSort = ViewBindings.findChildViewById(rootView, id);
            if (btnSort == null) {
                break missingId;
            }

            id = R.id.btn_sort_done;
            MaterialButton btnSortDone = ViewBindings.findChildViewById(rootView, id);
            if (btnSortDone == null) {
                break missingId;
            }

            id = R.id.btn_stakeout_add;
            MaterialButton btnStakeoutAdd = ViewBindings.findChildViewById(rootView, id);
            if (btnStakeoutAdd == null) {
                break missingId;
            }

            id = R.id.btn_stakeout_batch_delete;
            MaterialButton btnStakeoutBatchDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnStakeoutBatchDelete == null) {
                break missingId;
            }

            id = R.id.btn_stakeout_cancel_multi;
            MaterialButton btnStakeoutCancelMulti = ViewBindings.findChildViewById(rootView, id);
            if (btnStakeoutCancelMulti == null) {
                break missingId;
            }

            id = R.id.btn_stakeout_multi;
            MaterialButton btnStakeoutMulti = ViewBindings.findChildViewById(rootView, id);
            if (btnStakeoutMulti == null) {
                break missingId;
            }

            id = R.id.btn_stakeout_reset;
            MaterialButton btnStakeoutReset = ViewBindings.findChildViewById(rootView, id);
            if (btnStakeoutReset == null) {
                break missingId;
            }

            id = R.id.btn_stakeout_sort;
            MaterialButton btnStakeoutSort = ViewBindings.findChildViewById(rootView, id);
            if (btnStakeoutSort == null) {
                break missingId;
            }

            id = R.id.cb_select_all;
            MaterialCheckBox cbSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (cbSelectAll == null) {
                break missingId;
            }

            id = R.id.cb_stakeout_select_all;
            MaterialCheckBox cbStakeoutSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (cbStakeoutSelectAll == null) {
                break missingId;
            }

            id = R.id.chip_all;
            Chip chipAll = ViewBindings.findChildViewById(rootView, id);
            if (chipAll == null) {
                break missingId;
            }

            id = R.id.chip_control;
            Chip chipControl = ViewBindings.findChildViewById(rootView, id);
            if (chipControl == null) {
                break missingId;
            }

            id = R.id.chip_group_code;
            ChipGroup chipGroupCode = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupCode == null) {
                break missingId;
            }

            id = R.id.chip_group_filter;
            ChipGroup chipGroupFilter = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupFilter == null) {
                break missingId;
            }

            id = R.id.chip_input;
            Chip chipInput = ViewBindings.findChildViewById(rootView, id);
            if (chipInput == null) {
                break missingId;
            }

            id = R.id.chip_measure;
            Chip chipMeasure = ViewBindings.findChildViewById(rootView, id);
            if (chipMeasure == null) {
                break missingId;
            }

            id = R.id.et_search;
            EditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.et_stakeout_search;
            EditText etStakeoutSearch = ViewBindings.findChildViewById(rootView, id);
            if (etStakeoutSearch == null) {
                break missingId;
            }

            // These three ids use the camelCase form, unlike most ids here. Renaming either the
            // layout id or this lookup alone makes this check fail on every bind.
            id = R.id.multiSelectBar;
            LinearLayout multiSelectBar = ViewBindings.findChildViewById(rootView, id);
            if (multiSelectBar == null) {
                break missingId;
            }

            id = R.id.rv_points;
            RecyclerView rvPoints = ViewBindings.findChildViewById(rootView, id);
            if (rvPoints == null) {
                break missingId;
            }

            id = R.id.rv_stakeout;
            RecyclerView rvStakeout = ViewBindings.findChildViewById(rootView, id);
            if (rvStakeout == null) {
                break missingId;
            }

            id = R.id.sortBar;
            LinearLayout sortBar = ViewBindings.findChildViewById(rootView, id);
            if (sortBar == null) {
                break missingId;
            }

            id = R.id.stakeoutMultiSelectBar;
            LinearLayout stakeoutMultiSelectBar = ViewBindings.findChildViewById(rootView, id);
            if (stakeoutMultiSelectBar == null) {
                break missingId;
            }

            id = R.id.tab_coord;
            LinearLayout tabCoord = ViewBindings.findChildViewById(rootView, id);
            if (tabCoord == null) {
                break missingId;
            }

            id = R.id.tab_stakeout;
            LinearLayout tabStakeout = ViewBindings.findChildViewById(rootView, id);
            if (tabStakeout == null) {
                break missingId;
            }

            id = R.id.tl_tab;
            TabLayout tlTab = ViewBindings.findChildViewById(rootView, id);
            if (tlTab == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tv_point_count;
            TextView tvPointCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPointCount == null) {
                break missingId;
            }

            id = R.id.tv_search_direction;
            TextView tvSearchDirection = ViewBindings.findChildViewById(rootView, id);
            if (tvSearchDirection == null) {
                break missingId;
            }

            id = R.id.tv_selected_count;
            TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedCount == null) {
                break missingId;
            }

            id = R.id.tv_stakeout_count;
            TextView tvStakeoutCount = ViewBindings.findChildViewById(rootView, id);
            if (tvStakeoutCount == null) {
                break missingId;
            }

            id = R.id.tv_stakeout_selected_count;
            TextView tvStakeoutSelectedCount = ViewBindings.findChildViewById(rootView, id);
            if (tvStakeoutSelectedCount == null) {
                break missingId;
            }

            // The cast runs only after all lookups succeed. A root that is not a LinearLayout
            // raises ClassCastException here rather than the missing-view NullPointerException,
            // even though every required child was found.
            return new ActivityPointLibraryBinding((LinearLayout) rootView, btnAdd, btnBatchCode,
                    btnBatchDelete, btnBatchExport, btnBatchHeight, btnCancelMulti, btnExport,
                    btnImport, btnMoveDown, btnMoveUp, btnMultiSelect, btnSort, btnSortDone,
                    btnStakeoutAdd, btnStakeoutBatchDelete, btnStakeoutCancelMulti,
                    btnStakeoutMulti, btnStakeoutReset, btnStakeoutSort, cbSelectAll,
                    cbStakeoutSelectAll, chipAll, chipControl, chipGroupCode, chipGroupFilter,
                    chipInput, chipMeasure, etSearch, etStakeoutSearch, multiSelectBar, rvPoints,
                    rvStakeout, sortBar, stakeoutMultiSelectBar, tabCoord, tabStakeout, tlTab,
                    toolbar, tvPointCount, tvSearchDirection, tvSelectedCount, tvStakeoutCount,
                    tvStakeoutSelectedCount);
        }
        // getResourceName turns the numeric id into its full name, in the form package:type/entry.
        // That makes the message readable without looking up R constants. It throws
        // Resources.NotFoundException if the id has no name in rootView's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is used for a missing view, so callers that catch binding
        // failures must expect this type. Its message is the fixed prefix followed by the full
        // resource name of the view that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
