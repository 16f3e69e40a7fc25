/*
 * Binds the activity_file_explorer layout. inflate loads the layout and calls bind, which finds
 * five required children under the root and builds the binding only when all five are present.
 * Otherwise it throws a NullPointerException naming the first id not found.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class ActivityFileExplorerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names are camel case while the ids are snake case: btnUp comes from R.id.btn_up, rvFiles
   * from R.id.rv_files, and tvEmpty and tvPath from R.id.tv_empty and R.id.tv_path.
   */
  @NonNull
  public final MaterialButton btnUp;

  /**
   * Only the RecyclerView reference is held; nothing here sets an adapter or a layout manager.
   */
  @NonNull
  public final RecyclerView rvFiles;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvPath;

  private ActivityFileExplorerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnUp, @NonNull RecyclerView rvFiles,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmpty, @NonNull TextView tvPath) {
    this.rootView = rootView;
    this.btnUp = btnUp;
    this.rvFiles = rvFiles;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
    this.tvPath = tvPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the call returns the layout root rather than parent. Attaching then
    // goes through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_file_explorer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileExplorerBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one ends the block.
    int id;
    // Lookups run btn_up, rv_files, toolbar, tv_empty, tv_path. If both rv_files and tv_path are
    // absent, only rv_files is reported.
    missingId: {
      id = R.id.btn_up;
      MaterialButton btnUp = ViewBindings.findChildViewById(rootView, id);
      if (btnUp == null) {
        break missingId;
      }

      id = R.id.rv_files;
      RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView tvPath = ViewBindings.findChildViewById(rootView, id);
      if (tvPath == null) {
        break missingId;
      }

      return new ActivityFileExplorerBinding((LinearLayout) rootView, btnUp, rvFiles, toolbar,
          tvEmpty, tvPath);
    }
    // id still holds the failed lookup, for example R.id.tv_empty, which getResourceName renders
    // as <package>:id/tv_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
