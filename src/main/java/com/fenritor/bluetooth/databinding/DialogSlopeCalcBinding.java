/*
 * Binds the dialog_slope_calc layout: two AppCompatEditText inputs and three TextView outputs
 * under a LinearLayout root. inflate creates the tree and passes its root to bind. bind looks up
 * the five children by ID in order and builds the binding only when all are found, otherwise
 * throwing with the missing ID's name.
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

public final class DialogSlopeCalcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null on every instance, since bind constructs one only after all five lookups succeed.
   */
  @NonNull
  public final AppCompatEditText etHorizontalDist;

  @NonNull
  public final AppCompatEditText etVerticalDiff;

  @NonNull
  public final TextView tvSlopeAngle;

  @NonNull
  public final TextView tvSlopePercent;

  @NonNull
  public final TextView tvSlopeRatio;

  /**
   * Both AppCompatEditText parameters share a type, as do the three TextViews, so a swap compiles;
   * keep this order matched to bind's call.
   */
  private DialogSlopeCalcBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etHorizontalDist, @NonNull AppCompatEditText etVerticalDiff,
      @NonNull TextView tvSlopeAngle, @NonNull TextView tvSlopePercent,
      @NonNull TextView tvSlopeRatio) {
    this.rootView = rootView;
    this.etHorizontalDist = etHorizontalDist;
    this.etVerticalDiff = etVerticalDiff;
    this.tvSlopeAngle = tvSlopeAngle;
    this.tvSlopePercent = tvSlopePercent;
    this.tvSlopeRatio = tvSlopeRatio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSlopeCalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSlopeCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters, and attaching is left to addView. This keeps
    // the returned view the layout root that bind expects, and it requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_slope_calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSlopeCalcBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out with id holding the ID just tried. Example: if et_horizontal_dist
    // is found but et_vertical_diff is not, the message names et_vertical_diff, and the three
    // TextView IDs are never checked.
    missingId: {
      id = R.id.et_horizontal_dist;
      AppCompatEditText etHorizontalDist = ViewBindings.findChildViewById(rootView, id);
      if (etHorizontalDist == null) {
        break missingId;
      }

      id = R.id.et_vertical_diff;
      AppCompatEditText etVerticalDiff = ViewBindings.findChildViewById(rootView, id);
      if (etVerticalDiff == null) {
        break missingId;
      }

      id = R.id.tv_slope_angle;
      TextView tvSlopeAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopeAngle == null) {
        break missingId;
      }

      id = R.id.tv_slope_percent;
      TextView tvSlopePercent = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopePercent == null) {
        break missingId;
      }

      id = R.id.tv_slope_ratio;
      TextView tvSlopeRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopeRatio == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout, so a tree with another root type fails
      // here with ClassCastException.
      return new DialogSlopeCalcBinding((LinearLayout) rootView, etHorizontalDist, etVerticalDiff,
          tvSlopeAngle, tvSlopePercent, tvSlopeRatio);
    }
    // Resolves the int ID to its full resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
