/*
 * Connects the fragment_long_section_survey layout to code by holding final, typed references to
 * its root scroll container, five buttons and fourteen text fields. There are two ways in: inflate
 * creates the tree from the layout resource, optionally adding it to a parent, while bind works on
 * a tree that already exists, and inflate itself finishes by calling bind. bind fetches each child
 * by id in a set order; if any is absent it throws naming that id, otherwise it passes all
 * nineteen children and the root to the private constructor. Because no field can be reassigned,
 * each binding describes exactly one inflated tree.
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

public final class FragmentLongSectionSurveyBinding implements ViewBinding {
  /**
   * Private root of the tree; getRoot is the only accessor, which satisfies ViewBinding.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The five buttons are stored as MaterialButton, so bind requires the layout to use that class,
   * or a subclass, under each button id.
   */
  @NonNull
  public final MaterialButton btnCollect;

  @NonNull
  public final MaterialButton btnEditParams;

  @NonNull
  public final MaterialButton btnNextPoint;

  @NonNull
  public final MaterialButton btnPrevPoint;

  @NonNull
  public final MaterialButton btnViewRecords;

  /**
   * The fourteen text fields that follow are typed as TextView, so any TextView subclass in the
   * layout satisfies the lookup.
   */
  @NonNull
  public final TextView tvChainageDiff;

  @NonNull
  public final TextView tvCollectedCount;

  @NonNull
  public final TextView tvCurrentEast;

  @NonNull
  public final TextView tvCurrentHeight;

  @NonNull
  public final TextView tvCurrentNorth;

  @NonNull
  public final TextView tvDesignChainage;

  @NonNull
  public final TextView tvDesignElevation;

  @NonNull
  public final TextView tvEndChainage;

  @NonNull
  public final TextView tvFillCut;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvPointInterval;

  @NonNull
  public final TextView tvRoadId;

  @NonNull
  public final TextView tvStartChainage;

  @NonNull
  public final TextView tvSurveyedChainage;

  /**
   * Only bind calls this, and it does so after confirming each lookup returned a view, so no
   * argument reaching here is null.
   */
  private FragmentLongSectionSurveyBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnCollect, @NonNull MaterialButton btnEditParams,
      @NonNull MaterialButton btnNextPoint, @NonNull MaterialButton btnPrevPoint,
      @NonNull MaterialButton btnViewRecords, @NonNull TextView tvChainageDiff,
      @NonNull TextView tvCollectedCount, @NonNull TextView tvCurrentEast,
      @NonNull TextView tvCurrentHeight, @NonNull TextView tvCurrentNorth,
      @NonNull TextView tvDesignChainage, @NonNull TextView tvDesignElevation,
      @NonNull TextView tvEndChainage, @NonNull TextView tvFillCut, @NonNull TextView tvOffset,
      @NonNull TextView tvPointInterval, @NonNull TextView tvRoadId,
      @NonNull TextView tvStartChainage, @NonNull TextView tvSurveyedChainage) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.btnEditParams = btnEditParams;
    this.btnNextPoint = btnNextPoint;
    this.btnPrevPoint = btnPrevPoint;
    this.btnViewRecords = btnViewRecords;
    this.tvChainageDiff = tvChainageDiff;
    this.tvCollectedCount = tvCollectedCount;
    this.tvCurrentEast = tvCurrentEast;
    this.tvCurrentHeight = tvCurrentHeight;
    this.tvCurrentNorth = tvCurrentNorth;
    this.tvDesignChainage = tvDesignChainage;
    this.tvDesignElevation = tvDesignElevation;
    this.tvEndChainage = tvEndChainage;
    this.tvFillCut = tvFillCut;
    this.tvOffset = tvOffset;
    this.tvPointInterval = tvPointInterval;
    this.tvRoadId = tvRoadId;
    this.tvStartChainage = tvStartChainage;
    this.tvSurveyedChainage = tvSurveyedChainage;
  }

  /**
   * Gives back the exact view handed to bind, typed as NestedScrollView.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so layout parameters declared on the XML root have no container to apply to
   * and the view is not attached anywhere.
   */
  @NonNull
  public static FragmentLongSectionSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLongSectionSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the parent only shapes the root's layout
    // parameters, and the inflater therefore returns the layout root itself, the view bind must
    // receive.
    View root = inflater.inflate(R.layout.fragment_long_section_survey, parent, false);
    // parent has to be non-null whenever attachToParent is true, as addView is called on it with
    // no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLongSectionSurveyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups go in the written order, each assigning id first, and the first null ends the block;
    // with tv_fill_cut and tv_road_id both missing, the error would name tv_fill_cut because it is
    // checked earlier.
    missingId: {
      id = R.id.btn_collect;
      // Searches the tree below rootView and casts the result to MaterialButton on assignment; a
      // wrong view class under this id throws ClassCastException here, not the missing-view error.
      MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btn_edit_params;
      MaterialButton btnEditParams = ViewBindings.findChildViewById(rootView, id);
      if (btnEditParams == null) {
        break missingId;
      }

      id = R.id.btn_next_point;
      MaterialButton btnNextPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnNextPoint == null) {
        break missingId;
      }

      id = R.id.btn_prev_point;
      MaterialButton btnPrevPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevPoint == null) {
        break missingId;
      }

      id = R.id.btn_view_records;
      MaterialButton btnViewRecords = ViewBindings.findChildViewById(rootView, id);
      if (btnViewRecords == null) {
        break missingId;
      }

      id = R.id.tv_chainage_diff;
      TextView tvChainageDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvChainageDiff == null) {
        break missingId;
      }

      id = R.id.tv_collected_count;
      TextView tvCollectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCollectedCount == null) {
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

      id = R.id.tv_design_chainage;
      TextView tvDesignChainage = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignChainage == null) {
        break missingId;
      }

      id = R.id.tv_design_elevation;
      TextView tvDesignElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignElevation == null) {
        break missingId;
      }

      id = R.id.tv_end_chainage;
      TextView tvEndChainage = ViewBindings.findChildViewById(rootView, id);
      if (tvEndChainage == null) {
        break missingId;
      }

      id = R.id.tv_fill_cut;
      TextView tvFillCut = ViewBindings.findChildViewById(rootView, id);
      if (tvFillCut == null) {
        break missingId;
      }

      id = R.id.tv_offset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      id = R.id.tv_point_interval;
      TextView tvPointInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvPointInterval == null) {
        break missingId;
      }

      id = R.id.tv_road_id;
      TextView tvRoadId = ViewBindings.findChildViewById(rootView, id);
      if (tvRoadId == null) {
        break missingId;
      }

      id = R.id.tv_start_chainage;
      TextView tvStartChainage = ViewBindings.findChildViewById(rootView, id);
      if (tvStartChainage == null) {
        break missingId;
      }

      id = R.id.tv_surveyed_chainage;
      TextView tvSurveyedChainage = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyedChainage == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found their views; the root is cast on the
      // assumption that the layout's top element is a NestedScrollView.
      return new FragmentLongSectionSurveyBinding((NestedScrollView) rootView, btnCollect,
          btnEditParams, btnNextPoint, btnPrevPoint, btnViewRecords, tvChainageDiff,
          tvCollectedCount, tvCurrentEast, tvCurrentHeight, tvCurrentNorth, tvDesignChainage,
          tvDesignElevation, tvEndChainage, tvFillCut, tvOffset, tvPointInterval, tvRoadId,
          tvStartChainage, tvSurveyedChainage);
    }
    // Converts the numeric id into a readable name such as "com.fenritor.bluetooth:id/tv_road_id" for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, not returning null, keeps the @NonNull contract of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
