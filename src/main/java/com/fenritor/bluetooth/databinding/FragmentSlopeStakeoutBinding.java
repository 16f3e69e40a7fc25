/*
 * Holds direct references to the views of the fragment_slope_stakeout layout, so callers can read
 * and update them without repeated ID lookups. Either inflate overload builds the layout's view
 * tree and passes it to bind. bind finds each of the twenty-three required child views by resource
 * ID, in a fixed order, and hands them with the NestedScrollView root to the private constructor.
 * The root and every view field are final and set only there, so one binding always reflects
 * exactly one inflated tree. A lookup that finds nothing aborts the whole bind with a
 * NullPointerException naming that ID.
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

public final class FragmentSlopeStakeoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as NestedScrollView
   * rather than plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The three MaterialButton fields come first in the constructor and in bind, and their order
   * matches the lookup order.
   */
  @NonNull
  public final MaterialButton btnEditParams;

  @NonNull
  public final MaterialButton btnSavePoint;

  @NonNull
  public final MaterialButton btnViewRecords;

  /**
   * Each TextView field is non-null once construction succeeds, because bind refuses to build a
   * binding while any lookup returns null.
   */
  @NonNull
  public final TextView tvCurrentEast;

  @NonNull
  public final TextView tvCurrentHeight;

  @NonNull
  public final TextView tvCurrentNorth;

  @NonNull
  public final TextView tvCurrentOffset;

  @NonNull
  public final TextView tvDesignElevation;

  @NonNull
  public final TextView tvDesignOffset;

  @NonNull
  public final TextView tvDirectionGuide;

  @NonNull
  public final TextView tvDistToCenter;

  @NonNull
  public final TextView tvDistToToe;

  @NonNull
  public final TextView tvFillCut;

  @NonNull
  public final TextView tvFixStatus;

  @NonNull
  public final TextView tvHalfWidth;

  @NonNull
  public final TextView tvPositionType;

  @NonNull
  public final TextView tvRoadElevation;

  @NonNull
  public final TextView tvSide;

  @NonNull
  public final TextView tvSlopeHeight;

  @NonNull
  public final TextView tvSlopeRatio;

  @NonNull
  public final TextView tvStepInfo;

  @NonNull
  public final TextView tvSurveyedElevation;

  @NonNull
  public final TextView tvToeOffset;

  /**
   * Private, so the only way to get an instance is through bind, directly or via inflate, which
   * has already checked every argument. Twenty of the parameters share the TextView type, so
   * passing two of them in swapped order still compiles but binds the wrong views.
   */
  private FragmentSlopeStakeoutBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnEditParams, @NonNull MaterialButton btnSavePoint,
      @NonNull MaterialButton btnViewRecords, @NonNull TextView tvCurrentEast,
      @NonNull TextView tvCurrentHeight, @NonNull TextView tvCurrentNorth,
      @NonNull TextView tvCurrentOffset, @NonNull TextView tvDesignElevation,
      @NonNull TextView tvDesignOffset, @NonNull TextView tvDirectionGuide,
      @NonNull TextView tvDistToCenter, @NonNull TextView tvDistToToe, @NonNull TextView tvFillCut,
      @NonNull TextView tvFixStatus, @NonNull TextView tvHalfWidth,
      @NonNull TextView tvPositionType, @NonNull TextView tvRoadElevation, @NonNull TextView tvSide,
      @NonNull TextView tvSlopeHeight, @NonNull TextView tvSlopeRatio, @NonNull TextView tvStepInfo,
      @NonNull TextView tvSurveyedElevation, @NonNull TextView tvToeOffset) {
    this.rootView = rootView;
    this.btnEditParams = btnEditParams;
    this.btnSavePoint = btnSavePoint;
    this.btnViewRecords = btnViewRecords;
    this.tvCurrentEast = tvCurrentEast;
    this.tvCurrentHeight = tvCurrentHeight;
    this.tvCurrentNorth = tvCurrentNorth;
    this.tvCurrentOffset = tvCurrentOffset;
    this.tvDesignElevation = tvDesignElevation;
    this.tvDesignOffset = tvDesignOffset;
    this.tvDirectionGuide = tvDirectionGuide;
    this.tvDistToCenter = tvDistToCenter;
    this.tvDistToToe = tvDistToToe;
    this.tvFillCut = tvFillCut;
    this.tvFixStatus = tvFixStatus;
    this.tvHalfWidth = tvHalfWidth;
    this.tvPositionType = tvPositionType;
    this.tvRoadElevation = tvRoadElevation;
    this.tvSide = tvSide;
    this.tvSlopeHeight = tvSlopeHeight;
    this.tvSlopeRatio = tvSlopeRatio;
    this.tvStepInfo = tvStepInfo;
    this.tvSurveyedElevation = tvSurveyedElevation;
    this.tvToeOffset = tvToeOffset;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSlopeStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the three-argument overload never reaches
    // parent.addView, so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSlopeStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so inflate returns the layout's own root rather
    // than the parent. A non-null parent still lets LayoutInflater build layout params suited to
    // it.
    View root = inflater.inflate(R.layout.fragment_slope_stakeout, parent, false);
    // When attachToParent is true the parent must be non-null; otherwise addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so a missing view is reported even though the tree has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSlopeStakeoutBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to report its ID.
    int id;
    // A successful pass returns from inside this block. Control only reaches the code after the
    // block through a break, and at that point id still holds the ID of the view that was not
    // found.
    missingId: {
      // The order of these lookups decides which ID is reported. For example, if both
      // tv_fix_status and tv_toe_offset are absent, id is left at tv_fix_status, and that name
      // appears in the exception.
      id = R.id.btn_edit_params;
      MaterialButton btnEditParams = ViewBindings.findChildViewById(rootView, id);
      if (btnEditParams == null) {
        break missingId;
      }

      id = R.id.btn_save_point;
      MaterialButton btnSavePoint = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePoint == null) {
        break missingId;
      }

      id = R.id.btn_view_records;
      MaterialButton btnViewRecords = ViewBindings.findChildViewById(rootView, id);
      if (btnViewRecords == null) {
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

      id = R.id.tv_current_offset;
      TextView tvCurrentOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentOffset == null) {
        break missingId;
      }

      id = R.id.tv_design_elevation;
      TextView tvDesignElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignElevation == null) {
        break missingId;
      }

      id = R.id.tv_design_offset;
      TextView tvDesignOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignOffset == null) {
        break missingId;
      }

      id = R.id.tv_direction_guide;
      TextView tvDirectionGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectionGuide == null) {
        break missingId;
      }

      id = R.id.tv_dist_to_center;
      TextView tvDistToCenter = ViewBindings.findChildViewById(rootView, id);
      if (tvDistToCenter == null) {
        break missingId;
      }

      id = R.id.tv_dist_to_toe;
      TextView tvDistToToe = ViewBindings.findChildViewById(rootView, id);
      if (tvDistToToe == null) {
        break missingId;
      }

      id = R.id.tv_fill_cut;
      TextView tvFillCut = ViewBindings.findChildViewById(rootView, id);
      if (tvFillCut == null) {
        break missingId;
      }

      id = R.id.tv_fix_status;
      TextView tvFixStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFixStatus == null) {
        break missingId;
      }

      id = R.id.tv_half_width;
      TextView tvHalfWidth = ViewBindings.findChildViewById(rootView, id);
      if (tvHalfWidth == null) {
        break missingId;
      }

      id = R.id.tv_position_type;
      TextView tvPositionType = ViewBindings.findChildViewById(rootView, id);
      if (tvPositionType == null) {
        break missingId;
      }

      id = R.id.tv_road_elevation;
      TextView tvRoadElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvRoadElevation == null) {
        break missingId;
      }

      id = R.id.tv_side;
      TextView tvSide = ViewBindings.findChildViewById(rootView, id);
      if (tvSide == null) {
        break missingId;
      }

      id = R.id.tv_slope_height;
      TextView tvSlopeHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopeHeight == null) {
        break missingId;
      }

      id = R.id.tv_slope_ratio;
      TextView tvSlopeRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopeRatio == null) {
        break missingId;
      }

      id = R.id.tv_step_info;
      TextView tvStepInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvStepInfo == null) {
        break missingId;
      }

      id = R.id.tv_surveyed_elevation;
      TextView tvSurveyedElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyedElevation == null) {
        break missingId;
      }

      id = R.id.tv_toe_offset;
      TextView tvToeOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvToeOffset == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a NestedScrollView. A different root type
      // fails here with ClassCastException, after all the lookups have succeeded.
      return new FragmentSlopeStakeoutBinding((NestedScrollView) rootView, btnEditParams,
          btnSavePoint, btnViewRecords, tvCurrentEast, tvCurrentHeight, tvCurrentNorth,
          tvCurrentOffset, tvDesignElevation, tvDesignOffset, tvDirectionGuide, tvDistToCenter,
          tvDistToToe, tvFillCut, tvFixStatus, tvHalfWidth, tvPositionType, tvRoadElevation, tvSide,
          tvSlopeHeight, tvSlopeRatio, tvStepInfo, tvSurveyedElevation, tvToeOffset);
    }
    // Resources.getResourceName yields the full package:type/entry form, so the message names the
    // layout ID rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind need no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
