/*
 * Binds the dialog_rover_settings layout under a LinearLayout root: one AutoCompleteTextView, one
 * AppCompatEditText, six RadioButtons and two RadioGroups. inflate builds the tree and hands its
 * root to bind. bind finds each view by ID and passes them to the private constructor, throwing on
 * the first ID it cannot find. The buttons and groups are held as separate fields, and nothing
 * here links a button to the group containing it in the layout.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogRoverSettingsBinding implements ViewBinding {
  /**
   * Typed LinearLayout, and getRoot returns it with that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView actOutputFormat;

  @NonNull
  public final AppCompatEditText etRecordInterval;

  /**
   * The six RadioButton fields are found by their own IDs anywhere beneath the root, not through a
   * RadioGroup field. Reading a group's checked ID and comparing it with these buttons' IDs is
   * left to the caller.
   */
  @NonNull
  public final RadioButton rbAuto;

  @NonNull
  public final RadioButton rbEllipsoidal;

  @NonNull
  public final RadioButton rbFixed;

  @NonNull
  public final RadioButton rbFloat;

  @NonNull
  public final RadioButton rbNormal;

  @NonNull
  public final RadioButton rbOrthometric;

  @NonNull
  public final RadioGroup rgDiffMode;

  @NonNull
  public final RadioGroup rgElevationMode;

  /**
   * The six RadioButton parameters share a type, as do the two RadioGroups. A swap within either
   * set compiles, so this order must match bind's call exactly.
   */
  private DialogRoverSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actOutputFormat,
      @NonNull AppCompatEditText etRecordInterval, @NonNull RadioButton rbAuto,
      @NonNull RadioButton rbEllipsoidal, @NonNull RadioButton rbFixed,
      @NonNull RadioButton rbFloat, @NonNull RadioButton rbNormal,
      @NonNull RadioButton rbOrthometric, @NonNull RadioGroup rgDiffMode,
      @NonNull RadioGroup rgElevationMode) {
    this.rootView = rootView;
    this.actOutputFormat = actOutputFormat;
    this.etRecordInterval = etRecordInterval;
    this.rbAuto = rbAuto;
    this.rbEllipsoidal = rbEllipsoidal;
    this.rbFixed = rbFixed;
    this.rbFloat = rbFloat;
    this.rbNormal = rbNormal;
    this.rbOrthometric = rbOrthometric;
    this.rgDiffMode = rgDiffMode;
    this.rgElevationMode = rgElevationMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRoverSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates without attaching, so bind gets the layout root. If attachToParent is true,
   * parent must be non-null for addView.
   */
  @NonNull
  public static DialogRoverSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_rover_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRoverSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so a break leaves it holding the first missing ID. The
    // lookups run in field order: the text inputs, then all six buttons, then both groups. A
    // missing rg_diff_mode is therefore reported only once all eight earlier views have been
    // found.
    missingId: {
      id = R.id.act_output_format;
      // The generic lookup result is cast to AutoCompleteTextView at this assignment, so a view of
      // the wrong type with this ID throws ClassCastException instead of breaking.
      AutoCompleteTextView actOutputFormat = ViewBindings.findChildViewById(rootView, id);
      if (actOutputFormat == null) {
        break missingId;
      }

      id = R.id.et_record_interval;
      AppCompatEditText etRecordInterval = ViewBindings.findChildViewById(rootView, id);
      if (etRecordInterval == null) {
        break missingId;
      }

      id = R.id.rb_auto;
      RadioButton rbAuto = ViewBindings.findChildViewById(rootView, id);
      if (rbAuto == null) {
        break missingId;
      }

      id = R.id.rb_ellipsoidal;
      RadioButton rbEllipsoidal = ViewBindings.findChildViewById(rootView, id);
      if (rbEllipsoidal == null) {
        break missingId;
      }

      id = R.id.rb_fixed;
      RadioButton rbFixed = ViewBindings.findChildViewById(rootView, id);
      if (rbFixed == null) {
        break missingId;
      }

      id = R.id.rb_float;
      RadioButton rbFloat = ViewBindings.findChildViewById(rootView, id);
      if (rbFloat == null) {
        break missingId;
      }

      id = R.id.rb_normal;
      RadioButton rbNormal = ViewBindings.findChildViewById(rootView, id);
      if (rbNormal == null) {
        break missingId;
      }

      id = R.id.rb_orthometric;
      RadioButton rbOrthometric = ViewBindings.findChildViewById(rootView, id);
      if (rbOrthometric == null) {
        break missingId;
      }

      id = R.id.rg_diff_mode;
      RadioGroup rgDiffMode = ViewBindings.findChildViewById(rootView, id);
      if (rgDiffMode == null) {
        break missingId;
      }

      id = R.id.rg_elevation_mode;
      RadioGroup rgElevationMode = ViewBindings.findChildViewById(rootView, id);
      if (rgElevationMode == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException after every lookup
      // has succeeded.
      return new DialogRoverSettingsBinding((LinearLayout) rootView, actOutputFormat,
          etRecordInterval, rbAuto, rbEllipsoidal, rbFixed, rbFloat, rbNormal, rbOrthometric,
          rgDiffMode, rgElevationMode);
    }
    // For example, a layout without rg_elevation_mode produces a message ending in that ID's
    // type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
