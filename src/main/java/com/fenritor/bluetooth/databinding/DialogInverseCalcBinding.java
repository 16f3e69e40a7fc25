/*
 * Binds the dialog_inverse_calc layout, whose root must be a LinearLayout, to four public
 * AppCompatEditText fields. inflate always inflates unattached and then hands the root to bind.
 * bind finds the four views in a fixed order and either builds the holder or throws, naming the
 * first missing id.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogInverseCalcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText etEndE;

  @NonNull
  public final AppCompatEditText etEndN;

  @NonNull
  public final AppCompatEditText etStartE;

  @NonNull
  public final AppCompatEditText etStartN;

  /**
   * Private: instances come only from bind, so all four fields are non-null.
   */
  private DialogInverseCalcBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etEndE, @NonNull AppCompatEditText etEndN,
      @NonNull AppCompatEditText etStartE, @NonNull AppCompatEditText etStartN) {
    this.rootView = rootView;
    this.etEndE = etEndE;
    this.etEndN = etEndN;
    this.etStartE = etStartE;
    this.etStartN = etStartN;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInverseCalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInverseCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout params;
    // the optional addView below does any attaching.
    View root = inflater.inflate(R.layout.dialog_inverse_calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInverseCalcBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the order etEndE, etEndN, etStartE, etStartN, and the first null stops the
      // rest. With etEndN missing, etStartE and etStartN are never searched for.
      id = R.id.et_end_e;
      AppCompatEditText etEndE = ViewBindings.findChildViewById(rootView, id);
      if (etEndE == null) {
        break missingId;
      }

      id = R.id.et_end_n;
      AppCompatEditText etEndN = ViewBindings.findChildViewById(rootView, id);
      if (etEndN == null) {
        break missingId;
      }

      id = R.id.et_start_e;
      AppCompatEditText etStartE = ViewBindings.findChildViewById(rootView, id);
      if (etStartE == null) {
        break missingId;
      }

      id = R.id.et_start_n;
      AppCompatEditText etStartN = ViewBindings.findChildViewById(rootView, id);
      if (etStartN == null) {
        break missingId;
      }

      return new DialogInverseCalcBinding((LinearLayout) rootView, etEndE, etEndN, etStartE,
          etStartN);
    }
    // Reached only through a break, at which point id names the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
