/*
 * Binds the activity_imu_calibration layout to twelve typed view references: four buttons, an
 * ElectronicBubbleView, a progress bar, a toolbar and five text views. inflate loads the layout
 * detached, optionally adds it to a parent, and passes the root to bind. bind checks each id in
 * turn and calls the private constructor only after all twelve are found, so no field of a
 * returned binding is null. A missing view ends in a NullPointerException naming its id.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.ui.view.ElectronicBubbleView;

public final class ActivityImuCalibrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Four buttons bound from ids spelled like the fields, for example btnCalibAccel from
   * R.id.btnCalibAccel; they come first in the lookup order.
   */
  @NonNull
  public final MaterialButton btnCalibAccel;

  @NonNull
  public final MaterialButton btnCalibGyro;

  @NonNull
  public final MaterialButton btnResetCalib;

  @NonNull
  public final MaterialButton btnSaveCalib;

  /**
   * Declared as the custom ElectronicBubbleView, so the layout's R.id.bubbleView element must be
   * that class or a subclass; otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ElectronicBubbleView bubbleView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Five text views, looked up last, after the toolbar. tvAccelStatus is checked before
   * tvAccelValues, tvCalibResult, tvGyroStatus and tvGyroValues.
   */
  @NonNull
  public final TextView tvAccelStatus;

  @NonNull
  public final TextView tvAccelValues;

  @NonNull
  public final TextView tvCalibResult;

  @NonNull
  public final TextView tvGyroStatus;

  @NonNull
  public final TextView tvGyroValues;

  private ActivityImuCalibrationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCalibAccel, @NonNull MaterialButton btnCalibGyro,
      @NonNull MaterialButton btnResetCalib, @NonNull MaterialButton btnSaveCalib,
      @NonNull ElectronicBubbleView bubbleView, @NonNull ProgressBar progressBar,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvAccelStatus,
      @NonNull TextView tvAccelValues, @NonNull TextView tvCalibResult,
      @NonNull TextView tvGyroStatus, @NonNull TextView tvGyroValues) {
    this.rootView = rootView;
    this.btnCalibAccel = btnCalibAccel;
    this.btnCalibGyro = btnCalibGyro;
    this.btnResetCalib = btnResetCalib;
    this.btnSaveCalib = btnSaveCalib;
    this.bubbleView = bubbleView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvAccelStatus = tvAccelStatus;
    this.tvAccelValues = tvAccelValues;
    this.tvCalibResult = tvCalibResult;
    this.tvGyroStatus = tvGyroStatus;
    this.tvGyroValues = tvGyroValues;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImuCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImuCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater returning the layout root itself. When attachToParent is
    // true the root is then added with parent.addView, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.activity_imu_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImuCalibrationBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one ends the block.
    int id;
    // Lookups follow alphabetical order by field name. If both bubbleView and tvGyroValues are
    // absent, the block exits at bubbleView: id holds R.id.bubbleView and tvGyroValues is never
    // searched.
    missingId: {
      id = R.id.btnCalibAccel;
      MaterialButton btnCalibAccel = ViewBindings.findChildViewById(rootView, id);
      if (btnCalibAccel == null) {
        break missingId;
      }

      id = R.id.btnCalibGyro;
      MaterialButton btnCalibGyro = ViewBindings.findChildViewById(rootView, id);
      if (btnCalibGyro == null) {
        break missingId;
      }

      id = R.id.btnResetCalib;
      MaterialButton btnResetCalib = ViewBindings.findChildViewById(rootView, id);
      if (btnResetCalib == null) {
        break missingId;
      }

      id = R.id.btnSaveCalib;
      MaterialButton btnSaveCalib = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveCalib == null) {
        break missingId;
      }

      id = R.id.bubbleView;
      ElectronicBubbleView bubbleView = ViewBindings.findChildViewById(rootView, id);
      if (bubbleView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAccelStatus;
      TextView tvAccelStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAccelStatus == null) {
        break missingId;
      }

      id = R.id.tvAccelValues;
      TextView tvAccelValues = ViewBindings.findChildViewById(rootView, id);
      if (tvAccelValues == null) {
        break missingId;
      }

      id = R.id.tvCalibResult;
      TextView tvCalibResult = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibResult == null) {
        break missingId;
      }

      id = R.id.tvGyroStatus;
      TextView tvGyroStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGyroStatus == null) {
        break missingId;
      }

      id = R.id.tvGyroValues;
      TextView tvGyroValues = ViewBindings.findChildViewById(rootView, id);
      if (tvGyroValues == null) {
        break missingId;
      }

      // Reached only after the twelfth lookup succeeds. The LinearLayout cast is the last check
      // and throws ClassCastException for any other root type.
      return new ActivityImuCalibrationBinding((LinearLayout) rootView, btnCalibAccel, btnCalibGyro,
          btnResetCalib, btnSaveCalib, bubbleView, progressBar, toolbar, tvAccelStatus,
          tvAccelValues, tvCalibResult, tvGyroStatus, tvGyroValues);
    }
    // getResourceName converts the saved id into a name such as <package>:id/bubbleView, which is
    // appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
