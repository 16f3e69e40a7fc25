/*
 * Gives typed access to twenty-eight child views of the road stakeout layout, plus its scroll-view
 * root, so calling code avoids repeated id lookups. Both inflate overloads build the view tree
 * from R.layout.fragment_road_stakeout and pass it to bind. bind looks up each required child by
 * id in a fixed order and either builds the binding through the private constructor or throws,
 * naming the first id it could not find. The layout's root must be a NestedScrollView, because
 * bind casts to it only after every child lookup has succeeded.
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
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.ui.view.StakeoutCompassView;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot without knowing this
 * concrete type.
 */
public final class FragmentRoadStakeoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed to
   * NestedScrollView so callers need no cast.
   */
  @NonNull
  private final NestedScrollView rootView;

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
  public final MaterialButton btnSelectRoad;

  /**
   * The group and its four chips are each looked up on their own from the root, so bind does not
   * rely on the chips sitting inside this group.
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
   * Uses the app's own compass view type, so the layout element with this id must be that class or
   * a subclass.
   */
  @NonNull
  public final StakeoutCompassView compassView;

  /**
   * The edit text and its surrounding TextInputLayout are held as separate fields because bind
   * finds each by its own id.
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
  public final TextView tvChainageDisplay;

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
  public final TextView tvOffsetDistance;

  @NonNull
  public final TextView tvRoadName;

  @NonNull
  public final TextView tvSegmentType;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has returned a non-null view.
   */
  private FragmentRoadStakeoutBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddRoad, @NonNull MaterialButton btnArStakeout,
      @NonNull MaterialButton btnCalculate, @NonNull MaterialButton btnChainageDec,
      @NonNull MaterialButton btnChainageInc, @NonNull MaterialButton btnSelectRoad,
      @NonNull ChipGroup chipGroupStep, @NonNull Chip chipStep1, @NonNull Chip chipStep10,
      @NonNull Chip chipStep20, @NonNull Chip chipStep5, @NonNull StakeoutCompassView compassView,
      @NonNull AppCompatEditText etChainage, @NonNull AppCompatEditText etOffset,
      @NonNull TextInputLayout tilChainage, @NonNull TextInputLayout tilOffset,
      @NonNull TextView tvChainageDisplay, @NonNull TextView tvDeltaEast,
      @NonNull TextView tvDeltaHeight, @NonNull TextView tvDeltaNorth,
      @NonNull TextView tvDesignAzimuth, @NonNull TextView tvDesignEast,
      @NonNull TextView tvDesignHeight, @NonNull TextView tvDesignNorth,
      @NonNull TextView tvDirection, @NonNull TextView tvOffsetDistance, @NonNull TextView tvRoadName,
      @NonNull TextView tvSegmentType) {
    this.rootView = rootView;
    this.btnAddRoad = btnAddRoad;
    this.btnArStakeout = btnArStakeout;
    this.btnCalculate = btnCalculate;
    this.btnChainageDec = btnChainageDec;
    this.btnChainageInc = btnChainageInc;
    this.btnSelectRoad = btnSelectRoad;
    this.chipGroupStep = chipGroupStep;
    this.chipStep1 = chipStep1;
    this.chipStep10 = chipStep10;
    this.chipStep20 = chipStep20;
    this.chipStep5 = chipStep5;
    this.compassView = compassView;
    this.etChainage = etChainage;
    this.etOffset = etOffset;
    this.tilChainage = tilChainage;
    this.tilOffset = tilOffset;
    this.tvChainageDisplay = tvChainageDisplay;
    this.tvDeltaEast = tvDeltaEast;
    this.tvDeltaHeight = tvDeltaHeight;
    this.tvDeltaNorth = tvDeltaNorth;
    this.tvDesignAzimuth = tvDesignAzimuth;
    this.tvDesignEast = tvDesignEast;
    this.tvDesignHeight = tvDesignHeight;
    this.tvDesignNorth = tvDesignNorth;
    this.tvDirection = tvDirection;
    this.tvOffsetDistance = tvOffsetDistance;
    this.tvRoadName = tvRoadName;
    this.tvSegmentType = tvSegmentType;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the same view that bind received, already cast, so it is the object a fragment would
    // hand back as its content view.
    return rootView;
  }

  @NonNull
  public static FragmentRoadStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout params are not resolved against any container,
    // and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoadStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout root rather than the
    // parent, which bind needs; attaching is then done by hand. If attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_road_stakeout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the view is added, so if a required view is missing the exception comes
    // after the root has already joined the parent.
    return bind(root);
  }

  /**
   * Searches only beneath the given view, so it also works on a tree inflated elsewhere, such as a
   * fragment's existing view, as long as it came from this layout.
   */
  @NonNull
  public static FragmentRoadStakeoutBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it, while a
    // full success returns from inside and never reaches that code.
    missingId: {
      // id is reassigned before each lookup rather than after, so when a break happens it still
      // holds the id that just failed.
      id = R.id.btn_add_road;
      // The generic lookup result is cast at this assignment, so a view with the right id but the
      // wrong class raises ClassCastException here instead of the missing-view error.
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
      // If the layout declares compass_view with another view class, this assignment throws
      // ClassCastException even though a view was found.
      StakeoutCompassView compassView = ViewBindings.findChildViewById(rootView, id);
      if (compassView == null) {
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

      id = R.id.tv_chainage_display;
      TextView tvChainageDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvChainageDisplay == null) {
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

      id = R.id.tv_offset_distance;
      TextView tvOffsetDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetDistance == null) {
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

      // The root cast comes last, so a layout whose top element is not a NestedScrollView fails
      // with ClassCastException only after every child lookup has passed.
      return new FragmentRoadStakeoutBinding((NestedScrollView) rootView, btnAddRoad, btnArStakeout,
          btnCalculate, btnChainageDec, btnChainageInc, btnSelectRoad, chipGroupStep, chipStep1,
          chipStep10, chipStep20, chipStep5, compassView, etChainage, etOffset, tilChainage,
          tilOffset, tvChainageDisplay, tvDeltaEast, tvDeltaHeight, tvDeltaNorth, tvDesignAzimuth,
          tvDesignEast, tvDesignHeight, tvDesignNorth, tvDirection, tvOffsetDistance, tvRoadName,
          tvSegmentType);
    }
    // getResourceName turns the numeric id into its package:type/entry name; for example, if
    // tv_direction were absent, the message would end with that entry name. An id unknown to these
    // resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that does not match this binding; the exception type is
    // NullPointerException even though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
