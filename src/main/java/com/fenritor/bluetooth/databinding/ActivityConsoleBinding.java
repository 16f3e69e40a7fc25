/*
 * Binds the activity_console layout to typed fields: four buttons, six check boxes, two edit
 * texts, a radio group with two radio buttons, two scroll views, two text views and a toolbar, all
 * under a LinearLayout root. Instances come only from bind, which is reached directly or through
 * the inflate overloads after they inflate the layout. bind resolves all twenty views in a fixed
 * order. It throws NullPointerException naming the first absent id, so every field of a returned
 * binding is non-null. The class only holds references; it reads or writes no view state.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class ActivityConsoleBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the argument of bind, cast to LinearLayout, so another root type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnApply;

  @NonNull
  public final MaterialButton btnClearLog;

  @NonNull
  public final MaterialButton btnFactoryReset;

  @NonNull
  public final MaterialButton btnForceReset;

  /**
   * The six check boxes are independent fields; nothing here groups them or reads whether they are
   * checked.
   */
  @NonNull
  public final CheckBox cbBds;

  @NonNull
  public final CheckBox cbGal;

  @NonNull
  public final CheckBox cbGlo;

  @NonNull
  public final CheckBox cbGps;

  @NonNull
  public final CheckBox cbIrnss;

  @NonNull
  public final CheckBox cbQzss;

  /**
   * findChildViewById is generic, so the assignment casts the found view; a view with this id that
   * is not an AppCompatEditText fails with ClassCastException.
   */
  @NonNull
  public final AppCompatEditText etDgpsTimeout;

  @NonNull
  public final AppCompatEditText etElevationMask;

  /**
   * The two radio buttons and rg_mmp come from separate lookups; whether the buttons are children
   * of the group depends on the layout, not on this class.
   */
  @NonNull
  public final RadioButton rbMmpDisable;

  @NonNull
  public final RadioButton rbMmpEnable;

  @NonNull
  public final RadioGroup rgMmp;

  /**
   * The two scroll views have distinct ids. svConsoleRoot is found by id below the root, so it is
   * not the LinearLayout that getRoot returns.
   */
  @NonNull
  public final ScrollView svConsoleLog;

  @NonNull
  public final ScrollView svConsoleRoot;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvConsoleLog;

  @NonNull
  public final TextView tvCurrentMask;

  private ActivityConsoleBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnApply,
      @NonNull MaterialButton btnClearLog, @NonNull MaterialButton btnFactoryReset,
      @NonNull MaterialButton btnForceReset, @NonNull CheckBox cbBds, @NonNull CheckBox cbGal,
      @NonNull CheckBox cbGlo, @NonNull CheckBox cbGps, @NonNull CheckBox cbIrnss,
      @NonNull CheckBox cbQzss, @NonNull AppCompatEditText etDgpsTimeout,
      @NonNull AppCompatEditText etElevationMask, @NonNull RadioButton rbMmpDisable,
      @NonNull RadioButton rbMmpEnable, @NonNull RadioGroup rgMmp, @NonNull ScrollView svConsoleLog,
      @NonNull ScrollView svConsoleRoot, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvConsoleLog, @NonNull TextView tvCurrentMask) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClearLog = btnClearLog;
    this.btnFactoryReset = btnFactoryReset;
    this.btnForceReset = btnForceReset;
    this.cbBds = cbBds;
    this.cbGal = cbGal;
    this.cbGlo = cbGlo;
    this.cbGps = cbGps;
    this.cbIrnss = cbIrnss;
    this.cbQzss = cbQzss;
    this.etDgpsTimeout = etDgpsTimeout;
    this.etElevationMask = etElevationMask;
    this.rbMmpDisable = rbMmpDisable;
    this.rbMmpEnable = rbMmpEnable;
    this.rgMmp = rgMmp;
    this.svConsoleLog = svConsoleLog;
    this.svConsoleRoot = svConsoleRoot;
    this.toolbar = toolbar;
    this.tvConsoleLog = tvConsoleLog;
    this.tvCurrentMask = tvCurrentMask;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout on every call.
    return rootView;
  }

  @NonNull
  public static ActivityConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root stays detached and gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false whatever attachToParent is, so this returns the layout's root for
    // bind; any attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_console, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    // bind runs after addView, so a missing view throws only after the root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityConsoleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // This order decides which id the message names when more than one view is missing.
      id = R.id.btn_apply;
      MaterialButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_clear_log;
      MaterialButton btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btn_factory_reset;
      MaterialButton btnFactoryReset = ViewBindings.findChildViewById(rootView, id);
      if (btnFactoryReset == null) {
        break missingId;
      }

      id = R.id.btn_force_reset;
      MaterialButton btnForceReset = ViewBindings.findChildViewById(rootView, id);
      if (btnForceReset == null) {
        break missingId;
      }

      id = R.id.cb_bds;
      CheckBox cbBds = ViewBindings.findChildViewById(rootView, id);
      if (cbBds == null) {
        break missingId;
      }

      id = R.id.cb_gal;
      CheckBox cbGal = ViewBindings.findChildViewById(rootView, id);
      if (cbGal == null) {
        break missingId;
      }

      id = R.id.cb_glo;
      CheckBox cbGlo = ViewBindings.findChildViewById(rootView, id);
      if (cbGlo == null) {
        break missingId;
      }

      id = R.id.cb_gps;
      CheckBox cbGps = ViewBindings.findChildViewById(rootView, id);
      if (cbGps == null) {
        break missingId;
      }

      id = R.id.cb_irnss;
      CheckBox cbIrnss = ViewBindings.findChildViewById(rootView, id);
      if (cbIrnss == null) {
        break missingId;
      }

      id = R.id.cb_qzss;
      CheckBox cbQzss = ViewBindings.findChildViewById(rootView, id);
      if (cbQzss == null) {
        break missingId;
      }

      id = R.id.et_dgps_timeout;
      AppCompatEditText etDgpsTimeout = ViewBindings.findChildViewById(rootView, id);
      if (etDgpsTimeout == null) {
        break missingId;
      }

      id = R.id.et_elevation_mask;
      AppCompatEditText etElevationMask = ViewBindings.findChildViewById(rootView, id);
      if (etElevationMask == null) {
        break missingId;
      }

      id = R.id.rb_mmp_disable;
      RadioButton rbMmpDisable = ViewBindings.findChildViewById(rootView, id);
      if (rbMmpDisable == null) {
        break missingId;
      }

      id = R.id.rb_mmp_enable;
      RadioButton rbMmpEnable = ViewBindings.findChildViewById(rootView, id);
      if (rbMmpEnable == null) {
        break missingId;
      }

      id = R.id.rg_mmp;
      RadioGroup rgMmp = ViewBindings.findChildViewById(rootView, id);
      if (rgMmp == null) {
        break missingId;
      }

      id = R.id.sv_console_log;
      ScrollView svConsoleLog = ViewBindings.findChildViewById(rootView, id);
      if (svConsoleLog == null) {
        break missingId;
      }

      id = R.id.sv_console_root;
      ScrollView svConsoleRoot = ViewBindings.findChildViewById(rootView, id);
      if (svConsoleRoot == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_console_log;
      TextView tvConsoleLog = ViewBindings.findChildViewById(rootView, id);
      if (tvConsoleLog == null) {
        break missingId;
      }

      id = R.id.tv_current_mask;
      TextView tvCurrentMask = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentMask == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed. Many arguments share a type, so their order
      // must match the constructor's parameters; a swap would compile but bind the wrong view.
      return new ActivityConsoleBinding((LinearLayout) rootView, btnApply, btnClearLog,
          btnFactoryReset, btnForceReset, cbBds, cbGal, cbGlo, cbGps, cbIrnss, cbQzss,
          etDgpsTimeout, etElevationMask, rbMmpDisable, rbMmpEnable, rgMmp, svConsoleLog,
          svConsoleRoot, toolbar, tvConsoleLog, tvCurrentMask);
    }
    // With cb_glo absent, the four buttons, cb_bds and cb_gal were found, and id still holds
    // R.id.cb_glo. The message then ends with a resource name of the form package:id/cb_glo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
