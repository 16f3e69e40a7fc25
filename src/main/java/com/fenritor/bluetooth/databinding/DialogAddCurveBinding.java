/*
 * Holds typed references to the nineteen views of the dialog_add_curve layout. These are a cancel
 * and a confirm button, left and right curve buttons with a direction toggle group, and seven edit
 * fields, each with a TextInputLayout. Both inflate overloads load the layout and hand its root to
 * bind. bind finds every view by ID and either returns a fully populated instance or throws. No
 * instance can exist with a null field. The binding only locates views; reading the fields,
 * checking input and handling clicks are left to the code that holds it.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/**
 * 曲线添加对话框布局。
 */
public final class DialogAddCurveBinding implements ViewBinding {
  /**
   * Top-level view of the dialog layout, returned by getRoot. bind casts it to LinearLayout, so a
   * different root element type makes bind fail.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind only locates these buttons. Any click listeners must be attached by whoever holds the
   * binding.
   */
  @NonNull
  public final MaterialButton btnCurveCancel;

  @NonNull
  public final MaterialButton btnCurveConfirm;

  /**
   * btnLeftCurve and btnRightCurve are bound as fields of their own, alongside
   * toggleCurveDirection. bind looks up each of them separately and does not check that the
   * buttons sit inside the group.
   */
  @NonNull
  public final MaterialButton btnLeftCurve;

  @NonNull
  public final MaterialButton btnRightCurve;

  /**
   * The seven edit fields and the seven TextInputLayout fields are found independently by ID. bind
   * does not pair an edit field with a layout or check how they are nested.
   */
  @NonNull
  public final AppCompatEditText etCurveLength;

  @NonNull
  public final AppCompatEditText etCurveRadius;

  @NonNull
  public final AppCompatEditText etCurveSpiralLength;

  @NonNull
  public final AppCompatEditText etCurveStartAzimuth;

  @NonNull
  public final AppCompatEditText etCurveStartChainage;

  @NonNull
  public final AppCompatEditText etCurveStartEast;

  @NonNull
  public final AppCompatEditText etCurveStartNorth;

  @NonNull
  public final TextInputLayout tilCurveLength;

  @NonNull
  public final TextInputLayout tilCurveRadius;

  @NonNull
  public final TextInputLayout tilCurveSpiralLength;

  @NonNull
  public final TextInputLayout tilCurveStartAzimuth;

  @NonNull
  public final TextInputLayout tilCurveStartChainage;

  @NonNull
  public final TextInputLayout tilCurveStartEast;

  @NonNull
  public final TextInputLayout tilCurveStartNorth;

  @NonNull
  public final MaterialButtonToggleGroup toggleCurveDirection;

