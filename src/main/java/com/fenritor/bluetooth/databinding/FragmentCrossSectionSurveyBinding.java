/*
 * Inflates the fragment_cross_section_survey layout and collects twenty of its views, five
 * MaterialButtons and fifteen TextViews, into one object whose root is a NestedScrollView. Callers
 * use inflate, which builds the view tree and hands it to bind, or they call bind directly on a
 * tree they already have. bind looks each view up by id in a fixed order. It either returns a
 * binding with every field filled or throws naming the first id it could not find, so a caller
 * never receives a partly filled instance.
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

public final class FragmentCrossSectionSurveyBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot; bind casts the view it is
   * given to this type.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Every public view field is final and set once by the constructor, and bind calls the
   * constructor only after each lookup returned non-null, so these references need no null checks
   * for the life of the binding.
   */
  @NonNull
  public final MaterialButton btnCollect;

  @NonNull
  public final MaterialButton btnEditParams;

  @NonNull
  public final MaterialButton btnNextSection;

  @NonNull
  public final MaterialButton btnPrevSection;

  @NonNull
  public final MaterialButton btnViewRecords;

  @NonNull
  public final TextView tvCollectedCount;

  @NonNull
  public final TextView tvCurrentEast;

  @NonNull
  public final TextView tvCurrentHeight;

  @NonNull
  public final TextView tvCurrentNorth;

  @NonNull
  public final TextView tvCurrentSection;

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
  public final TextView tvSectionInterval;

  @NonNull
  public final TextView tvSectionProgress;

  @NonNull
  public final TextView tvSectionWidth;

  @NonNull
  public final TextView tvStartChainage;

  /**
   * Private so that instances come only from bind, which is what backs the non-null guarantee on
   * every field.
   */
  private FragmentCrossSectionSurveyBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnCollect, @NonNull MaterialButton btnEditParams,
      @NonNull MaterialButton btnNextSection, @NonNull MaterialButton btnPrevSection,
      @NonNull MaterialButton btnViewRecords, @NonNull TextView tvCollectedCount,
      @NonNull TextView tvCurrentEast, @NonNull TextView tvCurrentHeight,
      @NonNull TextView tvCurrentNorth, @NonNull TextView tvCurrentSection,
      @NonNull TextView tvDesignElevation, @NonNull TextView tvEndChainage,
      @NonNull TextView tvFillCut, @NonNull TextView tvOffset, @NonNull TextView tvPointInterval,
      @NonNull TextView tvRoadId, @NonNull TextView tvSectionInterval,
      @NonNull TextView tvSectionProgress, @NonNull TextView tvSectionWidth,
      @NonNull TextView tvStartChainage) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.btnEditParams = btnEditParams;
    this.btnNextSection = btnNextSection;
    this.btnPrevSection = btnPrevSection;
    this.btnViewRecords = btnViewRecords;
    this.tvCollectedCount = tvCollectedCount;
    this.tvCurrentEast = tvCurrentEast;
    this.tvCurrentHeight = tvCurrentHeight;
    this.tvCurrentNorth = tvCurrentNorth;
    this.tvCurrentSection = tvCurrentSection;
    this.tvDesignElevation = tvDesignElevation;
    this.tvEndChainage = tvEndChainage;
    this.tvFillCut = tvFillCut;
    this.tvOffset = tvOffset;
    this.tvPointInterval = tvPointInterval;
    this.tvRoadId = tvRoadId;
    this.tvSectionInterval = tvSectionInterval;
    this.tvSectionProgress = tvSectionProgress;
    this.tvSectionWidth = tvSectionWidth;
    this.tvStartChainage = tvStartChainage;
  }

  /**
   * Returns the root narrowed to NestedScrollView rather than View; it is the same object that was
   * passed to bind.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout params from the XML are not applied; use the
   * three-argument form when a container is known.
   */
  @NonNull
  public static FragmentCrossSectionSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCrossSectionSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always left to the explicit addView below, so this call returns the layout's own root, not
    // the parent.
    View root = inflater.inflate(R.layout.fragment_cross_section_survey, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so a missing view is reported only after the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCrossSectionSurveyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order and stop at the first failure: with btn_collect present and
    // btn_edit_params absent, the remaining eighteen lookups never run and the error names
    // btn_edit_params.
    missingId: {
      id = R.id.btn_collect;
      // findChildViewById searches the root's descendants, so each view may sit at any depth
      // inside the scroll view, not only as a direct child.
      MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btn_edit_params;
      MaterialButton btnEditParams = ViewBindings.findChildViewById(rootView, id);
      if (btnEditParams == null) {
        break missingId;
      }

      id = R.id.btn_next_section;
      MaterialButton btnNextSection = ViewBindings.findChildViewById(rootView, id);
      if (btnNextSection == null) {
        break missingId;
      }

      id = R.id.btn_prev_section;
      MaterialButton btnPrevSection = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevSection == null) {
        break missingId;
      }

      id = R.id.btn_view_records;
      MaterialButton btnViewRecords = ViewBindings.findChildViewById(rootView, id);
      if (btnViewRecords == null) {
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

      id = R.id.tv_current_section;
      TextView tvCurrentSection = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSection == null) {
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

      id = R.id.tv_section_interval;
      TextView tvSectionInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionInterval == null) {
        break missingId;
      }

      id = R.id.tv_section_progress;
      TextView tvSectionProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionProgress == null) {
        break missingId;
      }

      id = R.id.tv_section_width;
      TextView tvSectionWidth = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionWidth == null) {
        break missingId;
      }

      id = R.id.tv_start_chainage;
      TextView tvStartChainage = ViewBindings.findChildViewById(rootView, id);
      if (tvStartChainage == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null; the root type is checked only by
      // this cast, so a root of another type throws ClassCastException even after every lookup
      // succeeded.
      return new FragmentCrossSectionSurveyBinding((NestedScrollView) rootView, btnCollect,
          btnEditParams, btnNextSection, btnPrevSection, btnViewRecords, tvCollectedCount,
          tvCurrentEast, tvCurrentHeight, tvCurrentNorth, tvCurrentSection, tvDesignElevation,
          tvEndChainage, tvFillCut, tvOffset, tvPointInterval, tvRoadId, tvSectionInterval,
          tvSectionProgress, tvSectionWidth, tvStartChainage);
    }
    // getResourceName turns the int id into a readable package:type/entry name, for example one
    // ending in id/tv_fill_cut when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
