/*
 * Binds the activity_code_library layout to typed fields: an add button, a chip group, four chips,
 * a RecyclerView and a toolbar, all under a LinearLayout root. Both inflate overloads inflate the
 * layout and pass its root to bind. Callers can also call bind directly on a view that is already
 * inflated. The constructor is private, so bind is the only place an instance is built. bind looks
 * up every view and throws on the first one it cannot find, so each field of a returned binding is
 * set.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenritor.bluetooth.R;

public final class ActivityCodeLibraryBinding implements ViewBinding {
  /**
   * Root of the layout, exposed only through getRoot; bind casts its argument to LinearLayout, so
   * a layout whose root is another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAdd;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipArea;

  /**
   * Found by its own lookup, like each chip; this class does not check that the chips sit inside
   * this group.
   */
  @NonNull
  public final ChipGroup chipGroupCategory;

  @NonNull
  public final Chip chipLine;

  @NonNull
  public final Chip chipPoint;

  @NonNull
  public final RecyclerView rvCodes;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityCodeLibraryBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAdd,
      @NonNull Chip chipAll, @NonNull Chip chipArea, @NonNull ChipGroup chipGroupCategory,
      @NonNull Chip chipLine, @NonNull Chip chipPoint, @NonNull RecyclerView rvCodes,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.chipAll = chipAll;
    this.chipArea = chipArea;
    this.chipGroupCategory = chipGroupCategory;
    this.chipLine = chipLine;
    this.chipPoint = chipPoint;
    this.rvCodes = rvCodes;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a parent and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root, which bind
    // needs, instead of parent. The parent is still passed so it can supply the root's layout
    // params.
    View root = inflater.inflate(R.layout.activity_code_library, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodeLibraryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Views are checked in this fixed order; when several are missing, only the first in this
      // order is named.
      id = R.id.btn_add;
      MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.chip_all;
      Chip chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_area;
      Chip chipArea = ViewBindings.findChildViewById(rootView, id);
      if (chipArea == null) {
        break missingId;
      }

      id = R.id.chip_group_category;
      ChipGroup chipGroupCategory = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupCategory == null) {
        break missingId;
      }

      id = R.id.chip_line;
      Chip chipLine = ViewBindings.findChildViewById(rootView, id);
      if (chipLine == null) {
        break missingId;
      }

      id = R.id.chip_point;
      Chip chipPoint = ViewBindings.findChildViewById(rootView, id);
      if (chipPoint == null) {
        break missingId;
      }

      id = R.id.rv_codes;
      RecyclerView rvCodes = ViewBindings.findChildViewById(rootView, id);
      if (rvCodes == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups found a view.
      return new ActivityCodeLibraryBinding((LinearLayout) rootView, btnAdd, chipAll, chipArea,
          chipGroupCategory, chipLine, chipPoint, rvCodes, toolbar);
    }
    // If chip_area is absent, btn_add and chip_all were found and id still holds R.id.chip_area.
    // getResourceName then yields a name of the form package:id/chip_area, which ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
