/*
 * Wraps the map screen's inflated layout in an object with one typed, non-null field per required
 * view, so callers reach the map, buttons, cards and text views without looking them up again.
 * Either inflate overload builds the layout and passes its root to bind. bind searches the tree
 * for each required id in a fixed order and only then calls the private constructor. The first id
 * not found turns into a NullPointerException naming it, so a returned binding never holds a null
 * field.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenritor.bluetooth.R;

import org.osmdroid.views.MapView;

/**
 * Instances come only from bind through the private constructor, so every field is assigned once
 * and none is null.
 */
public final class ActivityMapBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type is narrowed to CoordinatorLayout
   * so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnStakeoutClose;

  @NonNull
  public final FloatingActionButton fabCenter;

  @NonNull
  public final FloatingActionButton fabMapSource;

  @NonNull
  public final FloatingActionButton fabPointList;

  @NonNull
  public final FloatingActionButton fabZoomIn;

  @NonNull
  public final FloatingActionButton fabZoomOut;

  @NonNull
  public final MaterialCardView infoOverlay;

  /**
   * The osmdroid map widget is found like any other view; nothing here sets its tiles, zoom or
   * overlays.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final MaterialCardView stakeoutPanel;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvCoordinates;

  @NonNull
  public final TextView tvFixType;

  @NonNull
  public final TextView tvStakeoutDirection;

  @NonNull
  public final TextView tvStakeoutOffset;

  @NonNull
  public final TextView tvStakeoutTarget;

  @NonNull
  public final TextView tvStakeoutTitle;

  private ActivityMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnStakeoutClose, @NonNull FloatingActionButton fabCenter,
      @NonNull FloatingActionButton fabMapSource, @NonNull FloatingActionButton fabPointList,
      @NonNull FloatingActionButton fabZoomIn, @NonNull FloatingActionButton fabZoomOut,
      @NonNull MaterialCardView infoOverlay, @NonNull MapView mapView,
      @NonNull MaterialCardView stakeoutPanel, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAccuracy, @NonNull TextView tvCoordinates, @NonNull TextView tvFixType,
      @NonNull TextView tvStakeoutDirection, @NonNull TextView tvStakeoutOffset,
      @NonNull TextView tvStakeoutTarget, @NonNull TextView tvStakeoutTitle) {
    this.rootView = rootView;
    this.btnStakeoutClose = btnStakeoutClose;
    this.fabCenter = fabCenter;
    this.fabMapSource = fabMapSource;
    this.fabPointList = fabPointList;
    this.fabZoomIn = fabZoomIn;
    this.fabZoomOut = fabZoomOut;
    this.infoOverlay = infoOverlay;
    this.mapView = mapView;
    this.stakeoutPanel = stakeoutPanel;
    this.toolbar = toolbar;
    this.tvAccuracy = tvAccuracy;
    this.tvCoordinates = tvCoordinates;
    this.tvFixType = tvFixType;
    this.tvStakeoutDirection = tvStakeoutDirection;
    this.tvStakeoutOffset = tvStakeoutOffset;
    this.tvStakeoutTarget = tvStakeoutTarget;
    this.tvStakeoutTitle = tvStakeoutTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root stays detached, and its layout_ attributes have no parent to build
   * LayoutParams from, so use the three-argument form when the parent is known.
   */
  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets false for attaching, so the parent only shapes the root's
   * LayoutParams; attaching, when asked for, is done afterwards by addView.
   */
  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_map, parent, false);
    // Passing true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the root may already sit in the parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   * Each lookup assigns the result of ViewBindings.findChildViewById to a typed local, which casts
   * it, so a view of the wrong class fails with ClassCastException rather than coming back null.
   */
  @NonNull
  public static ActivityMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the constructor and reaching
    // the error code with id still holding the id that failed.
    missingId: {
      id = R.id.btnStakeoutClose;
      MaterialButton btnStakeoutClose = ViewBindings.findChildViewById(rootView, id);
      if (btnStakeoutClose == null) {
        break missingId;
      }

      id = R.id.fabCenter;
      FloatingActionButton fabCenter = ViewBindings.findChildViewById(rootView, id);
      if (fabCenter == null) {
        break missingId;
      }

      id = R.id.fabMapSource;
      FloatingActionButton fabMapSource = ViewBindings.findChildViewById(rootView, id);
      if (fabMapSource == null) {
        break missingId;
      }

      id = R.id.fabPointList;
      FloatingActionButton fabPointList = ViewBindings.findChildViewById(rootView, id);
      if (fabPointList == null) {
        break missingId;
      }

      id = R.id.fabZoomIn;
      FloatingActionButton fabZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (fabZoomIn == null) {
        break missingId;
      }

      id = R.id.fabZoomOut;
      FloatingActionButton fabZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (fabZoomOut == null) {
        break missingId;
      }

      id = R.id.infoOverlay;
      MaterialCardView infoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (infoOverlay == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.stakeoutPanel;
      MaterialCardView stakeoutPanel = ViewBindings.findChildViewById(rootView, id);
      if (stakeoutPanel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAccuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tvCoordinates;
      TextView tvCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (tvCoordinates == null) {
        break missingId;
      }

      id = R.id.tvFixType;
      TextView tvFixType = ViewBindings.findChildViewById(rootView, id);
      if (tvFixType == null) {
        break missingId;
      }

      id = R.id.tvStakeoutDirection;
      TextView tvStakeoutDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutDirection == null) {
        break missingId;
      }

      id = R.id.tvStakeoutOffset;
      TextView tvStakeoutOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutOffset == null) {
        break missingId;
      }

      id = R.id.tvStakeoutTarget;
      TextView tvStakeoutTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutTarget == null) {
        break missingId;
      }

      id = R.id.tvStakeoutTitle;
      TextView tvStakeoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutTitle == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed; a root of another class throws
      // ClassCastException here.
      return new ActivityMapBinding((CoordinatorLayout) rootView, btnStakeoutClose, fabCenter,
          fabMapSource, fabPointList, fabZoomIn, fabZoomOut, infoOverlay, mapView, stakeoutPanel,
          toolbar, tvAccuracy, tvCoordinates, tvFixType, tvStakeoutDirection, tvStakeoutOffset,
          tvStakeoutTarget, tvStakeoutTitle);
    }
    // Example: if fabZoomIn is absent, id still equals R.id.fabZoomIn, so the message gives its
    // full "package:id/fabZoomIn" name; later ids are never checked, so only the first missing
    // view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
