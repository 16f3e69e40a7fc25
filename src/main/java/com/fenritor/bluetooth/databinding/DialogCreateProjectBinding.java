/*
 * Binds the dialog_create_project layout: four AppCompatEditText fields found by id under a
 * ScrollView root. bind builds the binding only once all four are present. Both inflate overloads
 * inflate the layout and hand the result to bind, so the same checks apply however the binding is
 * obtained.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogCreateProjectBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Taken from R.id.et_antenna_height; each field name is the camel-case form of the snake_case id
   * looked up in bind.
   */
  @NonNull
  public final AppCompatEditText etAntennaHeight;

  @NonNull
  public final AppCompatEditText etName;

  @NonNull
  public final AppCompatEditText etOperator;

  @NonNull
  public final AppCompatEditText etRemark;

  private DialogCreateProjectBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatEditText etAntennaHeight, @NonNull AppCompatEditText etName,
      @NonNull AppCompatEditText etOperator, @NonNull AppCompatEditText etRemark) {
    this.rootView = rootView;
    this.etAntennaHeight = etAntennaHeight;
    this.etName = etName;
    this.etOperator = etOperator;
    this.etRemark = etRemark;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach, so the caller adds getRoot() to its dialog itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_create_project, parent, false);
    // The inflater never attaches, so attaching happens here. A null parent with attachToParent
    // true fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateProjectBinding bind(@NonNull View rootView) {
    int id;
    // Ids are tried in the order et_antenna_height, et_name, et_operator, et_remark. The first one
    // missing breaks to the exception below, with id still set to it.
    missingId: {
      id = R.id.et_antenna_height;
      AppCompatEditText etAntennaHeight = ViewBindings.findChildViewById(rootView, id);
      if (etAntennaHeight == null) {
        break missingId;
      }

      id = R.id.et_name;
      AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_operator;
      AppCompatEditText etOperator = ViewBindings.findChildViewById(rootView, id);
      if (etOperator == null) {
        break missingId;
      }

      id = R.id.et_remark;
      AppCompatEditText etRemark = ViewBindings.findChildViewById(rootView, id);
      if (etRemark == null) {
        break missingId;
      }

      // Casts the root to ScrollView only after all four lookups pass, so a wrong root type shows
      // up as ClassCastException, not as a missing-view error.
      return new DialogCreateProjectBinding((ScrollView) rootView, etAntennaHeight, etName,
          etOperator, etRemark);
    }
    // Resolves the failing id to its resource name for the message instead of reporting a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
