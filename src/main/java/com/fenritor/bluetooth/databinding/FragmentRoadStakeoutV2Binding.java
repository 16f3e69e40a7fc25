/*
 * Binds the views of the layout fragment_road_stakeout_v2 to typed, public final fields, so
 * callers can reach them without their own id lookups. Both inflate overloads inflate that layout
 * and pass its root to bind. bind looks up each required child id in a fixed order and calls the
 * private constructor only after every lookup has succeeded, so any instance holds a non-null
 * reference in every field. If a lookup fails, bind throws a NullPointerException that names the
 * first missing id instead of returning a partly filled binding. The root itself must be a
 * NestedScrollView, because bind casts it to that type.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.ui.view.CrossSectionPreviewView;
import com.fenritor.bluetooth.survey.ui.view.StakeoutCompassView;

/**
 * Implements ViewBinding, so code that works through the interface can fetch the root with
 * getRoot. Every view reference is fixed at construction and never reassigned.
 */
public final class FragmentRoadStakeoutV2Binding implements ViewBinding {
  /**
   * Top view of the inflated hierarchy, kept private and handed out through getRoot. It is also
   * the view that bind searches under for every child id.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * These button fields, like every public field, are assigned once by the constructor. They are
   * non-null only because bind refuses to construct until its lookup for each one has succeeded.
   */
  @NonNull
  public final MaterialButton btnAddRoad;

  @NonNull
  public final MaterialButton btnArStakeout;

  @NonNull
  public final MaterialButton btnCalculate;

  @NonNull
  public final MaterialButton btnChainageDec;

  @NonNull
  public final MaterialButton btnChainageInc;

  @NonNull
  public final MaterialButton btnCollect;

  @NonNull
  public final MaterialButton btnModeCenter;

  @NonNull
  public final MaterialButton btnModeEdge;

  @NonNull
  public final MaterialButton btnModeToe;

  @NonNull
  public final MaterialButton btnModeTop;

  @NonNull
  public final MaterialButton btnSelectRoad;

  /**
   * The chip group and each chip are looked up by their own ids rather than read out of
   * chipGroupStep, so bind checks every chip separately and fails on whichever one is absent.
   */
  @NonNull
  public final ChipGroup chipGroupStep;

  @NonNull
  public final Chip chipStep1;

  @NonNull
  public final Chip chipStep10;

  @NonNull
  public final Chip chipStep20;

  @NonNull
  public final Chip chipStep5;

  /**
   * These fields use the app's own view classes, so the views at compass_view and
   * cross_section_view must be of exactly these types. The generic lookup returns whatever view
   * has the id, so a mismatched type fails with a ClassCastException at assignment, not with the
   * missing-view error.
   */
  @NonNull
  public final StakeoutCompassView compassView;

  @NonNull
  public final CrossSectionPreviewView crossSectionView;

  /**
   * The edit texts and their TextInputLayout wrappers are held as separate fields. Callers can
   * therefore use the inner field and its wrapper directly without walking from one to the other.
   */
  @NonNull
  public final AppCompatEditText etChainage;

  @NonNull
  public final AppCompatEditText etOffset;

  @NonNull
  public final TextInputLayout tilChainage;

  @NonNull
  public final TextInputLayout tilOffset;

  @NonNull
  public final MaterialButtonToggleGroup toggleMode;

  /**
   * The text view fields are in alphabetical order by name, which matches both the constructor's
   * parameter order and the order in which bind looks them up. Keep all three in step when adding
   * a view.
   */
  @NonNull
  public final TextView tvChainageDisplay;

  @NonNull
  public final TextView tvChainageError;

  @NonNull
  public final TextView tvDeltaEast;

  @NonNull
  public final TextView tvDeltaHeight;

  @NonNull
  public final TextView tvDeltaNorth;

  @NonNull
  public final TextView tvDesignAzimuth;

  @NonNull
  public final TextView tvDesignEast;

  @NonNull
  public final TextView tvDesignHeight;

  @NonNull
  public final TextView tvDesignNorth;

  @NonNull
  public final TextView tvDirection;

  @NonNull
  public final TextView tvFillCut;

  @NonNull
  public final TextView tvOffsetDistance;

  @NonNull
  public final TextView tvOffsetLabel;

  @NonNull
  public final TextView tvRoadName;

