/*
 * Gives typed access to the dialog_angle_convert layout: one AppCompatEditText and three TextViews
 * located under a LinearLayout root. inflate creates the tree and passes it to bind, which looks
 * up each of the four ids in turn and builds the holder only when every one is found, otherwise it
 * throws naming the first absent id.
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

public final class DialogAngleConvertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText etAngleDegrees;

  @NonNull
  public final TextView tvResultDecimal;

  @NonNull
  public final TextView tvResultDms;

  @NonNull
  public final TextView tvResultRadian;

  private DialogAngleConvertBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etAngleDegrees, @NonNull TextView tvResultDecimal,
      @NonNull TextView tvResultDms, @NonNull TextView tvResultRadian) {
    this.rootView = rootView;
    this.etAngleDegrees = etAngleDegrees;
    this.tvResultDecimal = tvResultDecimal;
    this.tvResultDms = tvResultDms;
    this.tvResultRadian = tvResultRadian;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received, so the four fields always lie inside this
    // view.
    return rootView;
  }

  @NonNull
  public static DialogAngleConvertBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the caller must place getRoot into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAngleConvertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's root, not parent, which bind
    // needs; parent only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.dialog_angle_convert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAngleConvertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The break carries the failing id out of the block, so etAngleDegrees missing is reported
    // before any result TextView is checked.
    missingId: {
      id = R.id.et_angle_degrees;
      AppCompatEditText etAngleDegrees = ViewBindings.findChildViewById(rootView, id);
      if (etAngleDegrees == null) {
        break missingId;
      }

      id = R.id.tv_result_decimal;
      TextView tvResultDecimal = ViewBindings.findChildViewById(rootView, id);
      if (tvResultDecimal == null) {
        break missingId;
      }

      id = R.id.tv_result_dms;
      TextView tvResultDms = ViewBindings.findChildViewById(rootView, id);
      if (tvResultDms == null) {
        break missingId;
      }

      id = R.id.tv_result_radian;
      TextView tvResultRadian = ViewBindings.findChildViewById(rootView, id);
      if (tvResultRadian == null) {
        break missingId;
      }

      return new DialogAngleConvertBinding((LinearLayout) rootView, etAngleDegrees,
          tvResultDecimal, tvResultDms, tvResultRadian);
    }
    // Reached only through a break; the exception text ends with the full resource name of that
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
