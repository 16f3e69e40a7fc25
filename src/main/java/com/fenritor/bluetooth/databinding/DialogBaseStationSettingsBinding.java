/*
 * Holds typed references to the dialog_base_station_settings layout: two AutoCompleteTextViews and
 * two AppCompatEditTexts under a LinearLayout root. inflate produces the tree and passes it on to
 * bind; bind resolves the four ids in a fixed order and constructs the holder only if none is
 * null, otherwise it reports the first absent id in a NullPointerException.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogBaseStationSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView actDiffFormat;

  @NonNull
  public final AutoCompleteTextView actOutputRate;

  @NonNull
  public final AppCompatEditText etCutoffAngle;

  @NonNull
  public final AppCompatEditText etTransmitPower;

  private DialogBaseStationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actDiffFormat, @NonNull AutoCompleteTextView actOutputRate,
      @NonNull AppCompatEditText etCutoffAngle, @NonNull AppCompatEditText etTransmitPower) {
    this.rootView = rootView;
    this.actDiffFormat = actDiffFormat;
    this.actOutputRate = actOutputRate;
    this.etCutoffAngle = etCutoffAngle;
    this.etTransmitPower = etTransmitPower;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaseStationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, leaving the root unattached and its
    // layout parameters unset by any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaseStationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the return value the layout root itself; with true
    // it would be parent, and the cast in bind would act on the wrong view.
    View root = inflater.inflate(R.layout.dialog_base_station_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaseStationSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every lookup, so at a break it holds the id of the lookup that
    // failed, such as act_output_rate when only that view is absent.
    missingId: {
      id = R.id.act_diff_format;
      AutoCompleteTextView actDiffFormat = ViewBindings.findChildViewById(rootView, id);
      if (actDiffFormat == null) {
        break missingId;
      }

      id = R.id.act_output_rate;
      AutoCompleteTextView actOutputRate = ViewBindings.findChildViewById(rootView, id);
      if (actOutputRate == null) {
        break missingId;
      }

      id = R.id.et_cutoff_angle;
      AppCompatEditText etCutoffAngle = ViewBindings.findChildViewById(rootView, id);
      if (etCutoffAngle == null) {
        break missingId;
      }

      id = R.id.et_transmit_power;
      AppCompatEditText etTransmitPower = ViewBindings.findChildViewById(rootView, id);
      if (etTransmitPower == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogBaseStationSettingsBinding((LinearLayout) rootView, actDiffFormat,
          actOutputRate, etCutoffAngle, etTransmitPower);
    }
    // The message is built from the resource name, not the raw integer, so it reads as
    // package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