  /**
   * Only bind calls this, and only after every view passed its null check. That is why each
   * argument can be marked NonNull and stored without further checks.
   */
  private DialogAddCurveBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCurveCancel, @NonNull MaterialButton btnCurveConfirm,
      @NonNull MaterialButton btnLeftCurve, @NonNull MaterialButton btnRightCurve,
      @NonNull AppCompatEditText etCurveLength, @NonNull AppCompatEditText etCurveRadius,
      @NonNull AppCompatEditText etCurveSpiralLength,
      @NonNull AppCompatEditText etCurveStartAzimuth,
      @NonNull AppCompatEditText etCurveStartChainage, @NonNull AppCompatEditText etCurveStartEast,
      @NonNull AppCompatEditText etCurveStartNorth, @NonNull TextInputLayout tilCurveLength,
      @NonNull TextInputLayout tilCurveRadius, @NonNull TextInputLayout tilCurveSpiralLength,
      @NonNull TextInputLayout tilCurveStartAzimuth,
      @NonNull TextInputLayout tilCurveStartChainage, @NonNull TextInputLayout tilCurveStartEast,
      @NonNull TextInputLayout tilCurveStartNorth,
      @NonNull MaterialButtonToggleGroup toggleCurveDirection) {
    this.rootView = rootView;
    this.btnCurveCancel = btnCurveCancel;
    this.btnCurveConfirm = btnCurveConfirm;
    this.btnLeftCurve = btnLeftCurve;
    this.btnRightCurve = btnRightCurve;
    this.etCurveLength = etCurveLength;
    this.etCurveRadius = etCurveRadius;
    this.etCurveSpiralLength = etCurveSpiralLength;
    this.etCurveStartAzimuth = etCurveStartAzimuth;
    this.etCurveStartChainage = etCurveStartChainage;
    this.etCurveStartEast = etCurveStartEast;
    this.etCurveStartNorth = etCurveStartNorth;
    this.tilCurveLength = tilCurveLength;
    this.tilCurveRadius = tilCurveRadius;
    this.tilCurveSpiralLength = tilCurveSpiralLength;
    this.tilCurveStartAzimuth = tilCurveStartAzimuth;
    this.tilCurveStartChainage = tilCurveStartChainage;
    this.tilCurveStartEast = tilCurveStartEast;
    this.tilCurveStartNorth = tilCurveStartNorth;
    this.toggleCurveDirection = toggleCurveDirection;
  }

  /**
   * Returns the same LinearLayout on every call. This is the view to give to a dialog as its
   * content; every field points into its tree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attachment. This is the usual
   * form when the root is handed to a dialog rather than added to an existing parent.
   */
  @NonNull
  public static DialogAddCurveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddCurveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so inflate returns the dialog's own root and not
    // parent. The optional attachment is done by the addView call below.
    View root = inflater.inflate(R.layout.dialog_add_curve, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding from a root that is already inflated. It throws NullPointerException with the
   * name of the first missing view, or ClassCastException if rootView is not a LinearLayout.
   */
  @NonNull
  public static DialogAddCurveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each search so that a failed lookup leaves the missing ID in it when
    // the block is left by a break. Because lookups follow field order, if btn_curve_cancel is
    // found but btn_curve_confirm is not, id ends as R.id.btn_curve_confirm and no later view is
    // searched.
    missingId: {
      id = R.id.btn_curve_cancel;
      MaterialButton btnCurveCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCurveCancel == null) {
        break missingId;
      }

      id = R.id.btn_curve_confirm;
      MaterialButton btnCurveConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnCurveConfirm == null) {
        break missingId;
      }

      id = R.id.btn_left_curve;
      MaterialButton btnLeftCurve = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftCurve == null) {
        break missingId;
      }

      id = R.id.btn_right_curve;
      MaterialButton btnRightCurve = ViewBindings.findChildViewById(rootView, id);
      if (btnRightCurve == null) {
        break missingId;
      }

      id = R.id.et_curve_length;
      AppCompatEditText etCurveLength = ViewBindings.findChildViewById(rootView, id);
      if (etCurveLength == null) {
        break missingId;
      }

      id = R.id.et_curve_radius;
      AppCompatEditText etCurveRadius = ViewBindings.findChildViewById(rootView, id);
      if (etCurveRadius == null) {
        break missingId;
      }

      id = R.id.et_curve_spiral_length;
      AppCompatEditText etCurveSpiralLength = ViewBindings.findChildViewById(rootView, id);
      if (etCurveSpiralLength == null) {
        break missingId;
      }

      id = R.id.et_curve_start_azimuth;
      AppCompatEditText etCurveStartAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (etCurveStartAzimuth == null) {
        break missingId;
      }

      id = R.id.et_curve_start_chainage;
      AppCompatEditText etCurveStartChainage = ViewBindings.findChildViewById(rootView, id);
      if (etCurveStartChainage == null) {
        break missingId;
      }

      id = R.id.et_curve_start_east;
      AppCompatEditText etCurveStartEast = ViewBindings.findChildViewById(rootView, id);
      if (etCurveStartEast == null) {
        break missingId;
      }

      id = R.id.et_curve_start_north;
      AppCompatEditText etCurveStartNorth = ViewBindings.findChildViewById(rootView, id);
      if (etCurveStartNorth == null) {
        break missingId;
      }

      id = R.id.til_curve_length;
      TextInputLayout tilCurveLength = ViewBindings.findChildViewById(rootView, id);
      if (tilCurveLength == null) {
        break missingId;
      }

      id = R.id.til_curve_radius;
      TextInputLayout tilCurveRadius = ViewBindings.findChildViewById(rootView, id);
      if (tilCurveRadius == null) {
        break missingId;
      }

      id = R.id.til_curve_spiral_length;
      TextInputLayout tilCurveSpiralLength = ViewBindings.findChildViewById(rootView, id);
      if (tilCurveSpiralLength == null) {
        break missingId;
      }

      id = R.id.til_curve_start_azimuth;
      TextInputLayout tilCurveStartAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tilCurveStartAzimuth == null) {
        break missingId;
      }

      id = R.id.til_curve_start_chainage;
      TextInputLayout tilCurveStartChainage = ViewBindings.findChildViewById(rootView, id);
      if (tilCurveStartChainage == null) {
        break missingId;
      }

      id = R.id.til_curve_start_east;
      TextInputLayout tilCurveStartEast = ViewBindings.findChildViewById(rootView, id);
      if (tilCurveStartEast == null) {
        break missingId;
      }

      id = R.id.til_curve_start_north;
      TextInputLayout tilCurveStartNorth = ViewBindings.findChildViewById(rootView, id);
      if (tilCurveStartNorth == null) {
        break missingId;
      }

      id = R.id.toggle_curve_direction;
      // Last lookup. Passing this check means all nineteen views were found and the constructor
      // can run.
      MaterialButtonToggleGroup toggleCurveDirection = ViewBindings.findChildViewById(rootView, id);
      if (toggleCurveDirection == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only here, after every child lookup has succeeded. A root
      // of another type therefore fails with ClassCastException, not the missing-view message.
      return new DialogAddCurveBinding((LinearLayout) rootView, btnCurveCancel, btnCurveConfirm,
          btnLeftCurve, btnRightCurve, etCurveLength, etCurveRadius, etCurveSpiralLength,
          etCurveStartAzimuth, etCurveStartChainage, etCurveStartEast, etCurveStartNorth,
          tilCurveLength, tilCurveRadius, tilCurveSpiralLength, tilCurveStartAzimuth,
          tilCurveStartChainage, tilCurveStartEast, tilCurveStartNorth, toggleCurveDirection);
    }
    // Reached only through a break. getResourceName converts the stored numeric ID into a resource
    // name ending in id/ and the entry name, for example id/btn_curve_confirm, so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
