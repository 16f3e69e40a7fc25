/*
 * Binds the railway stakeout layout to typed fields under a LinearLayout root. The fields are four
 * buttons, a step ChipGroup with four chips, a direction arrow image and nine text views. The
 * inflate overloads build the view tree and pass it to bind. bind resolves all nineteen ids in a
 * fixed order and either returns one binding or throws, naming the first id it could not find. The
 * chips are looked up separately from their group, so each must carry its own id in the layout;
 * finding the group does not cover them.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenritor.bluetooth.R;

public final class FragmentRailwayStakeoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCalculate;

  @NonNull
  public final MaterialButton btnChainageDec;

  @NonNull
  public final MaterialButton btnChainageInc;

  @NonNull
  public final MaterialButton btnCollect;

  /**
   * Found by its own id. The four chip fields are searched for independently under the same root,
   * so bind succeeds as long as each id exists anywhere in that tree.
   */
  @NonNull
  public final ChipGroup chipGroupStep;

  /**
   * The fields follow their ids chip_step_1, chip_step_10, chip_step_20 and chip_step_5. They are
   * declared in string sort order, so chipStep5 comes after chipStep20 here, in the constructor
   * and in bind.
   */
  @NonNull
  public final Chip chipStep1;

  @NonNull
  public final Chip chipStep10;

  @NonNull
  public final Chip chipStep20;

  @NonNull
  public final Chip chipStep5;

  /**
   * If this id points at a view that is not an ImageView, bind fails with a ClassCastException
   * instead of reporting a missing id.
   */
  @NonNull
  public final ImageView ivDirectionArrow;

  @NonNull
  public final TextView tvChainageDisplay;

  @NonNull
  public final TextView tvChainageError;

  @NonNull
  public final TextView tvDeltaE;

  @NonNull
  public final TextView tvDeltaN;

  @NonNull
  public final TextView tvDesignAzimuth;

  @NonNull
  public final TextView tvDirection;

  @NonNull
  public final TextView tvOffsetDistance;

  @NonNull
  public final TextView tvSegmentType;

  @NonNull
  public final TextView tvSurveyedHeight;

  /**
   * Private, so only bind calls it, and only after every lookup has succeeded. The argument list
   * at bind's return must follow this parameter order. The nine TextView parameters share one
   * type, so swapping two of them would compile and silently mislabel the fields.
   */
  private FragmentRailwayStakeoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCalculate, @NonNull MaterialButton btnChainageDec,
      @NonNull MaterialButton btnChainageInc, @NonNull MaterialButton btnCollect,
      @NonNull ChipGroup chipGroupStep, @NonNull Chip chipStep1, @NonNull Chip chipStep10,
      @NonNull Chip chipStep20, @NonNull Chip chipStep5, @NonNull ImageView ivDirectionArrow,
      @NonNull TextView tvChainageDisplay, @NonNull TextView tvChainageError,
      @NonNull TextView tvDeltaE, @NonNull TextView tvDeltaN, @NonNull TextView tvDesignAzimuth,
      @NonNull TextView tvDirection, @NonNull TextView tvOffsetDistance,
      @NonNull TextView tvSegmentType, @NonNull TextView tvSurveyedHeight) {
    this.rootView = rootView;
    this.btnCalculate = btnCalculate;
    this.btnChainageDec = btnChainageDec;
    this.btnChainageInc = btnChainageInc;
    this.btnCollect = btnCollect;
    this.chipGroupStep = chipGroupStep;
    this.chipStep1 = chipStep1;
    this.chipStep10 = chipStep10;
    this.chipStep20 = chipStep20;
    this.chipStep5 = chipStep5;
    this.ivDirectionArrow = ivDirectionArrow;
    this.tvChainageDisplay = tvChainageDisplay;
    this.tvChainageError = tvChainageError;
    this.tvDeltaE = tvDeltaE;
    this.tvDeltaN = tvDeltaN;
    this.tvDesignAzimuth = tvDesignAzimuth;
    this.tvDirection = tvDirection;
    this.tvOffsetDistance = tvOffsetDistance;
    this.tvSegmentType = tvSegmentType;
    this.tvSurveyedHeight = tvSurveyedHeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRailwayStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is left detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRailwayStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root itself is returned. The optional attach happens
    // below through addView.
    View root = inflater.inflate(R.layout.fragment_railway_stakeout, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException after the layout has been inflated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRailwayStakeoutBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each search. The first null lookup breaks out with id still naming
    // that view, and later ids are never checked.
    missingId: {
      id = R.id.btnCalculate;
      MaterialButton btnCalculate = ViewBindings.findChildViewById(rootView, id);
      if (btnCalculate == null) {
        break missingId;
      }

      id = R.id.btnChainageDec;
      MaterialButton btnChainageDec = ViewBindings.findChildViewById(rootView, id);
      if (btnChainageDec == null) {
        break missingId;
      }

      id = R.id.btnChainageInc;
      MaterialButton btnChainageInc = ViewBindings.findChildViewById(rootView, id);
      if (btnChainageInc == null) {
        break missingId;
      }

      id = R.id.btnCollect;
      MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.chipGroupStep;
      ChipGroup chipGroupStep = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupStep == null) {
        break missingId;
      }

      // These chip ids use snake_case while the other ids are camelCase. Each R.id name must match
      // the layout spelling exactly, or the lookup returns null and bind throws.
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

      id = R.id.ivDirectionArrow;
      ImageView ivDirectionArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivDirectionArrow == null) {
        break missingId;
      }

      id = R.id.tvChainageDisplay;
      TextView tvChainageDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvChainageDisplay == null) {
        break missingId;
      }

      id = R.id.tvChainageError;
      TextView tvChainageError = ViewBindings.findChildViewById(rootView, id);
      if (tvChainageError == null) {
        break missingId;
      }

      id = R.id.tvDeltaE;
      TextView tvDeltaE = ViewBindings.findChildViewById(rootView, id);
      if (tvDeltaE == null) {
        break missingId;
      }

      id = R.id.tvDeltaN;
      TextView tvDeltaN = ViewBindings.findChildViewById(rootView, id);
      if (tvDeltaN == null) {
        break missingId;
      }

      id = R.id.tvDesignAzimuth;
      TextView tvDesignAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignAzimuth == null) {
        break missingId;
      }

      id = R.id.tvDirection;
      TextView tvDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvDirection == null) {
        break missingId;
      }

      id = R.id.tvOffsetDistance;
      TextView tvOffsetDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetDistance == null) {
        break missingId;
      }

      id = R.id.tvSegmentType;
      TextView tvSegmentType = ViewBindings.findChildViewById(rootView, id);
      if (tvSegmentType == null) {
        break missingId;
      }

      id = R.id.tvSurveyedHeight;
      TextView tvSurveyedHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyedHeight == null) {
        break missingId;
      }

      // The root is cast only at this point. A root that is not a LinearLayout throws a
      // ClassCastException even when all nineteen children were found.
      return new FragmentRailwayStakeoutBinding((LinearLayout) rootView, btnCalculate, btnChainageDec,
          btnChainageInc, btnCollect, chipGroupStep, chipStep1, chipStep10, chipStep20, chipStep5,
          ivDirectionArrow, tvChainageDisplay, tvChainageError, tvDeltaE, tvDeltaN, tvDesignAzimuth,
          tvDirection, tvOffsetDistance, tvSegmentType, tvSurveyedHeight);
    }
    // Resolves the failing id to a name such as package:id/tvDeltaE, which goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
