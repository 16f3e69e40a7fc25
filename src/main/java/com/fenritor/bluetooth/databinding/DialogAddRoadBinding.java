/*
 * Wraps the dialog_add_road layout in a typed holder of its ten named child views plus the root.
 * Callers go through inflate, which builds the view tree and hands it to bind, or call bind
 * directly on a tree they already have; the private constructor is reachable only from bind.
 * Because bind refuses to build an instance while any lookup returns null, every public field of a
 * finished instance refers to a view inside the tree returned by getRoot.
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
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

public final class DialogAddRoadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddCurve;

  @NonNull
  public final MaterialButton btnAddVerticalCurve;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final AppCompatEditText etRoadName;

  @NonNull
  public final AppCompatEditText etStartChainage;

  @NonNull
  public final LinearLayout layoutCurveList;

  @NonNull
  public final LinearLayout layoutVerticalCurveList;

  @NonNull
  public final TextInputLayout tilRoadName;

  @NonNull
  public final TextInputLayout tilStartChainage;

  private DialogAddRoadBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAddCurve,
      @NonNull MaterialButton btnAddVerticalCurve, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnSave, @NonNull AppCompatEditText etRoadName,
      @NonNull AppCompatEditText etStartChainage, @NonNull LinearLayout layoutCurveList,
      @NonNull LinearLayout layoutVerticalCurveList, @NonNull TextInputLayout tilRoadName,
      @NonNull TextInputLayout tilStartChainage) {
    this.rootView = rootView;
    this.btnAddCurve = btnAddCurve;
    this.btnAddVerticalCurve = btnAddVerticalCurve;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.etRoadName = etRoadName;
    this.etStartChainage = etStartChainage;
    this.layoutCurveList = layoutCurveList;
    this.layoutVerticalCurveList = layoutVerticalCurveList;
    this.tilRoadName = tilRoadName;
    this.tilStartChainage = tilStartChainage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddRoadBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies a null parent and false, so the root's layout parameters are not resolved against
    // any container and the caller must add getRoot to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddRoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the layout's own root rather
    // than the parent and bind receives the right view; parent is passed only so the root's layout
    // parameters are generated for that container.
    View root = inflater.inflate(R.layout.dialog_add_road, parent, false);
    // Attaching is done here by hand; if attachToParent is true while parent is null, addView
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddRoadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id naming exactly the view that
    // was absent; lookups run in this order, so with both btn_cancel and btn_save missing the
    // error names btn_cancel.
    missingId: {
      id = R.id.btn_add_curve;
      MaterialButton btnAddCurve = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCurve == null) {
        break missingId;
      }

      id = R.id.btn_add_vertical_curve;
      MaterialButton btnAddVerticalCurve = ViewBindings.findChildViewById(rootView, id);
      if (btnAddVerticalCurve == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_road_name;
      AppCompatEditText etRoadName = ViewBindings.findChildViewById(rootView, id);
      if (etRoadName == null) {
        break missingId;
      }

      id = R.id.et_start_chainage;
      AppCompatEditText etStartChainage = ViewBindings.findChildViewById(rootView, id);
      if (etStartChainage == null) {
        break missingId;
      }

      id = R.id.layout_curve_list;
      LinearLayout layoutCurveList = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurveList == null) {
        break missingId;
      }

      id = R.id.layout_vertical_curve_list;
      LinearLayout layoutVerticalCurveList = ViewBindings.findChildViewById(rootView, id);
      if (layoutVerticalCurveList == null) {
        break missingId;
      }

      id = R.id.til_road_name;
      TextInputLayout tilRoadName = ViewBindings.findChildViewById(rootView, id);
      if (tilRoadName == null) {
        break missingId;
      }

      id = R.id.til_start_chainage;
      TextInputLayout tilStartChainage = ViewBindings.findChildViewById(rootView, id);
      if (tilStartChainage == null) {
        break missingId;
      }

      // Reached only after all ten lookups returned a view.
      return new DialogAddRoadBinding((LinearLayout) rootView, btnAddCurve, btnAddVerticalCurve,
          btnCancel, btnSave, etRoadName, etStartChainage, layoutCurveList,
          layoutVerticalCurveList, tilRoadName, tilStartChainage);
    }
    // getResourceName converts the int id into its full package:type/entry form for the message;
    // an id unknown to these resources would throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
