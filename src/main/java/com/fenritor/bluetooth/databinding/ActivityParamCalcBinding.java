/*
 * Gives the parameter-calculation screen typed access to its buttons, point-pair list and result
 * texts. inflate creates the layout and hands the root to bind. bind resolves each required id
 * under that root, in field order, before building the binding. A missing id aborts the search and
 * is reported by name, and the root must be a LinearLayout or the final cast fails.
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

/**
 * Each public field is final and set only by the private constructor after bind has rejected
 * nulls.
 */
public final class ActivityParamCalcBinding implements ViewBinding {
  /**
   * getRoot returns this as a LinearLayout, the type bind casts the inflated root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddPointPair;

  @NonNull
  public final MaterialButton btnCalc4param;

  @NonNull
  public final MaterialButton btnCalc7param;

  @NonNull
  public final MaterialButton btnSaveConfig;

  /**
   * Only the RecyclerView itself is bound here; its adapter and layout manager must be set by
   * whoever uses the binding.
   */
  @NonNull
  public final RecyclerView rvPointPairs;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmptyHint;

  @NonNull
  public final TextView tvParamResult;

  @NonNull
  public final TextView tvResidualResult;

  private ActivityParamCalcBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddPointPair, @NonNull MaterialButton btnCalc4param,
      @NonNull MaterialButton btnCalc7param, @NonNull MaterialButton btnSaveConfig,
      @NonNull RecyclerView rvPointPairs, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvEmptyHint, @NonNull TextView tvParamResult,
      @NonNull TextView tvResidualResult) {
    this.rootView = rootView;
    this.btnAddPointPair = btnAddPointPair;
    this.btnCalc4param = btnCalc4param;
    this.btnCalc7param = btnCalc7param;
    this.btnSaveConfig = btnSaveConfig;
    this.rvPointPairs = rvPointPairs;
    this.toolbar = toolbar;
    this.tvEmptyHint = tvEmptyHint;
    this.tvParamResult = tvParamResult;
    this.tvResidualResult = tvResidualResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParamCalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParamCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater and calling addView separately means a true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_param_calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParamCalcBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving this block through break skips the constructor, and the code after it reports
    // whichever id was tried last.
    missingId: {
      // Layout ids are snake_case and fields camelCase, so btn_add_point_pair becomes
      // btnAddPointPair; renaming an id in the layout changes both the R.id constant and this
      // lookup.
      id = R.id.btn_add_point_pair;
      MaterialButton btnAddPointPair = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPointPair == null) {
        break missingId;
      }

      id = R.id.btn_calc_4param;
      MaterialButton btnCalc4param = ViewBindings.findChildViewById(rootView, id);
      if (btnCalc4param == null) {
        break missingId;
      }

      id = R.id.btn_calc_7param;
      MaterialButton btnCalc7param = ViewBindings.findChildViewById(rootView, id);
      if (btnCalc7param == null) {
        break missingId;
      }

      id = R.id.btn_save_config;
      MaterialButton btnSaveConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveConfig == null) {
        break missingId;
      }

      id = R.id.rv_point_pairs;
      RecyclerView rvPointPairs = ViewBindings.findChildViewById(rootView, id);
      if (rvPointPairs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_hint;
      TextView tvEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyHint == null) {
        break missingId;
      }

      id = R.id.tv_param_result;
      TextView tvParamResult = ViewBindings.findChildViewById(rootView, id);
      if (tvParamResult == null) {
        break missingId;
      }

      id = R.id.tv_residual_result;
      TextView tvResidualResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResidualResult == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded, so the constructor never receives a null
      // view.
      return new ActivityParamCalcBinding((LinearLayout) rootView, btnAddPointPair, btnCalc4param,
          btnCalc7param, btnSaveConfig, rvPointPairs, toolbar, tvEmptyHint, tvParamResult,
          tvResidualResult);
    }
    // For example, if tv_param_result is missing, id still holds R.id.tv_param_result and the
    // message names it; tv_residual_result is then never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
