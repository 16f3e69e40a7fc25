/*
 * Binds the position accuracy layout, whose root is a LinearLayout, to one button, two scatter
 * views and one statistics text view. The inflate overloads create the tree, and bind resolves the
 * four ids in order. bind returns a fully populated binding or throws a NullPointerException
 * naming the first id it could not find.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.ui.view.PositionScatterView;

public final class FragmentPositionAccuracyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearPositions;

  /**
   * This field and positionScatterView share the PositionScatterView class but come from separate
   * ids. If the two ids were swapped in the layout, each field would point at the other view
   * without any error.
   */
  @NonNull
  public final PositionScatterView fixScatterView;

  @NonNull
  public final PositionScatterView positionScatterView;

  @NonNull
  public final TextView tvPositionStats;

  private FragmentPositionAccuracyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearPositions, @NonNull PositionScatterView fixScatterView,
      @NonNull PositionScatterView positionScatterView, @NonNull TextView tvPositionStats) {
    this.rootView = rootView;
    this.btnClearPositions = btnClearPositions;
    this.fixScatterView = fixScatterView;
    this.positionScatterView = positionScatterView;
    this.tvPositionStats = tvPositionStats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPositionAccuracyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPositionAccuracyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root is the layout's own top view. A given parent only supplies
    // layout params until the optional addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_position_accuracy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPositionAccuracyBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. Breaking out leaves the missing view's id for the name lookup
    // that follows the block.
    missingId: {
      id = R.id.btnClearPositions;
      MaterialButton btnClearPositions = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPositions == null) {
        break missingId;
      }

      id = R.id.fixScatterView;
      PositionScatterView fixScatterView = ViewBindings.findChildViewById(rootView, id);
      if (fixScatterView == null) {
        break missingId;
      }

      id = R.id.positionScatterView;
      PositionScatterView positionScatterView = ViewBindings.findChildViewById(rootView, id);
      if (positionScatterView == null) {
        break missingId;
      }

      id = R.id.tvPositionStats;
      TextView tvPositionStats = ViewBindings.findChildViewById(rootView, id);
      if (tvPositionStats == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with a ClassCastException, even when all four
      // children were found.
      return new FragmentPositionAccuracyBinding((LinearLayout) rootView, btnClearPositions,
          fixScatterView, positionScatterView, tvPositionStats);
    }
    // The resource name turns the failing integer id into a readable id such as
    // package:id/tvPositionStats.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
