/*
 * Binds the dialog_deflection_angle layout, whose LinearLayout root holds two AppCompatEditText
 * fields, etStartAzimuth and etEndAzimuth, and two TextViews, tvLeftDeflection and
 * tvRightDeflection. Nothing here reads or writes their text. It only finds the four views once,
 * in bind, so code using the dialog can reach them through fields. An instance exists only if all
 * four were found.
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

public final class DialogDeflectionAngleBinding implements ViewBinding {
  /**
   * getRoot returns this LinearLayout. bind casts the given view to it, so the view passed to bind
   * must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText etEndAzimuth;

  @NonNull
  public final AppCompatEditText etStartAzimuth;

  @NonNull
  public final TextView tvLeftDeflection;

  @NonNull
  public final TextView tvRightDeflection;

  private DialogDeflectionAngleBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etEndAzimuth, @NonNull AppCompatEditText etStartAzimuth,
      @NonNull TextView tvLeftDeflection, @NonNull TextView tvRightDeflection) {
    this.rootView = rootView;
    this.etEndAzimuth = etEndAzimuth;
    this.etStartAzimuth = etStartAzimuth;
    this.tvLeftDeflection = tvLeftDeflection;
    this.tvRightDeflection = tvRightDeflection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeflectionAngleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeflectionAngleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout parameters. Attaching is left to the check below, so it
    // happens after inflation and before binding.
    View root = inflater.inflate(R.layout.dialog_deflection_angle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeflectionAngleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in the order et_end_azimuth, et_start_azimuth, tv_left_deflection,
    // tv_right_deflection. If et_start_azimuth is missing, id keeps its value and the message
    // names it, even when later ids are missing too.
    missingId: {
      id = R.id.et_end_azimuth;
      AppCompatEditText etEndAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (etEndAzimuth == null) {
        break missingId;
      }

      id = R.id.et_start_azimuth;
      AppCompatEditText etStartAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (etStartAzimuth == null) {
        break missingId;
      }

      id = R.id.tv_left_deflection;
      // The generic lookup casts on assignment, so a view with this id that is not a TextView
      // throws ClassCastException here.
      TextView tvLeftDeflection = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftDeflection == null) {
        break missingId;
      }

      id = R.id.tv_right_deflection;
      TextView tvRightDeflection = ViewBindings.findChildViewById(rootView, id);
      if (tvRightDeflection == null) {
        break missingId;
      }

      return new DialogDeflectionAngleBinding((LinearLayout) rootView, etEndAzimuth, etStartAzimuth,
          tvLeftDeflection, tvRightDeflection);
    }
    // The name comes from the view's Resources, so it reads like package:id/tv_left_deflection
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
