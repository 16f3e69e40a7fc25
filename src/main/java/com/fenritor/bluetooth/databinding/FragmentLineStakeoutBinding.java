/*
 * Wraps the view tree of the fragment_line_stakeout layout and hands out typed, non-null
 * references to its two buttons, excavation card, compass view and thirteen text fields. Callers
 * get an instance either from inflate, which builds the tree and may add it to a parent, or from
 * bind when the tree already exists; both inflate overloads end in bind. bind looks up each child
 * by id in a fixed order and either returns a binding holding all seventeen children plus the
 * root, or throws on the first id it cannot find. All fields are final, so a binding stays tied to
 * the one tree it was built from.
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
import com.google.android.material.card.MaterialCardView;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.ui.view.StakeoutCompassView;

public final class FragmentLineStakeoutBinding implements ViewBinding {
  /**
   * The layout's top-level scroll container, kept private and reachable only through getRoot,
   * which the ViewBinding interface requires.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnArStakeout;

  @NonNull
  public final MaterialButton btnSelectLine;

  @NonNull
  public final MaterialCardView cardExcavation;

  /**
   * Declared with the project's own compass type, so the lookup in bind casts to
   * StakeoutCompassView and fails if the layout puts another class under compass_view.
   */
  @NonNull
  public final StakeoutCompassView compassView;

  @NonNull
  public final TextView tvChainage;

  @NonNull
  public final TextView tvDesignBottomElev;

  @NonNull
  public final TextView tvDesignElevation;

  @NonNull
  public final TextView tvDirection;

  @NonNull
  public final TextView tvDistToLine;

  @NonNull
  public final TextView tvElevationOffset;

  @NonNull
  public final TextView tvEndPoint;

  @NonNull
  public final TextView tvExcavationCurrentH;

  @NonNull
  public final TextView tvExcavationDepth;

  @NonNull
  public final TextView tvExcavationStatus;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvStartPoint;

  /**
   * Private, so instances come only from bind, which has already rejected every null lookup before
   * calling here.
   */
  private FragmentLineStakeoutBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnArStakeout, @NonNull MaterialButton btnSelectLine,
      @NonNull MaterialCardView cardExcavation, @NonNull StakeoutCompassView compassView,
      @NonNull TextView tvChainage, @NonNull TextView tvDesignBottomElev,
      @NonNull TextView tvDesignElevation, @NonNull TextView tvDirection,
      @NonNull TextView tvDistToLine, @NonNull TextView tvElevationOffset,
      @NonNull TextView tvEndPoint, @NonNull TextView tvExcavationCurrentH,
      @NonNull TextView tvExcavationDepth, @NonNull TextView tvExcavationStatus,
      @NonNull TextView tvOffset, @NonNull TextView tvProgress, @NonNull TextView tvStartPoint) {
    this.rootView = rootView;
    this.btnArStakeout = btnArStakeout;
    this.btnSelectLine = btnSelectLine;
    this.cardExcavation = cardExcavation;
    this.compassView = compassView;
    this.tvChainage = tvChainage;
    this.tvDesignBottomElev = tvDesignBottomElev;
    this.tvDesignElevation = tvDesignElevation;
    this.tvDirection = tvDirection;
    this.tvDistToLine = tvDistToLine;
    this.tvElevationOffset = tvElevationOffset;
    this.tvEndPoint = tvEndPoint;
    this.tvExcavationCurrentH = tvExcavationCurrentH;
    this.tvExcavationDepth = tvExcavationDepth;
    this.tvExcavationStatus = tvExcavationStatus;
    this.tvOffset = tvOffset;
    this.tvProgress = tvProgress;
    this.tvStartPoint = tvStartPoint;
  }

  /**
   * Returns the view that bind received, already typed as NestedScrollView, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout parameters from, and the new
   * root is left unattached for the caller to place.
   */
  @NonNull
  public static FragmentLineStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLineStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create layout parameters suited to
    // that parent without attaching; attaching separately afterwards keeps the returned root the
    // layout's own NestedScrollView rather than the parent, which bind depends on.
    View root = inflater.inflate(R.layout.fragment_line_stakeout, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLineStakeoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every lookup sets id before searching, and the checks run in the order written and stop at
    // the first miss; if both tv_chainage and tv_offset were absent, only tv_chainage would be
    // reported.
    missingId: {
      id = R.id.btn_ar_stakeout;
      // The generic lookup searches beneath rootView and casts its result to the declared type on
      // assignment, so a view of the wrong class under this id raises ClassCastException instead
      // of taking the missing-id path.
      MaterialButton btnArStakeout = ViewBindings.findChildViewById(rootView, id);
      if (btnArStakeout == null) {
        break missingId;
      }

      id = R.id.btn_select_line;
      MaterialButton btnSelectLine = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectLine == null) {
        break missingId;
      }

      id = R.id.card_excavation;
      MaterialCardView cardExcavation = ViewBindings.findChildViewById(rootView, id);
      if (cardExcavation == null) {
        break missingId;
      }

      id = R.id.compass_view;
      StakeoutCompassView compassView = ViewBindings.findChildViewById(rootView, id);
      if (compassView == null) {
        break missingId;
      }

      id = R.id.tv_chainage;
      TextView tvChainage = ViewBindings.findChildViewById(rootView, id);
      if (tvChainage == null) {
        break missingId;
      }

      id = R.id.tv_design_bottom_elev;
      TextView tvDesignBottomElev = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignBottomElev == null) {
        break missingId;
      }

      id = R.id.tv_design_elevation;
      TextView tvDesignElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignElevation == null) {
        break missingId;
      }

      id = R.id.tv_direction;
      TextView tvDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvDirection == null) {
        break missingId;
      }

      id = R.id.tv_dist_to_line;
      TextView tvDistToLine = ViewBindings.findChildViewById(rootView, id);
      if (tvDistToLine == null) {
        break missingId;
      }

      id = R.id.tv_elevation_offset;
      TextView tvElevationOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvElevationOffset == null) {
        break missingId;
      }

      id = R.id.tv_end_point;
      TextView tvEndPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPoint == null) {
        break missingId;
      }

      id = R.id.tv_excavation_current_h;
      TextView tvExcavationCurrentH = ViewBindings.findChildViewById(rootView, id);
      if (tvExcavationCurrentH == null) {
        break missingId;
      }

      id = R.id.tv_excavation_depth;
      TextView tvExcavationDepth = ViewBindings.findChildViewById(rootView, id);
      if (tvExcavationDepth == null) {
        break missingId;
      }

      id = R.id.tv_excavation_status;
      TextView tvExcavationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvExcavationStatus == null) {
        break missingId;
      }

      id = R.id.tv_offset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_start_point;
      TextView tvStartPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvStartPoint == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the cast assumes the layout's root
      // element is a NestedScrollView and fails with ClassCastException otherwise.
      return new FragmentLineStakeoutBinding((NestedScrollView) rootView, btnArStakeout,
          btnSelectLine, cardExcavation, compassView, tvChainage, tvDesignBottomElev,
          tvDesignElevation, tvDirection, tvDistToLine, tvElevationOffset, tvEndPoint,
          tvExcavationCurrentH, tvExcavationDepth, tvExcavationStatus, tvOffset, tvProgress,
          tvStartPoint);
    }
    // Gives the qualified name, e.g. "com.fenritor.bluetooth:id/tv_chainage", so the message names the
    // exact layout id that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise on bind for every path that
    // returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
