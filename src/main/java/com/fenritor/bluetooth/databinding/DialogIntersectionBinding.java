/*
 * Inflates the dialog_intersection layout, or takes an already inflated view, and exposes its six
 * AppCompatEditText inputs and two TextView outputs as non-null public fields. Both inflate
 * overloads end in bind, which looks up every child by id in a fixed order. It then either builds
 * the holder through the private constructor or throws, naming the first id it could not find. The
 * root must be a ScrollView, and getRoot returns it with that type.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogIntersectionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatEditText etLine1AE;

  @NonNull
  public final AppCompatEditText etLine1AN;

  @NonNull
  public final AppCompatEditText etLine1Azimuth;

  @NonNull
  public final AppCompatEditText etLine2Azimuth;

  @NonNull
  public final AppCompatEditText etLine2BE;

  @NonNull
  public final AppCompatEditText etLine2BN;

  @NonNull
  public final TextView tvIntersectE;

  @NonNull
  public final TextView tvIntersectN;

  /**
   * Only bind calls this, after each view has been found, so every field is non-null and is never
   * reassigned.
   */
  private DialogIntersectionBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatEditText etLine1AE, @NonNull AppCompatEditText etLine1AN,
      @NonNull AppCompatEditText etLine1Azimuth, @NonNull AppCompatEditText etLine2Azimuth,
      @NonNull AppCompatEditText etLine2BE, @NonNull AppCompatEditText etLine2BN,
      @NonNull TextView tvIntersectE, @NonNull TextView tvIntersectN) {
    this.rootView = rootView;
    this.etLine1AE = etLine1AE;
    this.etLine1AN = etLine1AN;
    this.etLine1Azimuth = etLine1Azimuth;
    this.etLine2Azimuth = etLine2Azimuth;
    this.etLine2BE = etLine2BE;
    this.etLine2BN = etLine2BN;
    this.tvIntersectE = tvIntersectE;
    this.tvIntersectN = tvIntersectN;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIntersectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIntersectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params. Attaching
    // is done by the explicit addView below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_intersection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIntersectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup, so when a lookup returns null the break leaves id holding
      // that view's id. For example, if et_line1_a_e and et_line1_a_n are found but
      // et_line1_azimuth is not, id stays R.id.et_line1_azimuth.
      id = R.id.et_line1_a_e;
      AppCompatEditText etLine1AE = ViewBindings.findChildViewById(rootView, id);
      if (etLine1AE == null) {
        break missingId;
      }

      id = R.id.et_line1_a_n;
      AppCompatEditText etLine1AN = ViewBindings.findChildViewById(rootView, id);
      if (etLine1AN == null) {
        break missingId;
      }

      id = R.id.et_line1_azimuth;
      AppCompatEditText etLine1Azimuth = ViewBindings.findChildViewById(rootView, id);
      if (etLine1Azimuth == null) {
        break missingId;
      }

      id = R.id.et_line2_azimuth;
      AppCompatEditText etLine2Azimuth = ViewBindings.findChildViewById(rootView, id);
      if (etLine2Azimuth == null) {
        break missingId;
      }

      id = R.id.et_line2_b_e;
      AppCompatEditText etLine2BE = ViewBindings.findChildViewById(rootView, id);
      if (etLine2BE == null) {
        break missingId;
      }

      id = R.id.et_line2_b_n;
      AppCompatEditText etLine2BN = ViewBindings.findChildViewById(rootView, id);
      if (etLine2BN == null) {
        break missingId;
      }

      id = R.id.tv_intersect_e;
      TextView tvIntersectE = ViewBindings.findChildViewById(rootView, id);
      if (tvIntersectE == null) {
        break missingId;
      }

      id = R.id.tv_intersect_n;
      TextView tvIntersectN = ViewBindings.findChildViewById(rootView, id);
      if (tvIntersectN == null) {
        break missingId;
      }

      // The cast is reached only after all eight lookups succeed, so a root that is not a
      // ScrollView fails here with ClassCastException rather than with the missing-view message.
      return new DialogIntersectionBinding((ScrollView) rootView, etLine1AE, etLine1AN,
          etLine1Azimuth, etLine2Azimuth, etLine2BE, etLine2BN, tvIntersectE, tvIntersectN);
    }
    // Turns the integer id into its full resource name, of the form package:id/entry, so the
    // exception names the layout entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
