/*
 * Binds the dialog_line_stakeout_target_point layout, whose root must be a LinearLayout, to two
 * public EditText fields and four TextView fields. inflate creates the tree unattached, adds it to
 * the parent only when asked, and always ends in bind. bind looks up the six views in declaration
 * order and either returns a fully populated binding or throws a NullPointerException naming the
 * first id that was not found.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogLineStakeoutTargetPointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etPointName;

  @NonNull
  public final EditText etRemark;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvElevation;

  @NonNull
  public final TextView tvMileage;

  @NonNull
  public final TextView tvOffset;

  /**
   * Private and called only by bind after all six lookups succeed, so no field is ever null.
   */
  private DialogLineStakeoutTargetPointBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etPointName, @NonNull EditText etRemark, @NonNull TextView tvCode,
      @NonNull TextView tvElevation, @NonNull TextView tvMileage, @NonNull TextView tvOffset) {
    this.rootView = rootView;
    this.etPointName = etPointName;
    this.etRemark = etRemark;
    this.tvCode = tvCode;
    this.tvElevation = tvElevation;
    this.tvMileage = tvMileage;
    this.tvOffset = tvOffset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLineStakeoutTargetPointBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the root carries no layout params built
    // by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLineStakeoutTargetPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so parent only shapes layout params. A true
    // flag needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_line_stakeout_target_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLineStakeoutTargetPointBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup sets id first, so a break leaves id on the view that came back null. With only
      // tvOffset missing, five views are found and id ends as R.id.tvOffset.
      id = R.id.etPointName;
      EditText etPointName = ViewBindings.findChildViewById(rootView, id);
      if (etPointName == null) {
        break missingId;
      }

      id = R.id.etRemark;
      EditText etRemark = ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      id = R.id.tvCode;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tvElevation;
      TextView tvElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvElevation == null) {
        break missingId;
      }

      id = R.id.tvMileage;
      TextView tvMileage = ViewBindings.findChildViewById(rootView, id);
      if (tvMileage == null) {
        break missingId;
      }

      id = R.id.tvOffset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      return new DialogLineStakeoutTargetPointBinding((LinearLayout) rootView, etPointName, etRemark,
          tvCode, tvElevation, tvMileage, tvOffset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
