/*
 * Holds typed references to the views of the activity_work_mode_edit layout so that callers reach
 * them through fields instead of repeated lookups. Both inflate overloads load the layout and pass
 * its root to bind. bind can also be called on a root that was inflated some other way. bind finds
 * each required child by ID and builds the instance through the private constructor. An instance
 * exists only when all twenty-five children were found, and every public field is final and set
 * once, so callers need no null checks on them.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

public final class ActivityWorkModeEditBinding implements ViewBinding {
  /**
   * Root of the layout. It is private and exposed through getRoot. bind casts the root to
   * LinearLayout, so the layout's top-level view must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, this references a view found under rootView by bind. The binding
   * holds no other state, so reading a field is a plain field access with no lookup.
   */
  @NonNull
  public final AutoCompleteTextView actvDataType;

  @NonNull
  public final AutoCompleteTextView actvDiffSource;

  @NonNull
  public final AutoCompleteTextView actvModeType;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnSetDefault;

  @NonNull
  public final CheckBox cbBds;

  @NonNull
  public final CheckBox cbGalileo;

  @NonNull
  public final CheckBox cbGlonass;

  @NonNull
  public final CheckBox cbGps;

  @NonNull
  public final AppCompatEditText etCutoff;

  @NonNull
  public final AppCompatEditText etDuration;

  @NonNull
  public final AppCompatEditText etInterval;

  @NonNull
  public final AppCompatEditText etName;

  @NonNull
  public final AppCompatEditText etPdop;

  @NonNull
  public final AppCompatEditText etRemark;

  @NonNull
  public final TextInputLayout tilCutoff;

  @NonNull
  public final TextInputLayout tilDataType;

  @NonNull
  public final TextInputLayout tilDiffSource;

  @NonNull
  public final TextInputLayout tilDuration;

  @NonNull
  public final TextInputLayout tilInterval;

  @NonNull
  public final TextInputLayout tilModeType;

  @NonNull
  public final TextInputLayout tilName;

  @NonNull
  public final TextInputLayout tilPdop;

  @NonNull
  public final TextInputLayout tilRemark;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to create an instance. bind passes each view only after its
   * null check, which is why every parameter can be marked NonNull.
   */
  private ActivityWorkModeEditBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actvDataType, @NonNull AutoCompleteTextView actvDiffSource,
      @NonNull AutoCompleteTextView actvModeType, @NonNull MaterialButton btnSave,
      @NonNull MaterialButton btnSetDefault, @NonNull CheckBox cbBds, @NonNull CheckBox cbGalileo,
      @NonNull CheckBox cbGlonass, @NonNull CheckBox cbGps, @NonNull AppCompatEditText etCutoff,
      @NonNull AppCompatEditText etDuration, @NonNull AppCompatEditText etInterval,
      @NonNull AppCompatEditText etName, @NonNull AppCompatEditText etPdop,
      @NonNull AppCompatEditText etRemark, @NonNull TextInputLayout tilCutoff,
      @NonNull TextInputLayout tilDataType, @NonNull TextInputLayout tilDiffSource,
      @NonNull TextInputLayout tilDuration, @NonNull TextInputLayout tilInterval,
      @NonNull TextInputLayout tilModeType, @NonNull TextInputLayout tilName,
      @NonNull TextInputLayout tilPdop, @NonNull TextInputLayout tilRemark,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.actvDataType = actvDataType;
    this.actvDiffSource = actvDiffSource;
    this.actvModeType = actvModeType;
    this.btnSave = btnSave;
    this.btnSetDefault = btnSetDefault;
    this.cbBds = cbBds;
    this.cbGalileo = cbGalileo;
    this.cbGlonass = cbGlonass;
    this.cbGps = cbGps;
    this.etCutoff = etCutoff;
    this.etDuration = etDuration;
    this.etInterval = etInterval;
    this.etName = etName;
    this.etPdop = etPdop;
    this.etRemark = etRemark;
    this.tilCutoff = tilCutoff;
    this.tilDataType = tilDataType;
    this.tilDiffSource = tilDiffSource;
    this.tilDuration = tilDuration;
    this.tilInterval = tilInterval;
    this.tilModeType = tilModeType;
    this.tilName = tilName;
    this.tilPdop = tilPdop;
    this.tilRemark = tilRemark;
    this.toolbar = toolbar;
  }

  /**
   * Implements ViewBinding and returns the same root on every call. This is the view to place on
   * screen; the fields all point into its tree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument overload with no parent and no attachment. With no parent,
   * the root's layout attributes from the XML get no parent to apply to.
   */
  @NonNull
  public static ActivityWorkModeEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkModeEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attachment is requested. The call then returns
    // the layout's own root rather than parent, while parent, if given, still supplies layout
    // params for that root.
    View root = inflater.inflate(R.layout.activity_work_mode_edit, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root that holds the expected children, whether it came from inflate or elsewhere.
   * Instead of returning null, it throws NullPointerException naming the first missing ID, and it
   * throws ClassCastException if rootView is not a LinearLayout.
   */
  @NonNull
  public static ActivityWorkModeEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before searching. When a lookup fails and breaks out of this
    // labeled block, id still holds the ID that was not found. Lookups run in field order, so only
    // the first missing view is reported. For example, if every view from actv_data_type through
    // cb_glonass is found but cb_gps is not, id holds R.id.cb_gps.
    missingId: {
      id = R.id.actv_data_type;
      // findChildViewById searches the views beneath rootView and returns null when no view with
      // this ID is there. Its generic return type lets the result be assigned with no explicit
      // cast.
      AutoCompleteTextView actvDataType = ViewBindings.findChildViewById(rootView, id);
      if (actvDataType == null) {
        break missingId;
      }

      id = R.id.actv_diff_source;
      AutoCompleteTextView actvDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (actvDiffSource == null) {
        break missingId;
      }

      id = R.id.actv_mode_type;
      AutoCompleteTextView actvModeType = ViewBindings.findChildViewById(rootView, id);
      if (actvModeType == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_set_default;
      MaterialButton btnSetDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnSetDefault == null) {
        break missingId;
      }

      id = R.id.cb_bds;
      CheckBox cbBds = ViewBindings.findChildViewById(rootView, id);
      if (cbBds == null) {
        break missingId;
      }

      id = R.id.cb_galileo;
      CheckBox cbGalileo = ViewBindings.findChildViewById(rootView, id);
      if (cbGalileo == null) {
        break missingId;
      }

      id = R.id.cb_glonass;
      CheckBox cbGlonass = ViewBindings.findChildViewById(rootView, id);
      if (cbGlonass == null) {
        break missingId;
      }

      id = R.id.cb_gps;
      CheckBox cbGps = ViewBindings.findChildViewById(rootView, id);
      if (cbGps == null) {
        break missingId;
      }

      id = R.id.et_cutoff;
      AppCompatEditText etCutoff = ViewBindings.findChildViewById(rootView, id);
      if (etCutoff == null) {
        break missingId;
      }

      id = R.id.et_duration;
      AppCompatEditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      id = R.id.et_interval;
      AppCompatEditText etInterval = ViewBindings.findChildViewById(rootView, id);
      if (etInterval == null) {
        break missingId;
      }

      id = R.id.et_name;
      AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_pdop;
      AppCompatEditText etPdop = ViewBindings.findChildViewById(rootView, id);
      if (etPdop == null) {
        break missingId;
      }

      id = R.id.et_remark;
      AppCompatEditText etRemark = ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      id = R.id.til_cutoff;
      TextInputLayout tilCutoff = ViewBindings.findChildViewById(rootView, id);
      if (tilCutoff == null) {
        break missingId;
      }

      id = R.id.til_data_type;
      TextInputLayout tilDataType = ViewBindings.findChildViewById(rootView, id);
      if (tilDataType == null) {
        break missingId;
      }

      id = R.id.til_diff_source;
      TextInputLayout tilDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (tilDiffSource == null) {
        break missingId;
      }

      id = R.id.til_duration;
      TextInputLayout tilDuration = ViewBindings.findChildViewById(rootView, id);
      if (tilDuration == null) {
        break missingId;
      }

      id = R.id.til_interval;
      TextInputLayout tilInterval = ViewBindings.findChildViewById(rootView, id);
      if (tilInterval == null) {
        break missingId;
      }

      id = R.id.til_mode_type;
      TextInputLayout tilModeType = ViewBindings.findChildViewById(rootView, id);
      if (tilModeType == null) {
        break missingId;
      }

      id = R.id.til_name;
      TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
      if (tilName == null) {
        break missingId;
      }

      id = R.id.til_pdop;
      TextInputLayout tilPdop = ViewBindings.findChildViewById(rootView, id);
      if (tilPdop == null) {
        break missingId;
      }

      id = R.id.til_remark;
      TextInputLayout tilRemark = ViewBindings.findChildViewById(rootView, id);
      if (tilRemark == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups succeed. The cast relies on the layout's root
      // element being a LinearLayout.
      return new ActivityWorkModeEditBinding((LinearLayout) rootView, actvDataType, actvDiffSource,
          actvModeType, btnSave, btnSetDefault, cbBds, cbGalileo, cbGlonass, cbGps, etCutoff,
          etDuration, etInterval, etName, etPdop, etRemark, tilCutoff, tilDataType, tilDiffSource,
          tilDuration, tilInterval, tilModeType, tilName, tilPdop, tilRemark, toolbar);
    }
    // Reached only through a break. getResourceName turns the numeric ID into a readable name
    // ending in id/cb_gps for the example above, so the message names the view rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
