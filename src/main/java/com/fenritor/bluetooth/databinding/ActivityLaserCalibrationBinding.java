/*
 * Gives typed access to every view in the activity_laser_calibration layout under its LinearLayout
 * root: eight MaterialButtons, two AppCompatEditTexts, two TextInputLayouts, a RecyclerView, a
 * MaterialToolbar and ten TextViews. The inflate overloads create the tree from that layout and
 * pass it to bind. bind resolves the 24 IDs one after another and calls the private constructor
 * only when all are found. Because bind is the constructor's sole caller, an instance never holds
 * a null view, and callers can use its fields directly without checks.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

public final class ActivityLaserCalibrationBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; it is kept private while the child views are public.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final MaterialButton btnCollectReference;

  @NonNull
  public final MaterialButton btnManualWrite;

  @NonNull
  public final MaterialButton btnMeasure;

  @NonNull
  public final MaterialButton btnReadFlash;

  @NonNull
  public final MaterialButton btnRecalibrate;

  @NonNull
  public final MaterialButton btnRefreshCalib;

  @NonNull
  public final MaterialButton btnSendCalibration;

  /**
   * The TextInputLayout fields further down are found by their own IDs, independently of these
   * edit texts, so each can be reached on its own.
   */
  @NonNull
  public final AppCompatEditText etManualAzimuth;

  @NonNull
  public final AppCompatEditText etManualPitch;

  @NonNull
  public final RecyclerView rvMeasurements;

  @NonNull
  public final TextInputLayout tilManualAzimuth;

  @NonNull
  public final TextInputLayout tilManualPitch;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAvgPitchError;

  @NonNull
  public final TextView tvAvgYawError;

  @NonNull
  public final TextView tvCurrentCalib;

  @NonNull
  public final TextView tvEmptyHint;

  @NonNull
  public final TextView tvManualResult;

  @NonNull
  public final TextView tvRefAltitude;

  @NonNull
  public final TextView tvRefHint;

  @NonNull
  public final TextView tvRefLatitude;

  @NonNull
  public final TextView tvRefLongitude;

  @NonNull
  public final TextView tvValidCount;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is already non-null.
   * The parameter order matches the order of the field declarations.
   */
  private ActivityLaserCalibrationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClear, @NonNull MaterialButton btnCollectReference,
      @NonNull MaterialButton btnManualWrite, @NonNull MaterialButton btnMeasure,
      @NonNull MaterialButton btnReadFlash, @NonNull MaterialButton btnRecalibrate,
      @NonNull MaterialButton btnRefreshCalib, @NonNull MaterialButton btnSendCalibration,
      @NonNull AppCompatEditText etManualAzimuth, @NonNull AppCompatEditText etManualPitch,
      @NonNull RecyclerView rvMeasurements, @NonNull TextInputLayout tilManualAzimuth,
      @NonNull TextInputLayout tilManualPitch, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAvgPitchError, @NonNull TextView tvAvgYawError,
      @NonNull TextView tvCurrentCalib, @NonNull TextView tvEmptyHint,
      @NonNull TextView tvManualResult, @NonNull TextView tvRefAltitude, @NonNull TextView tvRefHint,
      @NonNull TextView tvRefLatitude, @NonNull TextView tvRefLongitude,
      @NonNull TextView tvValidCount) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnCollectReference = btnCollectReference;
    this.btnManualWrite = btnManualWrite;
    this.btnMeasure = btnMeasure;
    this.btnReadFlash = btnReadFlash;
    this.btnRecalibrate = btnRecalibrate;
    this.btnRefreshCalib = btnRefreshCalib;
    this.btnSendCalibration = btnSendCalibration;
    this.etManualAzimuth = etManualAzimuth;
    this.etManualPitch = etManualPitch;
    this.rvMeasurements = rvMeasurements;
    this.tilManualAzimuth = tilManualAzimuth;
    this.tilManualPitch = tilManualPitch;
    this.toolbar = toolbar;
    this.tvAvgPitchError = tvAvgPitchError;
    this.tvAvgYawError = tvAvgYawError;
    this.tvCurrentCalib = tvCurrentCalib;
    this.tvEmptyHint = tvEmptyHint;
    this.tvManualResult = tvManualResult;
    this.tvRefAltitude = tvRefAltitude;
    this.tvRefHint = tvRefHint;
    this.tvRefLatitude = tvRefLatitude;
    this.tvRefLongitude = tvRefLongitude;
    this.tvValidCount = tvValidCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing no parent means no LayoutParams are built from the root element's layout attributes. A
   * container that adds the root later supplies its own default params instead.
   */
  @NonNull
  public static ActivityLaserCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLaserCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in this call, so the inflater returns the layout root itself
    // rather than the parent. The view is attached separately below, which dereferences parent and
    // so needs it non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_laser_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry the IDs below, whether that view came from inflate
   * or was inflated elsewhere.
   */
  @NonNull
  public static ActivityLaserCalibrationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block and skips the constructor call. id
    // keeps the last ID tried, which is the one that was missing.
    missingId: {
      // IDs are checked in alphabetical order of their resource names, so when more than one is
      // absent the error names the first. With both btn_measure and tv_ref_hint missing, the
      // message reports btn_measure and the later lookups never run.
      id = R.id.btn_clear;
      // findChildViewById searches below rootView, not rootView itself. A view found with the
      // right ID but the wrong class fails at this assignment with ClassCastException rather than
      // reaching the null check.
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_collect_reference;
      MaterialButton btnCollectReference = ViewBindings.findChildViewById(rootView, id);
      if (btnCollectReference == null) {
        break missingId;
      }

      id = R.id.btn_manual_write;
      MaterialButton btnManualWrite = ViewBindings.findChildViewById(rootView, id);
      if (btnManualWrite == null) {
        break missingId;
      }

      id = R.id.btn_measure;
      MaterialButton btnMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnMeasure == null) {
        break missingId;
      }

      id = R.id.btn_read_flash;
      MaterialButton btnReadFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnReadFlash == null) {
        break missingId;
      }

      id = R.id.btn_recalibrate;
      MaterialButton btnRecalibrate = ViewBindings.findChildViewById(rootView, id);
      if (btnRecalibrate == null) {
        break missingId;
      }

      id = R.id.btn_refresh_calib;
      MaterialButton btnRefreshCalib = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshCalib == null) {
        break missingId;
      }

      id = R.id.btn_send_calibration;
      MaterialButton btnSendCalibration = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCalibration == null) {
        break missingId;
      }

      id = R.id.et_manual_azimuth;
      AppCompatEditText etManualAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (etManualAzimuth == null) {
        break missingId;
      }

      id = R.id.et_manual_pitch;
      AppCompatEditText etManualPitch = ViewBindings.findChildViewById(rootView, id);
      if (etManualPitch == null) {
        break missingId;
      }

      id = R.id.rv_measurements;
      RecyclerView rvMeasurements = ViewBindings.findChildViewById(rootView, id);
      if (rvMeasurements == null) {
        break missingId;
      }

      id = R.id.til_manual_azimuth;
      TextInputLayout tilManualAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tilManualAzimuth == null) {
        break missingId;
      }

      id = R.id.til_manual_pitch;
      TextInputLayout tilManualPitch = ViewBindings.findChildViewById(rootView, id);
      if (tilManualPitch == null) {
        break missingId;
      }

      // R.id.toolbar is the same constant the other bindings here use. Because the lookup is
      // scoped to rootView's tree, only this layout's toolbar is found.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_avg_pitch_error;
      TextView tvAvgPitchError = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgPitchError == null) {
        break missingId;
      }

      id = R.id.tv_avg_yaw_error;
      TextView tvAvgYawError = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgYawError == null) {
        break missingId;
      }

      id = R.id.tv_current_calib;
      TextView tvCurrentCalib = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentCalib == null) {
        break missingId;
      }

      id = R.id.tv_empty_hint;
      TextView tvEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyHint == null) {
        break missingId;
      }

      id = R.id.tv_manual_result;
      TextView tvManualResult = ViewBindings.findChildViewById(rootView, id);
      if (tvManualResult == null) {
        break missingId;
      }

      id = R.id.tv_ref_altitude;
      TextView tvRefAltitude = ViewBindings.findChildViewById(rootView, id);
      if (tvRefAltitude == null) {
        break missingId;
      }

      id = R.id.tv_ref_hint;
      TextView tvRefHint = ViewBindings.findChildViewById(rootView, id);
      if (tvRefHint == null) {
        break missingId;
      }

      id = R.id.tv_ref_latitude;
      TextView tvRefLatitude = ViewBindings.findChildViewById(rootView, id);
      if (tvRefLatitude == null) {
        break missingId;
      }

      id = R.id.tv_ref_longitude;
      TextView tvRefLongitude = ViewBindings.findChildViewById(rootView, id);
      if (tvRefLongitude == null) {
        break missingId;
      }

      id = R.id.tv_valid_count;
      TextView tvValidCount = ViewBindings.findChildViewById(rootView, id);
      if (tvValidCount == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout. A view tree with matching IDs but a
      // different root class passes every lookup and then throws ClassCastException here.
      return new ActivityLaserCalibrationBinding((LinearLayout) rootView, btnClear,
          btnCollectReference, btnManualWrite, btnMeasure, btnReadFlash, btnRecalibrate,
          btnRefreshCalib, btnSendCalibration, etManualAzimuth, etManualPitch, rvMeasurements,
          tilManualAzimuth, tilManualPitch, toolbar, tvAvgPitchError, tvAvgYawError,
          tvCurrentCalib, tvEmptyHint, tvManualResult, tvRefAltitude, tvRefHint, tvRefLatitude,
          tvRefLongitude, tvValidCount);
    }
    // getResourceName turns the int ID into a package:id/name string; for example, a missing
    // tv_valid_count is reported with a name ending in id/tv_valid_count.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers catching that type also catch a layout that lacks
    // a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
