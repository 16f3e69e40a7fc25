/*
 * Wraps the fragment_coord_correction layout, exposing its three edit fields as typed final fields
 * and its NestedScrollView root through getRoot. inflate builds the view tree and calls bind,
 * which fetches each field by ID before calling the private constructor. When a field is absent,
 * bind throws a NullPointerException naming it rather than returning a binding with gaps.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class FragmentCoordCorrectionBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatEditText etBaseShiftE;

  @NonNull
  public final AppCompatEditText etBaseShiftH;

  @NonNull
  public final AppCompatEditText etBaseShiftN;

  private FragmentCoordCorrectionBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatEditText etBaseShiftE, @NonNull AppCompatEditText etBaseShiftH,
      @NonNull AppCompatEditText etBaseShiftN) {
    this.rootView = rootView;
    this.etBaseShiftE = etBaseShiftE;
    this.etBaseShiftH = etBaseShiftH;
    this.etBaseShiftN = etBaseShiftN;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoordCorrectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoordCorrectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not the parent, comes back for bind; a true
    // attachToParent then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_coord_correction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoordCorrectionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // These IDs are camelCase and match the field names exactly, unlike the snake_case IDs used
      // by the other layouts.
      id = R.id.etBaseShiftE;
      AppCompatEditText etBaseShiftE = ViewBindings.findChildViewById(rootView, id);
      if (etBaseShiftE == null) {
        break missingId;
      }

      id = R.id.etBaseShiftH;
      AppCompatEditText etBaseShiftH = ViewBindings.findChildViewById(rootView, id);
      if (etBaseShiftH == null) {
        break missingId;
      }

      id = R.id.etBaseShiftN;
      AppCompatEditText etBaseShiftN = ViewBindings.findChildViewById(rootView, id);
      if (etBaseShiftN == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a NestedScrollView; another type throws
      // ClassCastException here.
      return new FragmentCoordCorrectionBinding((NestedScrollView) rootView, etBaseShiftE,
          etBaseShiftH, etBaseShiftN);
    }
    // id holds whichever of the three lookups failed, so the message names that edit field's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
