/*
 * Holds typed references to the activity_line_manage layout's views under a LinearLayout root:
 * eight MaterialButtons, a MaterialCheckBox, an EditText, a nested LinearLayout, a RecyclerView, a
 * MaterialToolbar and two TextViews. inflate builds the tree from that layout and hands it to
 * bind, which finds all fifteen children by ID before calling the private constructor. A binding
 * therefore exists only when every view is present; otherwise bind throws and names the missing
 * ID.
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
import com.fenritor.bluetooth.R;

public final class ActivityLineManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddLine;

  @NonNull
  public final MaterialButton btnBatchDelete;

  @NonNull
  public final MaterialButton btnBatchExport;

  @NonNull
  public final MaterialButton btnCancelMulti;

  @NonNull
  public final MaterialButton btnExport;

  @NonNull
  public final MaterialButton btnImport;

  @NonNull
  public final MaterialButton btnMultiSelect;

  @NonNull
  public final MaterialButton btnSort;

  @NonNull
  public final MaterialCheckBox cbSelectAll;

  @NonNull
  public final EditText etSearch;

  /**
   * Declared as LinearLayout, so the view with this ID must be a LinearLayout or one of its
   * subclasses, or bind fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout multiSelectBar;

  @NonNull
  public final RecyclerView rvLines;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvLineCount;

  @NonNull
  public final TextView tvSelectedCount;

  /**
   * Called only from bind, with views already checked for null, and stores them as given.
   */
  private ActivityLineManageBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddLine, @NonNull MaterialButton btnBatchDelete,
      @NonNull MaterialButton btnBatchExport, @NonNull MaterialButton btnCancelMulti,
      @NonNull MaterialButton btnExport, @NonNull MaterialButton btnImport,
      @NonNull MaterialButton btnMultiSelect, @NonNull MaterialButton btnSort,
      @NonNull MaterialCheckBox cbSelectAll, @NonNull EditText etSearch,
      @NonNull LinearLayout multiSelectBar, @NonNull RecyclerView rvLines,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvLineCount,
      @NonNull TextView tvSelectedCount) {
    this.rootView = rootView;
    this.btnAddLine = btnAddLine;
    this.btnBatchDelete = btnBatchDelete;
    this.btnBatchExport = btnBatchExport;
    this.btnCancelMulti = btnCancelMulti;
    this.btnExport = btnExport;
    this.btnImport = btnImport;
    this.btnMultiSelect = btnMultiSelect;
    this.btnSort = btnSort;
    this.cbSelectAll = cbSelectAll;
    this.etSearch = etSearch;
    this.multiSelectBar = multiSelectBar;
    this.rvLines = rvLines;
    this.toolbar = toolbar;
    this.tvLineCount = tvLineCount;
    this.tvSelectedCount = tvSelectedCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLineManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument form with no parent and no attachment. The returned root
    // has no LayoutParams from its XML until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLineManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so the inflater returns the layout root, which bind needs.
    // Attachment is done by hand afterwards, and a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_line_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLineManageBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that returns null breaks out of this block before the constructor is reached,
    // leaving id set to the missing view's ID.
    missingId: {
      // Lookups follow alphabetical order of the ID names, from btn_add_line to tv_selected_count.
      // If btn_sort and rv_lines were both absent, only btn_sort would be reported.
      id = R.id.btn_add_line;
      MaterialButton btnAddLine = ViewBindings.findChildViewById(rootView, id);
      if (btnAddLine == null) {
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

      id = R.id.cb_select_all;
      MaterialCheckBox cbSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (cbSelectAll == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      // This ID is spelled in camel case, unlike the others, so it must match R.id.multiSelectBar
      // exactly. It is looked up from rootView like the rest, not from a parent container.
      id = R.id.multiSelectBar;
      LinearLayout multiSelectBar = ViewBindings.findChildViewById(rootView, id);
      if (multiSelectBar == null) {
        break missingId;
      }

      id = R.id.rv_lines;
      RecyclerView rvLines = ViewBindings.findChildViewById(rootView, id);
      if (rvLines == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_line_count;
      TextView tvLineCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLineCount == null) {
        break missingId;
      }

      id = R.id.tv_selected_count;
      TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      // Succeeds only when rootView itself is a LinearLayout; the fifteen children are passed in
      // the constructor's parameter order.
      return new ActivityLineManageBinding((LinearLayout) rootView, btnAddLine, btnBatchDelete,
          btnBatchExport, btnCancelMulti, btnExport, btnImport, btnMultiSelect, btnSort,
          cbSelectAll, etSearch, multiSelectBar, rvLines, toolbar, tvLineCount, tvSelectedCount);
    }
    // For example, a layout without tv_line_count produces a message ending in id/tv_line_count,
    // while a missing btn_add_line stops at the first lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
