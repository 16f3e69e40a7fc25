/*
 * Binds the dialog_base_shift layout, whose LinearLayout root must contain two AppCompatEditText
 * views with ids etShiftX and etShiftY. bind finds both and stores them beside the root, or throws
 * naming the first missing id; the inflate methods build the tree first and then call bind.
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

public final class DialogBaseShiftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText etShiftX;

  @NonNull
  public final AppCompatEditText etShiftY;

  private DialogBaseShiftBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etShiftX, @NonNull AppCompatEditText etShiftY) {
    this.rootView = rootView;
    this.etShiftX = etShiftX;
    this.etShiftY = etShiftY;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaseShiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaseShiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the layout root rather than parent; attaching, when
    // asked, happens after.
    View root = inflater.inflate(R.layout.dialog_base_shift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaseShiftBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If etShiftX is absent the error names it even when etShiftY is also missing, because checks
    // stop at the first null.
    missingId: {
      id = R.id.etShiftX;
      AppCompatEditText etShiftX = ViewBindings.findChildViewById(rootView, id);
      if (etShiftX == null) {
        break missingId;
      }

      id = R.id.etShiftY;
      AppCompatEditText etShiftY = ViewBindings.findChildViewById(rootView, id);
      if (etShiftY == null) {
        break missingId;
      }

      return new DialogBaseShiftBinding((LinearLayout) rootView, etShiftX, etShiftY);
    }
    // Turns the int id into a readable resource name for the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