  @NonNull
  public final TextView tvSegmentType;

  @NonNull
  public final TextView tvSlopeToe;

  @NonNull
  public final TextView tvSurveyedHeight;

  /**
   * Private, so bind is the only way to get an instance. Its parameters are positional and many
   * share a type, so swapping two same-typed arguments in bind's call would still compile but
   * would put the wrong view in a field.
   */
  private FragmentRoadStakeoutV2Binding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddRoad, @NonNull MaterialButton btnArStakeout,
      @NonNull MaterialButton btnCalculate, @NonNull MaterialButton btnChainageDec,
      @NonNull MaterialButton btnChainageInc, @NonNull MaterialButton btnCollect,
      @NonNull MaterialButton btnModeCenter, @NonNull MaterialButton btnModeEdge,
      @NonNull MaterialButton btnModeToe, @NonNull MaterialButton btnModeTop,
      @NonNull MaterialButton btnSelectRoad, @NonNull ChipGroup chipGroupStep,
      @NonNull Chip chipStep1, @NonNull Chip chipStep10, @NonNull Chip chipStep20,
      @NonNull Chip chipStep5, @NonNull StakeoutCompassView compassView,
      @NonNull CrossSectionPreviewView crossSectionView, @NonNull AppCompatEditText etChainage,
      @NonNull AppCompatEditText etOffset, @NonNull TextInputLayout tilChainage,
      @NonNull TextInputLayout tilOffset, @NonNull MaterialButtonToggleGroup toggleMode,
      @NonNull TextView tvChainageDisplay, @NonNull TextView tvChainageError,
      @NonNull TextView tvDeltaEast, @NonNull TextView tvDeltaHeight, @NonNull TextView tvDeltaNorth,
      @NonNull TextView tvDesignAzimuth, @NonNull TextView tvDesignEast,
      @NonNull TextView tvDesignHeight, @NonNull TextView tvDesignNorth,
      @NonNull TextView tvDirection, @NonNull TextView tvFillCut,
      @NonNull TextView tvOffsetDistance, @NonNull TextView tvOffsetLabel,
      @NonNull TextView tvRoadName, @NonNull TextView tvSegmentType, @NonNull TextView tvSlopeToe,
      @NonNull TextView tvSurveyedHeight) {
    this.rootView = rootView;
    this.btnAddRoad = btnAddRoad;
    this.btnArStakeout = btnArStakeout;
    this.btnCalculate = btnCalculate;
    this.btnChainageDec = btnChainageDec;
    this.btnChainageInc = btnChainageInc;
    this.btnCollect = btnCollect;
    this.btnModeCenter = btnModeCenter;
    this.btnModeEdge = btnModeEdge;
    this.btnModeToe = btnModeToe;
    this.btnModeTop = btnModeTop;
    this.btnSelectRoad = btnSelectRoad;
    this.chipGroupStep = chipGroupStep;
    this.chipStep1 = chipStep1;
    this.chipStep10 = chipStep10;
    this.chipStep20 = chipStep20;
    this.chipStep5 = chipStep5;
    this.compassView = compassView;
    this.crossSectionView = crossSectionView;
    this.etChainage = etChainage;
    this.etOffset = etOffset;
    this.tilChainage = tilChainage;
    this.tilOffset = tilOffset;
    this.toggleMode = toggleMode;
    this.tvChainageDisplay = tvChainageDisplay;
    this.tvChainageError = tvChainageError;
    this.tvDeltaEast = tvDeltaEast;
    this.tvDeltaHeight = tvDeltaHeight;
    this.tvDeltaNorth = tvDeltaNorth;
    this.tvDesignAzimuth = tvDesignAzimuth;
    this.tvDesignEast = tvDesignEast;
    this.tvDesignHeight = tvDesignHeight;
    this.tvDesignNorth = tvDesignNorth;
    this.tvDirection = tvDirection;
    this.tvFillCut = tvFillCut;
    this.tvOffsetDistance = tvOffsetDistance;
    this.tvOffsetLabel = tvOffsetLabel;
    this.tvRoadName = tvRoadName;
    this.tvSegmentType = tvSegmentType;
    this.tvSlopeToe = tvSlopeToe;
    this.tvSurveyedHeight = tvSurveyedHeight;
  }

  /**
   * Returns the NestedScrollView that bind received, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container. Use the
   * three-argument form when the view will sit inside a known ViewGroup.
   */
  @NonNull
  public static FragmentRoadStakeoutV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step. Passing attachToParent as true requires a non-null parent,
   * because addView is then called on it.
   */
  @NonNull
  public static FragmentRoadStakeoutV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params for the root while leaving
    // attachment to the explicit addView below. This way the returned view is always the layout's
    // own root and never the parent.
    View root = inflater.inflate(R.layout.fragment_road_stakeout_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if an id is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds every required id, not only one returned by inflate, so a
   * view inflated elsewhere can be bound too.
   */
  @NonNull
  public static FragmentRoadStakeoutV2Binding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    // The lookups sit inside a labeled block so that any failed check can skip past the return to
    // the error path with a single break.
    missingId: {
      // id is set before each lookup rather than after it, so at a break it holds the id of the
      // view that was just not found.
      id = R.id.btn_add_road;
      MaterialButton btnAddRoad = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRoad == null) {
        break missingId;
      }

      id = R.id.btn_ar_stakeout;
      MaterialButton btnArStakeout = ViewBindings.findChildViewById(rootView, id);
      if (btnArStakeout == null) {
        break missingId;
      }

      id = R.id.btn_calculate;
      MaterialButton btnCalculate = ViewBindings.findChildViewById(rootView, id);
      if (btnCalculate == null) {
        break missingId;
      }

      id = R.id.btn_chainage_dec;
      MaterialButton btnChainageDec = ViewBindings.findChildViewById(rootView, id);
      if (btnChainageDec == null) {
        break missingId;
      }

      id = R.id.btn_chainage_inc;
      MaterialButton btnChainageInc = ViewBindings.findChildViewById(rootView, id);
      if (btnChainageInc == null) {
        break missingId;
      }

      id = R.id.btn_collect;
      MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btn_mode_center;
      MaterialButton btnModeCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnModeCenter == null) {
        break missingId;
      }

      id = R.id.btn_mode_edge;
      MaterialButton btnModeEdge = ViewBindings.findChildViewById(rootView, id);
      if (btnModeEdge == null) {
        break missingId;
      }

      id = R.id.btn_mode_toe;
      MaterialButton btnModeToe = ViewBindings.findChildViewById(rootView, id);
      if (btnModeToe == null) {
        break missingId;
      }

      id = R.id.btn_mode_top;
      MaterialButton btnModeTop = ViewBindings.findChildViewById(rootView, id);
      if (btnModeTop == null) {
        break missingId;
      }

      id = R.id.btn_select_road;
      MaterialButton btnSelectRoad = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectRoad == null) {
        break missingId;
      }

      id = R.id.chip_group_step;
      ChipGroup chipGroupStep = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupStep == null) {
        break missingId;
      }

      // Checks follow field order, so chip_step_10 and chip_step_20 are tested before chip_step_5.
      // If chip_step_10 and chip_step_5 were both absent, the exception would name chip_step_10
      // and chip_step_5 would never be checked.
      id = R.id.chip_step_1;
      Chip chipStep1 = ViewBindings.findChildViewById(rootView, id);
      if (chipStep1 == null) {
        break missingId;
      }

      id = R.id.chip_step_10;
      Chip chipStep10 = ViewBindings.findChildViewById(rootView, id);
      if (chipStep10 == null) {
        break missingId;
      }

      id = R.id.chip_step_20;
      Chip chipStep20 = ViewBindings.findChildViewById(rootView, id);
      if (chipStep20 == null) {
        break missingId;
      }

      id = R.id.chip_step_5;
      Chip chipStep5 = ViewBindings.findChildViewById(rootView, id);
      if (chipStep5 == null) {
        break missingId;
      }

      id = R.id.compass_view;
      StakeoutCompassView compassView = ViewBindings.findChildViewById(rootView, id);
      if (compassView == null) {
        break missingId;
      }

      id = R.id.cross_section_view;
      CrossSectionPreviewView crossSectionView = ViewBindings.findChildViewById(rootView, id);
      if (crossSectionView == null) {
        break missingId;
      }

      id = R.id.et_chainage;
      AppCompatEditText etChainage = ViewBindings.findChildViewById(rootView, id);
      if (etChainage == null) {
        break missingId;
      }

      id = R.id.et_offset;
      AppCompatEditText etOffset = ViewBindings.findChildViewById(rootView, id);
      if (etOffset == null) {
        break missingId;
      }

      id = R.id.til_chainage;
      TextInputLayout tilChainage = ViewBindings.findChildViewById(rootView, id);
      if (tilChainage == null) {
        break missingId;
      }

      id = R.id.til_offset;
      TextInputLayout tilOffset = ViewBindings.findChildViewById(rootView, id);
      if (tilOffset == null) {
        break missingId;
      }

      id = R.id.toggle_mode;
      MaterialButtonToggleGroup toggleMode = ViewBindings.findChildViewById(rootView, id);
      if (toggleMode == null) {
        break missingId;
      }

      id = R.id.tv_chainage_display;
      TextView tvChainageDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvChainageDisplay == null) {
        break missingId;
      }

      id = R.id.tv_chainage_error;
      TextView tvChainageError = ViewBindings.findChildViewById(rootView, id);
      if (tvChainageError == null) {
        break missingId;
      }

      id = R.id.tv_delta_east;
      TextView tvDeltaEast = ViewBindings.findChildViewById(rootView, id);
      if (tvDeltaEast == null) {
        break missingId;
      }

      id = R.id.tv_delta_height;
      TextView tvDeltaHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvDeltaHeight == null) {
        break missingId;
      }

      id = R.id.tv_delta_north;
      TextView tvDeltaNorth = ViewBindings.findChildViewById(rootView, id);
      if (tvDeltaNorth == null) {
        break missingId;
      }

      id = R.id.tv_design_azimuth;
      TextView tvDesignAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignAzimuth == null) {
        break missingId;
      }

      id = R.id.tv_design_east;
      TextView tvDesignEast = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignEast == null) {
        break missingId;
      }

      id = R.id.tv_design_height;
      TextView tvDesignHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignHeight == null) {
        break missingId;
      }

      id = R.id.tv_design_north;
      TextView tvDesignNorth = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignNorth == null) {
        break missingId;
      }

      id = R.id.tv_direction;
      TextView tvDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvDirection == null) {
        break missingId;
      }

      id = R.id.tv_fill_cut;
      TextView tvFillCut = ViewBindings.findChildViewById(rootView, id);
      if (tvFillCut == null) {
        break missingId;
      }

      id = R.id.tv_offset_distance;
      TextView tvOffsetDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetDistance == null) {
        break missingId;
      }

      id = R.id.tv_offset_label;
      TextView tvOffsetLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetLabel == null) {
        break missingId;
      }

      id = R.id.tv_road_name;
      TextView tvRoadName = ViewBindings.findChildViewById(rootView, id);
      if (tvRoadName == null) {
        break missingId;
      }

      id = R.id.tv_segment_type;
      TextView tvSegmentType = ViewBindings.findChildViewById(rootView, id);
      if (tvSegmentType == null) {
        break missingId;
      }

      id = R.id.tv_slope_toe;
      TextView tvSlopeToe = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopeToe == null) {
        break missingId;
      }

      id = R.id.tv_surveyed_height;
      TextView tvSurveyedHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyedHeight == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. The cast of rootView is not
      // checked beforehand, so a root of another type fails here with a ClassCastException even
      // though every child was found.
      return new FragmentRoadStakeoutV2Binding((NestedScrollView) rootView, btnAddRoad,
          btnArStakeout, btnCalculate, btnChainageDec, btnChainageInc, btnCollect, btnModeCenter,
          btnModeEdge, btnModeToe, btnModeTop, btnSelectRoad, chipGroupStep, chipStep1, chipStep10,
          chipStep20, chipStep5, compassView, crossSectionView, etChainage, etOffset, tilChainage,
          tilOffset, toggleMode, tvChainageDisplay, tvChainageError, tvDeltaEast, tvDeltaHeight,
          tvDeltaNorth, tvDesignAzimuth, tvDesignEast, tvDesignHeight, tvDesignNorth, tvDirection,
          tvFillCut, tvOffsetDistance, tvOffsetLabel, tvRoadName, tvSegmentType, tvSlopeToe,
          tvSurveyedHeight);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // identifies the view even though only the int was tracked.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown although nothing was dereferenced, so callers that handle
    // failures from bind or inflate must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
