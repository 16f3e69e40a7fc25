/*
 * Binds the activity_control_point_result layout to typed fields: two buttons, a toolbar and
 * fourteen text views under a LinearLayout root. The inflate overloads inflate the layout and pass
 * its root to bind. Callers can also call bind directly on an inflated view, and it is the only
 * caller of the private constructor. bind looks up all seventeen views. It either returns a
 * binding with every field set or throws NullPointerException naming the first missing id.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class ActivityControlPointResultBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind casts its argument to LinearLayout, so a differently typed
   * layout root fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnSaveToSurvey;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * These fourteen TextView fields hold views only; nothing in this class sets or reads their
   * text.
   */
  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvEpochInfo;

  @NonNull
  public final TextView tvEpochTable;

  @NonNull
  public final TextView tvLatLon;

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
  public final TextView tvStdE;

  @NonNull
  public final TextView tvStdH;

  @NonNull
  public final TextView tvStdHorizontal;

  @NonNull
  public final TextView tvStdN;

  /**
   * Stores each argument unchanged. Fourteen parameters share the TextView type, so callers must
   * keep this order; a swap compiles but binds the wrong view to a field.
   */
  private ActivityControlPointResultBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDelete, @NonNull MaterialButton btnSaveToSurvey,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvDuration, @NonNull TextView tvEpochInfo,
      @NonNull TextView tvEpochTable, @NonNull TextView tvLatLon, @NonNull TextView tvMaxResidual,
      @NonNull TextView tvMeanE, @NonNull TextView tvMeanH, @NonNull TextView tvMeanN,
      @NonNull TextView tvMode, @NonNull TextView tvPointName, @NonNull TextView tvStdE,
      @NonNull TextView tvStdH, @NonNull TextView tvStdHorizontal, @NonNull TextView tvStdN) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnSaveToSurvey = btnSaveToSurvey;
    this.toolbar = toolbar;
    this.tvDuration = tvDuration;
    this.tvEpochInfo = tvEpochInfo;
    this.tvEpochTable = tvEpochTable;
    this.tvLatLon = tvLatLon;
    this.tvMaxResidual = tvMaxResidual;
    this.tvMeanE = tvMeanE;
    this.tvMeanH = tvMeanH;
    this.tvMeanN = tvMeanN;
    this.tvMode = tvMode;
    this.tvPointName = tvPointName;
    this.tvStdE = tvStdE;
    this.tvStdH = tvStdH;
    this.tvStdHorizontal = tvStdHorizontal;
    this.tvStdN = tvStdN;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityControlPointResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityControlPointResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false on every call, so inflate returns the layout's root, which bind needs,
    // rather than parent.
    View root = inflater.inflate(R.layout.activity_control_point_result, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    // Runs after any addView, so a failed lookup throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityControlPointResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Lookups stop at the first miss, so this order decides which id is reported when several
      // are missing.
      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_save_to_survey;
      MaterialButton btnSaveToSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveToSurvey == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_epoch_info;
      TextView tvEpochInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEpochInfo == null) {
        break missingId;
      }

      id = R.id.tv_epoch_table;
      TextView tvEpochTable = ViewBindings.findChildViewById(rootView, id);
      if (tvEpochTable == null) {
        break missingId;
      }

      id = R.id.tv_lat_lon;
      TextView tvLatLon = ViewBindings.findChildViewById(rootView, id);
      if (tvLatLon == null) {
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

      id = R.id.tv_std_e;
      TextView tvStdE = ViewBindings.findChildViewById(rootView, id);
      if (tvStdE == null) {
        break missingId;
      }

      id = R.id.tv_std_h;
      TextView tvStdH = ViewBindings.findChildViewById(rootView, id);
      if (tvStdH == null) {
        break missingId;
      }

      id = R.id.tv_std_horizontal;
      TextView tvStdHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (tvStdHorizontal == null) {
        break missingId;
      }

      id = R.id.tv_std_n;
      TextView tvStdN = ViewBindings.findChildViewById(rootView, id);
      if (tvStdN == null) {
        break missingId;
      }

      // Reached only once all seventeen lookups have found a view.
      return new ActivityControlPointResultBinding((LinearLayout) rootView, btnDelete,
          btnSaveToSurvey, toolbar, tvDuration, tvEpochInfo, tvEpochTable, tvLatLon, tvMaxResidual,
          tvMeanE, tvMeanH, tvMeanN, tvMode, tvPointName, tvStdE, tvStdH, tvStdHorizontal, tvStdN);
    }
    // If tv_mean_h is missing, every earlier lookup succeeded and id holds R.id.tv_mean_h. The
    // message ends with its resource name, in the form package:id/tv_mean_h.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
