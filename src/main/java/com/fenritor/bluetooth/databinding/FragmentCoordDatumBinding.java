/*
 * Binds the fragment_coord_datum layout: a dropdown, ten numeric edit fields and two LinearLayout
 * groups, all under a NestedScrollView root. inflate builds the view tree and passes its root to
 * bind. bind looks up the thirteen children by ID in a fixed order and hands them to the private
 * constructor. A missing child stops the lookup at once and surfaces as a NullPointerException
 * naming its resource. The binding only stores references; callers read and write the views
 * through the public final fields.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class FragmentCoordDatumBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed as AutoCompleteTextView, so callers can attach an adapter and read the chosen item
   * directly without a cast.
   */
  @NonNull
  public final AutoCompleteTextView actvDatumMethod;

  @NonNull
  public final AppCompatEditText et7Dx;

  @NonNull
  public final AppCompatEditText et7Dy;

  @NonNull
  public final AppCompatEditText et7Dz;

  @NonNull
  public final AppCompatEditText et7Rx;

  @NonNull
  public final AppCompatEditText et7Ry;

  @NonNull
  public final AppCompatEditText et7Rz;

  @NonNull
  public final AppCompatEditText et7Scale;

  @NonNull
  public final AppCompatEditText etDatumDx;

  @NonNull
  public final AppCompatEditText etDatumDy;

  @NonNull
  public final AppCompatEditText etDatumDz;

  /**
   * Both group layouts are required fields, so the layout must always contain both; findViewById
   * also finds hidden or gone views, so toggling their visibility does not affect binding.
   */
  @NonNull
  public final LinearLayout layoutSevenParam;

  @NonNull
  public final LinearLayout layoutThreeParam;

  /**
   * Takes its arguments in the same order that bind looks the views up; it stores them without any
   * checks.
   */
  private FragmentCoordDatumBinding(@NonNull NestedScrollView rootView,
      @NonNull AutoCompleteTextView actvDatumMethod, @NonNull AppCompatEditText et7Dx,
      @NonNull AppCompatEditText et7Dy, @NonNull AppCompatEditText et7Dz,
      @NonNull AppCompatEditText et7Rx, @NonNull AppCompatEditText et7Ry,
      @NonNull AppCompatEditText et7Rz, @NonNull AppCompatEditText et7Scale,
      @NonNull AppCompatEditText etDatumDx, @NonNull AppCompatEditText etDatumDy,
      @NonNull AppCompatEditText etDatumDz, @NonNull LinearLayout layoutSevenParam,
      @NonNull LinearLayout layoutThreeParam) {
    this.rootView = rootView;
    this.actvDatumMethod = actvDatumMethod;
    this.et7Dx = et7Dx;
    this.et7Dy = et7Dy;
    this.et7Dz = et7Dz;
    this.et7Rx = et7Rx;
    this.et7Ry = et7Ry;
    this.et7Rz = et7Rz;
    this.et7Scale = et7Scale;
    this.etDatumDx = etDatumDx;
    this.etDatumDy = etDatumDy;
    this.etDatumDz = etDatumDz;
    this.layoutSevenParam = layoutSevenParam;
    this.layoutThreeParam = layoutThreeParam;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoordDatumBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout attributes are not applied until the caller places it
    // in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoordDatumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in every case so the call returns the layout root rather than the
    // parent, which bind requires.
    View root = inflater.inflate(R.layout.fragment_coord_datum, parent, false);
    if (attachToParent) {
      // Attaching happens here instead of inside the inflater; a null parent with attachToParent
      // true throws on the next line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoordDatumBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field-name order, so when several views are absent, the one reported is the
      // earliest in this sequence.
      id = R.id.actvDatumMethod;
      // The result is cast to the declared type on assignment, so a child with this ID that is not
      // an AutoCompleteTextView throws ClassCastException here.
      AutoCompleteTextView actvDatumMethod = ViewBindings.findChildViewById(rootView, id);
      if (actvDatumMethod == null) {
        break missingId;
      }

      id = R.id.et7Dx;
      AppCompatEditText et7Dx = ViewBindings.findChildViewById(rootView, id);
      if (et7Dx == null) {
        break missingId;
      }

      id = R.id.et7Dy;
      AppCompatEditText et7Dy = ViewBindings.findChildViewById(rootView, id);
      if (et7Dy == null) {
        break missingId;
      }

      id = R.id.et7Dz;
      AppCompatEditText et7Dz = ViewBindings.findChildViewById(rootView, id);
      if (et7Dz == null) {
        break missingId;
      }

      id = R.id.et7Rx;
      AppCompatEditText et7Rx = ViewBindings.findChildViewById(rootView, id);
      if (et7Rx == null) {
        break missingId;
      }

      id = R.id.et7Ry;
      AppCompatEditText et7Ry = ViewBindings.findChildViewById(rootView, id);
      if (et7Ry == null) {
        break missingId;
      }

      id = R.id.et7Rz;
      AppCompatEditText et7Rz = ViewBindings.findChildViewById(rootView, id);
      if (et7Rz == null) {
        break missingId;
      }

      id = R.id.et7Scale;
      AppCompatEditText et7Scale = ViewBindings.findChildViewById(rootView, id);
      if (et7Scale == null) {
        break missingId;
      }

      id = R.id.etDatumDx;
      AppCompatEditText etDatumDx = ViewBindings.findChildViewById(rootView, id);
      if (etDatumDx == null) {
        break missingId;
      }

      id = R.id.etDatumDy;
      AppCompatEditText etDatumDy = ViewBindings.findChildViewById(rootView, id);
      if (etDatumDy == null) {
        break missingId;
      }

      id = R.id.etDatumDz;
      AppCompatEditText etDatumDz = ViewBindings.findChildViewById(rootView, id);
      if (etDatumDz == null) {
        break missingId;
      }

      // Checked even if the layout later hides this group, because lookup by ID does not depend on
      // visibility.
      id = R.id.layoutSevenParam;
      LinearLayout layoutSevenParam = ViewBindings.findChildViewById(rootView, id);
      if (layoutSevenParam == null) {
        break missingId;
      }

      id = R.id.layoutThreeParam;
      LinearLayout layoutThreeParam = ViewBindings.findChildViewById(rootView, id);
      if (layoutThreeParam == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the root cast throws ClassCastException
      // if the layout's top element is not a NestedScrollView.
      return new FragmentCoordDatumBinding((NestedScrollView) rootView, actvDatumMethod, et7Dx,
          et7Dy, et7Dz, et7Rx, et7Ry, et7Rz, et7Scale, etDatumDx, etDatumDy, etDatumDz,
          layoutSevenParam, layoutThreeParam);
    }
    // getResourceName turns the failing ID back into its package:id/name form; for example, an
    // absent et7Scale yields a message ending in :id/et7Scale.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
