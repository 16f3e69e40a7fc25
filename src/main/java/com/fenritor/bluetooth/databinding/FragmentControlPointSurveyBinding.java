/*
 * Gives typed access to the buttons, progress bar and text views of the
 * fragment_control_point_survey layout, whose root must be a LinearLayout. Control runs from
 * inflate to bind to the private constructor: inflate builds the view tree, and bind looks up all
 * twenty required children by ID. The constructor only stores the references. If a lookup comes
 * back empty, bind stops at that view and throws a NullPointerException carrying its resource
 * name. Nothing is shared between instances; each binding refers only to the tree it was built
 * from.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class FragmentControlPointSurveyBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout before storing it here, so a layout whose top
   * element is another type fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEditParams;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final MaterialButton btnStop;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCurrentE;

  @NonNull
  public final TextView tvCurrentH;

  @NonNull
  public final TextView tvCurrentN;

  @NonNull
  public final TextView tvElapsedTime;

  @NonNull
  public final TextView tvEpochCount;

  @NonNull
  public final TextView tvFixStatus;

  @NonNull
  public final TextView tvInterval;

  @NonNull
  public final TextView tvMaxResidual;

  @NonNull
  public final TextView tvMeanE;

  @NonNull
  public final TextView tvMeanH;

  @NonNull
  public final TextView tvMeanN;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvPointName;

  @NonNull
  public final TextView tvRemainingTime;

  @NonNull
  public final TextView tvStdH;

  @NonNull
  public final TextView tvTargetEpoch;

  /**
   * Reached only through bind, after every argument has been found; it performs no checks of its
   * own.
   */
  private FragmentControlPointSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEditParams, @NonNull MaterialButton btnStart,
      @NonNull MaterialButton btnStop, @NonNull ProgressBar progressBar,
      @NonNull TextView tvCurrentE, @NonNull TextView tvCurrentH, @NonNull TextView tvCurrentN,
      @NonNull TextView tvElapsedTime, @NonNull TextView tvEpochCount,
      @NonNull TextView tvFixStatus, @NonNull TextView tvInterval, @NonNull TextView tvMaxResidual,
      @NonNull TextView tvMeanE, @NonNull TextView tvMeanH, @NonNull TextView tvMeanN,
      @NonNull TextView tvMode, @NonNull TextView tvPointName, @NonNull TextView tvRemainingTime,
      @NonNull TextView tvStdH, @NonNull TextView tvTargetEpoch) {
    this.rootView = rootView;
    this.btnEditParams = btnEditParams;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.progressBar = progressBar;
    this.tvCurrentE = tvCurrentE;
    this.tvCurrentH = tvCurrentH;
    this.tvCurrentN = tvCurrentN;
    this.tvElapsedTime = tvElapsedTime;
    this.tvEpochCount = tvEpochCount;
    this.tvFixStatus = tvFixStatus;
    this.tvInterval = tvInterval;
    this.tvMaxResidual = tvMaxResidual;
    this.tvMeanE = tvMeanE;
    this.tvMeanH = tvMeanH;
    this.tvMeanN = tvMeanN;
    this.tvMode = tvMode;
    this.tvPointName = tvPointName;
    this.tvRemainingTime = tvRemainingTime;
    this.tvStdH = tvStdH;
    this.tvTargetEpoch = tvTargetEpoch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentControlPointSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument overload with no parent and no attaching, so the caller is
    // responsible for placing getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentControlPointSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The last argument stays false in every case so the inflater returns the layout root itself
    // rather than the parent; bind must receive that root.
    View root = inflater.inflate(R.layout.fragment_control_point_survey, parent, false);
    if (attachToParent) {
      // Adding by hand mirrors what attachToRoot would do, but it means a null parent with
      // attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentControlPointSurveyBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btn_edit_params;
      // findChildViewById returns its result as whatever view type the variable declares, so a
      // child with this ID but an unrelated class fails with ClassCastException on this
      // assignment, not with the missing-view error.
      MaterialButton btnEditParams = ViewBindings.findChildViewById(rootView, id);
      if (btnEditParams == null) {
        break missingId;
      }

      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      // A ProgressBar, unlike the buttons and text views around it; this lookup follows the same
      // rule, and the first absent view in this order is the one reported.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_current_e;
      TextView tvCurrentE = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentE == null) {
        break missingId;
      }

      id = R.id.tv_current_h;
      TextView tvCurrentH = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentH == null) {
        break missingId;
      }

      id = R.id.tv_current_n;
      TextView tvCurrentN = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentN == null) {
        break missingId;
      }

      id = R.id.tv_elapsed_time;
      TextView tvElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvElapsedTime == null) {
        break missingId;
      }

      id = R.id.tv_epoch_count;
      TextView tvEpochCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEpochCount == null) {
        break missingId;
      }

      id = R.id.tv_fix_status;
      TextView tvFixStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFixStatus == null) {
        break missingId;
      }

      id = R.id.tv_interval;
      TextView tvInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvInterval == null) {
        break missingId;
      }

      id = R.id.tv_max_residual;
      TextView tvMaxResidual = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxResidual == null) {
        break missingId;
      }

      id = R.id.tv_mean_e;
      TextView tvMeanE = ViewBindings.findChildViewById(rootView, id);
      if (tvMeanE == null) {
        break missingId;
      }

      id = R.id.tv_mean_h;
      TextView tvMeanH = ViewBindings.findChildViewById(rootView, id);
      if (tvMeanH == null) {
        break missingId;
      }

      id = R.id.tv_mean_n;
      TextView tvMeanN = ViewBindings.findChildViewById(rootView, id);
      if (tvMeanN == null) {
        break missingId;
      }

      id = R.id.tv_mode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tv_point_name;
      TextView tvPointName = ViewBindings.findChildViewById(rootView, id);
      if (tvPointName == null) {
        break missingId;
      }

      id = R.id.tv_remaining_time;
      TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingTime == null) {
        break missingId;
      }

      id = R.id.tv_std_h;
      TextView tvStdH = ViewBindings.findChildViewById(rootView, id);
      if (tvStdH == null) {
        break missingId;
      }

      id = R.id.tv_target_epoch;
      TextView tvTargetEpoch = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetEpoch == null) {
        break missingId;
      }

      // Reached only after all twenty lookups passed, so every field of the new binding is
      // non-null.
      return new FragmentControlPointSurveyBinding((LinearLayout) rootView, btnEditParams, btnStart,
          btnStop, progressBar, tvCurrentE, tvCurrentH, tvCurrentN, tvElapsedTime, tvEpochCount,
          tvFixStatus, tvInterval, tvMaxResidual, tvMeanE, tvMeanH, tvMeanN, tvMode, tvPointName,
          tvRemainingTime, tvStdH, tvTargetEpoch);
    }
    // Only the first missing view is named; for example, if btn_stop and tv_mode are both absent,
    // the loop stops at btn_stop and tv_mode is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
