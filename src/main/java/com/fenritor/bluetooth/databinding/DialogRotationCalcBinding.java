/*
 * Binds the dialog_rotation_calc layout: five AppCompatEditText inputs and two TextView outputs
 * under a ScrollView root. inflate builds the tree and passes its root to bind. bind finds each
 * child by ID, stops at the first one absent, and otherwise hands all seven to the private
 * constructor.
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

public final class DialogRotationCalcBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every view field here, set once and never null on a binding that bind returned.
   */
  @NonNull
  public final AppCompatEditText etCenterE;

  @NonNull
  public final AppCompatEditText etCenterN;

  @NonNull
  public final AppCompatEditText etRotateE;

  @NonNull
  public final AppCompatEditText etRotateN;

  @NonNull
  public final AppCompatEditText etRotationAngle;

  @NonNull
  public final TextView tvRotatedE;

  @NonNull
  public final TextView tvRotatedN;

  /**
   * The five AppCompatEditText parameters share a type, so the order here and in bind's call must
   * be kept matched by hand; a swap would compile.
   */
  private DialogRotationCalcBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatEditText etCenterE, @NonNull AppCompatEditText etCenterN,
      @NonNull AppCompatEditText etRotateE, @NonNull AppCompatEditText etRotateN,
      @NonNull AppCompatEditText etRotationAngle, @NonNull TextView tvRotatedE,
      @NonNull TextView tvRotatedN) {
    this.rootView = rootView;
    this.etCenterE = etCenterE;
    this.etCenterN = etCenterN;
    this.etRotateE = etRotateE;
    this.etRotateN = etRotateN;
    this.etRotationAngle = etRotationAngle;
    this.tvRotatedE = tvRotatedE;
    this.tvRotatedN = tvRotatedN;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRotationCalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * LayoutInflater is always told not to attach, so bind receives the layout root rather than the
   * parent. Attaching, when asked for, is done by addView and needs a non-null parent.
   */
  @NonNull
  public static DialogRotationCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_rotation_calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view containing these IDs, but the final cast needs rootView to be a ScrollView.
   */
  @NonNull
  public static DialogRotationCalcBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks here with id still set to the ID just tried. Example: if et_center_e
    // and et_center_n are found but et_rotate_e is not, the exception names et_rotate_e, and the
    // remaining four IDs are never looked up.
    missingId: {
      id = R.id.et_center_e;
      AppCompatEditText etCenterE = ViewBindings.findChildViewById(rootView, id);
      if (etCenterE == null) {
        break missingId;
      }

      id = R.id.et_center_n;
      AppCompatEditText etCenterN = ViewBindings.findChildViewById(rootView, id);
      if (etCenterN == null) {
        break missingId;
      }

      id = R.id.et_rotate_e;
      AppCompatEditText etRotateE = ViewBindings.findChildViewById(rootView, id);
      if (etRotateE == null) {
        break missingId;
      }

      id = R.id.et_rotate_n;
      AppCompatEditText etRotateN = ViewBindings.findChildViewById(rootView, id);
      if (etRotateN == null) {
        break missingId;
      }

      id = R.id.et_rotation_angle;
      // The generic result is cast to AppCompatEditText at this assignment, so a view of another
      // type with this ID throws ClassCastException rather than being treated as missing.
      AppCompatEditText etRotationAngle = ViewBindings.findChildViewById(rootView, id);
      if (etRotationAngle == null) {
        break missingId;
      }

      id = R.id.tv_rotated_e;
      TextView tvRotatedE = ViewBindings.findChildViewById(rootView, id);
      if (tvRotatedE == null) {
        break missingId;
      }

      id = R.id.tv_rotated_n;
      TextView tvRotatedN = ViewBindings.findChildViewById(rootView, id);
      if (tvRotatedN == null) {
        break missingId;
      }

      return new DialogRotationCalcBinding((ScrollView) rootView, etCenterE, etCenterN, etRotateE,
          etRotateN, etRotationAngle, tvRotatedE, tvRotatedN);
    }
    // Converts the failing int ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
