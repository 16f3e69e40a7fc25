/*
 * Binds the dialog_divide_line layout, a LinearLayout holding five AppCompatEditText fields and
 * the TextView tvDivideResult. The start and end points each have an E and an N field, four in
 * all, alongside etSegmentCount. Both inflate overloads end in bind, which finds all six views by
 * id. If any is absent, it throws and names the first missing one instead of returning a binding
 * with gaps.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogDivideLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText etEndPointE;

  @NonNull
  public final AppCompatEditText etEndPointN;

  @NonNull
  public final AppCompatEditText etSegmentCount;

  @NonNull
  public final AppCompatEditText etStartPointE;

  @NonNull
  public final AppCompatEditText etStartPointN;

  /**
   * The only TextView here. The view with id tv_divide_result must be a TextView or subclass,
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView tvDivideResult;

  private DialogDivideLineBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etEndPointE, @NonNull AppCompatEditText etEndPointN,
      @NonNull AppCompatEditText etSegmentCount, @NonNull AppCompatEditText etStartPointE,
      @NonNull AppCompatEditText etStartPointN, @NonNull TextView tvDivideResult) {
    this.rootView = rootView;
    this.etEndPointE = etEndPointE;
    this.etEndPointN = etEndPointN;
    this.etSegmentCount = etSegmentCount;
    this.etStartPointE = etStartPointE;
    this.etStartPointN = etStartPointN;
    this.tvDivideResult = tvDivideResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDivideLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attach; the returned root has no container yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDivideLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attachToParent is true, so in this path bind sees a root created
    // by this call.
    View root = inflater.inflate(R.layout.dialog_divide_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDivideLineBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups in alphabetical id order: et_end_point_e, et_end_point_n, et_segment_count,
    // et_start_point_e, et_start_point_n, tv_divide_result. Each null result breaks here and skips
    // construction.
    missingId: {
      id = R.id.et_end_point_e;
      AppCompatEditText etEndPointE = ViewBindings.findChildViewById(rootView, id);
      if (etEndPointE == null) {
        break missingId;
      }

      id = R.id.et_end_point_n;
      AppCompatEditText etEndPointN = ViewBindings.findChildViewById(rootView, id);
      if (etEndPointN == null) {
        break missingId;
      }

      id = R.id.et_segment_count;
      AppCompatEditText etSegmentCount = ViewBindings.findChildViewById(rootView, id);
      if (etSegmentCount == null) {
        break missingId;
      }

      id = R.id.et_start_point_e;
      AppCompatEditText etStartPointE = ViewBindings.findChildViewById(rootView, id);
      if (etStartPointE == null) {
        break missingId;
      }

      id = R.id.et_start_point_n;
      AppCompatEditText etStartPointN = ViewBindings.findChildViewById(rootView, id);
      if (etStartPointN == null) {
        break missingId;
      }

      id = R.id.tv_divide_result;
      TextView tvDivideResult = ViewBindings.findChildViewById(rootView, id);
      if (tvDivideResult == null) {
        break missingId;
      }

      // Every argument is non-null at this point, matching the @NonNull fields the constructor
      // fills.
      return new DialogDivideLineBinding((LinearLayout) rootView, etEndPointE, etEndPointN,
          etSegmentCount, etStartPointE, etStartPointN, tvDivideResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing view. After that view is added, binding can still fail on the
    // next absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
