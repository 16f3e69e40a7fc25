/*
 * Binds the dialog_earthwork_calc layout under a LinearLayout root. etAreaA1, etAreaA2 and
 * etDistanceL are AppCompatEditText fields, and tvEarthworkResult is a TextView. Either inflate
 * overload inflates the layout and passes it to bind. bind returns a binding only when all four
 * views are found, and otherwise throws with the missing id's name.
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

public final class DialogEarthworkCalcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText etAreaA1;

  @NonNull
  public final AppCompatEditText etAreaA2;

  @NonNull
  public final AppCompatEditText etDistanceL;

  @NonNull
  public final TextView tvEarthworkResult;

  /**
   * Private, so a binding can only come from bind after every lookup has succeeded.
   */
  private DialogEarthworkCalcBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etAreaA1, @NonNull AppCompatEditText etAreaA2,
      @NonNull AppCompatEditText etDistanceL, @NonNull TextView tvEarthworkResult) {
    this.rootView = rootView;
    this.etAreaA1 = etAreaA1;
    this.etAreaA2 = etAreaA2;
    this.etDistanceL = etDistanceL;
    this.tvEarthworkResult = tvEarthworkResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEarthworkCalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; with true and a null parent, addView
   * below throws NullPointerException.
   */
  @NonNull
  public static DialogEarthworkCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_earthwork_calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEarthworkCalcBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order et_area_a1, et_area_a2, et_distance_l, tv_earthwork_result, and the
    // id variable tracks the current one for the error message.
    missingId: {
      id = R.id.et_area_a1;
      AppCompatEditText etAreaA1 = ViewBindings.findChildViewById(rootView, id);
      if (etAreaA1 == null) {
        break missingId;
      }

      id = R.id.et_area_a2;
      AppCompatEditText etAreaA2 = ViewBindings.findChildViewById(rootView, id);
      if (etAreaA2 == null) {
        break missingId;
      }

      id = R.id.et_distance_l;
      AppCompatEditText etDistanceL = ViewBindings.findChildViewById(rootView, id);
      if (etDistanceL == null) {
        break missingId;
      }

      id = R.id.tv_earthwork_result;
      TextView tvEarthworkResult = ViewBindings.findChildViewById(rootView, id);
      if (tvEarthworkResult == null) {
        break missingId;
      }

      // The root cast happens last, so a root that contains the four ids but is not a LinearLayout
      // fails with ClassCastException here.
      return new DialogEarthworkCalcBinding((LinearLayout) rootView, etAreaA1, etAreaA2, etDistanceL,
          tvEarthworkResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding is ever returned; the caller gets either all four views or this
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
