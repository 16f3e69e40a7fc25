/*
 * Inflates the fragment_electric_tower_stakeout layout and gathers twelve of its views, three
 * MaterialButtons, one ImageView and eight TextViews, under a LinearLayout root. inflate builds
 * the tree and passes it to bind. bind looks each view up by id in order and either returns a
 * binding with every field set or throws naming the first id not found.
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
import com.fenritor.bluetooth.R;

/**
 * Instances exist only through bind, so each public field is non-null and fixed for the binding's
 * lifetime.
 */
public final class FragmentElectricTowerStakeoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCollect;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnPrev;

  @NonNull
  public final ImageView ivDirectionArrow;

  @NonNull
  public final TextView tvAzimuth;

  @NonNull
  public final TextView tvDeltaE;

  @NonNull
  public final TextView tvDeltaN;

  @NonNull
  public final TextView tvDirection;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvStakedStatus;

  @NonNull
  public final TextView tvTargetTowerCoord;

  @NonNull
  public final TextView tvTargetTowerName;

  /**
   * Private; bind is its sole caller and runs it only after all twelve lookups succeed.
   */
  private FragmentElectricTowerStakeoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCollect, @NonNull MaterialButton btnNext,
      @NonNull MaterialButton btnPrev, @NonNull ImageView ivDirectionArrow,
      @NonNull TextView tvAzimuth, @NonNull TextView tvDeltaE, @NonNull TextView tvDeltaN,
      @NonNull TextView tvDirection, @NonNull TextView tvDistance,
      @NonNull TextView tvStakedStatus, @NonNull TextView tvTargetTowerCoord,
      @NonNull TextView tvTargetTowerName) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.ivDirectionArrow = ivDirectionArrow;
    this.tvAzimuth = tvAzimuth;
    this.tvDeltaE = tvDeltaE;
    this.tvDeltaN = tvDeltaN;
    this.tvDirection = tvDirection;
    this.tvDistance = tvDistance;
    this.tvStakedStatus = tvStakedStatus;
    this.tvTargetTowerCoord = tvTargetTowerCoord;
    this.tvTargetTowerName = tvTargetTowerName;
  }

  /**
   * Returns the root typed as LinearLayout; it is the same object that was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentElectricTowerStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentElectricTowerStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root only; attaching is left to the addView below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_electric_tower_stakeout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The ids here are camelCase resource names and must match the layout exactly as written; the
   * given view must be a LinearLayout, or the cast on return throws ClassCastException.
   */
  @NonNull
  public static FragmentElectricTowerStakeoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in the order the fields are declared; with the three buttons found but
    // ivDirectionArrow absent, the eight TextView lookups are skipped and the message names
    // ivDirectionArrow.
    missingId: {
      id = R.id.btnCollect;
      // Searches the descendants of rootView rather than the root itself, so a view nested in
      // inner layouts is still found.
      MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btnNext;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      MaterialButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.ivDirectionArrow;
      ImageView ivDirectionArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivDirectionArrow == null) {
        break missingId;
      }

      id = R.id.tvAzimuth;
      TextView tvAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvAzimuth == null) {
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

      id = R.id.tvDirection;
      TextView tvDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvDirection == null) {
        break missingId;
      }

      id = R.id.tvDistance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tvStakedStatus;
      TextView tvStakedStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStakedStatus == null) {
        break missingId;
      }

      id = R.id.tvTargetTowerCoord;
      TextView tvTargetTowerCoord = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetTowerCoord == null) {
        break missingId;
      }

      id = R.id.tvTargetTowerName;
      TextView tvTargetTowerName = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetTowerName == null) {
        break missingId;
      }

      // Reached only with all twelve references non-null.
      return new FragmentElectricTowerStakeoutBinding((LinearLayout) rootView, btnCollect, btnNext,
          btnPrev, ivDirectionArrow, tvAzimuth, tvDeltaE, tvDeltaN, tvDirection, tvDistance,
          tvStakedStatus, tvTargetTowerCoord, tvTargetTowerName);
    }
    // Converts the failing int id into its full resource name for the exception text; this is the
    // only use of id after the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
