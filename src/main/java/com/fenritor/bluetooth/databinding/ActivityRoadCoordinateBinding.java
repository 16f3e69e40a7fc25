/*
 * Binds the activity_road_coordinate layout to 14 typed view fields, including four
 * AppCompatEditText inputs, three MaterialButtons, a MaterialButtonToggleGroup, two LinearLayout
 * containers and an AutoCompleteTextView. inflate builds the tree detached, attaches it to a
 * parent only on request and hands it to bind. bind resolves each ID once, in the order the fields
 * are declared. It either returns a binding with every field non-null or throws for the first ID
 * it cannot find.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/**
 * Final, with a private constructor, so bind is the only place where instances are made.
 */
public final class ActivityRoadCoordinateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvRoad;

  @NonNull
  public final MaterialButton btnCalc;

  @NonNull
  public final MaterialButton btnForward;

  @NonNull
  public final MaterialButton btnInverse;

  @NonNull
  public final AppCompatEditText etChainage;

  @NonNull
  public final AppCompatEditText etEast;

  @NonNull
  public final AppCompatEditText etNorth;

  @NonNull
  public final AppCompatEditText etOffset;

  /**
   * Separate from the root even though both are LinearLayouts: the root comes from the cast in
   * bind, while this field comes from the layout_forward lookup.
   */
  @NonNull
  public final LinearLayout layoutForward;

  @NonNull
  public final LinearLayout layoutInverse;

  @NonNull
  public final TextInputLayout tilRoad;

  @NonNull
  public final MaterialButtonToggleGroup toggleMode;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvResult;

  /**
   * Does no checks of its own and relies on bind having rejected every null lookup before calling
   * it.
   */
  private ActivityRoadCoordinateBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actvRoad, @NonNull MaterialButton btnCalc,
      @NonNull MaterialButton btnForward, @NonNull MaterialButton btnInverse,
      @NonNull AppCompatEditText etChainage, @NonNull AppCompatEditText etEast,
      @NonNull AppCompatEditText etNorth, @NonNull AppCompatEditText etOffset,
      @NonNull LinearLayout layoutForward, @NonNull LinearLayout layoutInverse,
      @NonNull TextInputLayout tilRoad, @NonNull MaterialButtonToggleGroup toggleMode,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.actvRoad = actvRoad;
    this.btnCalc = btnCalc;
    this.btnForward = btnForward;
    this.btnInverse = btnInverse;
    this.etChainage = etChainage;
    this.etEast = etEast;
    this.etNorth = etNorth;
    this.etOffset = etOffset;
    this.layoutForward = layoutForward;
    this.layoutInverse = layoutInverse;
    this.tilRoad = tilRoad;
    this.toggleMode = toggleMode;
    this.toolbar = toolbar;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is used and nothing is attached; the caller must attach getRoot() itself.
   */
  @NonNull
  public static ActivityRoadCoordinateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRoadCoordinateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here, so the return value is the layout root; with
    // attachToParent true, the addView below attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_road_coordinate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRoadCoordinateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it holding the failed ID; with both
      // actv_road and tv_result missing, only actv_road is reported.
      id = R.id.actv_road;
      AutoCompleteTextView actvRoad = ViewBindings.findChildViewById(rootView, id);
      if (actvRoad == null) {
        break missingId;
      }

      id = R.id.btn_calc;
      MaterialButton btnCalc = ViewBindings.findChildViewById(rootView, id);
      if (btnCalc == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      MaterialButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_inverse;
      MaterialButton btnInverse = ViewBindings.findChildViewById(rootView, id);
      if (btnInverse == null) {
        break missingId;
      }

      id = R.id.et_chainage;
      AppCompatEditText etChainage = ViewBindings.findChildViewById(rootView, id);
      if (etChainage == null) {
        break missingId;
      }

      id = R.id.et_east;
      AppCompatEditText etEast = ViewBindings.findChildViewById(rootView, id);
      if (etEast == null) {
        break missingId;
      }

      id = R.id.et_north;
      AppCompatEditText etNorth = ViewBindings.findChildViewById(rootView, id);
      if (etNorth == null) {
        break missingId;
      }

      id = R.id.et_offset;
      AppCompatEditText etOffset = ViewBindings.findChildViewById(rootView, id);
      if (etOffset == null) {
        break missingId;
      }

      // Like every lookup here, the result is cast to the type of the local variable; a view with
      // this ID of another type fails with ClassCastException instead of returning null.
      id = R.id.layout_forward;
      LinearLayout layoutForward = ViewBindings.findChildViewById(rootView, id);
      if (layoutForward == null) {
        break missingId;
      }

      id = R.id.layout_inverse;
      LinearLayout layoutInverse = ViewBindings.findChildViewById(rootView, id);
      if (layoutInverse == null) {
        break missingId;
      }

      id = R.id.til_road;
      TextInputLayout tilRoad = ViewBindings.findChildViewById(rootView, id);
      if (tilRoad == null) {
        break missingId;
      }

      id = R.id.toggle_mode;
      MaterialButtonToggleGroup toggleMode = ViewBindings.findChildViewById(rootView, id);
      if (toggleMode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      // Reached only after all 14 lookups succeeded; the root itself must also be a LinearLayout,
      // or this cast throws.
      return new ActivityRoadCoordinateBinding((LinearLayout) rootView, actvRoad, btnCalc,
          btnForward, btnInverse, etChainage, etEast, etNorth, etOffset, layoutForward,
          layoutInverse, tilRoad, toggleMode, toolbar, tvResult);
    }
    // Reached only after a null lookup. For example, a missing tv_result yields "Missing required
    // view with ID: com.fenritor.bluetooth:id/tv_result".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
