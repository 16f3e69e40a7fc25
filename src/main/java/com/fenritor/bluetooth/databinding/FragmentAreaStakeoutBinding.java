/*
 * Holds typed references to the views of the fragment_area_stakeout layout, so callers reach its
 * button and text views without their own lookups. Either inflate overload builds the view tree
 * and hands it to bind. bind finds each required child by ID and passes them, with the
 * NestedScrollView root, to the private constructor. If any child is absent, bind throws a
 * NullPointerException naming that ID instead of returning a partly filled object. All fields are
 * final, so an instance stays tied to the one view tree it was bound to.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class FragmentAreaStakeoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root it receives to NestedScrollView, so the layout's top
   * element must be that type or the cast throws ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnSelectArea;

  @NonNull
  public final TextView tvAreaInfo;

  @NonNull
  public final TextView tvBoundaryDirection;

  @NonNull
  public final TextView tvBoundaryDistance;

  @NonNull
  public final TextView tvCurrentEast;

  @NonNull
  public final TextView tvCurrentHeight;

  @NonNull
  public final TextView tvCurrentNorth;

  @NonNull
  public final TextView tvInOutStatus;

  @NonNull
  public final TextView tvVertexList;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentAreaStakeoutBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnSelectArea, @NonNull TextView tvAreaInfo,
      @NonNull TextView tvBoundaryDirection, @NonNull TextView tvBoundaryDistance,
      @NonNull TextView tvCurrentEast, @NonNull TextView tvCurrentHeight,
      @NonNull TextView tvCurrentNorth, @NonNull TextView tvInOutStatus,
      @NonNull TextView tvVertexList) {
    this.rootView = rootView;
    this.btnSelectArea = btnSelectArea;
    this.tvAreaInfo = tvAreaInfo;
    this.tvBoundaryDirection = tvBoundaryDirection;
    this.tvBoundaryDistance = tvBoundaryDistance;
    this.tvCurrentEast = tvCurrentEast;
    this.tvCurrentHeight = tvCurrentHeight;
    this.tvCurrentNorth = tvCurrentNorth;
    this.tvInOutStatus = tvInOutStatus;
    this.tvVertexList = tvVertexList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAreaStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout parameters from, so
    // the root's layout attributes are dropped until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAreaStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the layout's own root comes back, which bind needs;
    // passing the parent still lets the inflater build layout parameters that fit it.
    View root = inflater.inflate(R.layout.fragment_area_stakeout, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation, so attachToParent true needs a non-null parent
      // or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAreaStakeoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btn_select_area;
      MaterialButton btnSelectArea = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectArea == null) {
        break missingId;
      }

      id = R.id.tv_area_info;
      TextView tvAreaInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaInfo == null) {
        break missingId;
      }

      id = R.id.tv_boundary_direction;
      TextView tvBoundaryDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvBoundaryDirection == null) {
        break missingId;
      }

      id = R.id.tv_boundary_distance;
      TextView tvBoundaryDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvBoundaryDistance == null) {
        break missingId;
      }

      id = R.id.tv_current_east;
      TextView tvCurrentEast = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentEast == null) {
        break missingId;
      }

      id = R.id.tv_current_height;
      TextView tvCurrentHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentHeight == null) {
        break missingId;
      }

      id = R.id.tv_current_north;
      TextView tvCurrentNorth = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentNorth == null) {
        break missingId;
      }

      id = R.id.tv_in_out_status;
      TextView tvInOutStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvInOutStatus == null) {
        break missingId;
      }

      id = R.id.tv_vertex_list;
      TextView tvVertexList = ViewBindings.findChildViewById(rootView, id);
      if (tvVertexList == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new FragmentAreaStakeoutBinding((NestedScrollView) rootView, btnSelectArea, tvAreaInfo,
          tvBoundaryDirection, tvBoundaryDistance, tvCurrentEast, tvCurrentHeight, tvCurrentNorth,
          tvInOutStatus, tvVertexList);
    }
    // id still holds the ID that failed, and getResourceName gives its full package:id/name form;
    // for example, if tv_area_info is absent the message ends with :id/tv_area_info after the
    // package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
