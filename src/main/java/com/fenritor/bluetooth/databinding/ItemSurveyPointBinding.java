/*
 * Binds the item_survey_point layout: a LinearLayout root with an ImageView for the point type and
 * nine TextViews for name, type, code, north, east, height, accuracy, PDOP and timestamp. Both
 * inflate overloads inflate the layout and hand the root to bind. bind fetches all ten children by
 * id in a fixed order, and the private constructor runs only when none is missing. The resulting
 * object keeps these views in public final fields for callers to fill, and getRoot gives back the
 * row itself.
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

import com.fenritor.bluetooth.R;

/**
 * ViewBinding for R.layout.item_survey_point
 */
public final class ItemSurveyPointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPointType;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvEast;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvNorth;

  @NonNull
  public final TextView tvPdop;

  @NonNull
  public final TextView tvPointName;

  @NonNull
  public final TextView tvPointType;

  @NonNull
  public final TextView tvTimestamp;

  private ItemSurveyPointBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPointType,
      @NonNull TextView tvAccuracy, @NonNull TextView tvCode, @NonNull TextView tvEast,
      @NonNull TextView tvHeight, @NonNull TextView tvNorth, @NonNull TextView tvPdop,
      @NonNull TextView tvPointName, @NonNull TextView tvPointType, @NonNull TextView tvTimestamp) {
    this.rootView = rootView;
    this.ivPointType = ivPointType;
    this.tvAccuracy = tvAccuracy;
    this.tvCode = tvCode;
    this.tvEast = tvEast;
    this.tvHeight = tvHeight;
    this.tvNorth = tvNorth;
    this.tvPdop = tvPdop;
    this.tvPointName = tvPointName;
    this.tvPointType = tvPointType;
    this.tvTimestamp = tvTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveyPointBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the row gets no layout parameters from a container and is not attached
    // anywhere. The three-argument form applies a known parent's parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveyPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the item root, not parent, and bind needs that
    // root to search and cast. When attachToParent is true the root is added explicitly, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.item_survey_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveyPointBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // The ImageView is checked first, then the TextViews. The first missing one in this order
      // ends the block, so the views after it are never looked up.
      id = R.id.iv_point_type;
      ImageView ivPointType = ViewBindings.findChildViewById(rootView, id);
      if (ivPointType == null) {
        break missingId;
      }

      id = R.id.tv_accuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_east;
      TextView tvEast = ViewBindings.findChildViewById(rootView, id);
      if (tvEast == null) {
        break missingId;
      }

      id = R.id.tv_height;
      TextView tvHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvHeight == null) {
        break missingId;
      }

      id = R.id.tv_north;
      TextView tvNorth = ViewBindings.findChildViewById(rootView, id);
      if (tvNorth == null) {
        break missingId;
      }

      id = R.id.tv_pdop;
      TextView tvPdop = ViewBindings.findChildViewById(rootView, id);
      if (tvPdop == null) {
        break missingId;
      }

      id = R.id.tv_point_name;
      TextView tvPointName = ViewBindings.findChildViewById(rootView, id);
      if (tvPointName == null) {
        break missingId;
      }

      id = R.id.tv_point_type;
      TextView tvPointType = ViewBindings.findChildViewById(rootView, id);
      if (tvPointType == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      // The cast requires the root of item_survey_point to be a LinearLayout; any other root type
      // throws a ClassCastException here.
      return new ItemSurveyPointBinding((LinearLayout) rootView, ivPointType, tvAccuracy, tvCode,
          tvEast, tvHeight, tvNorth, tvPdop, tvPointName, tvPointType, tvTimestamp);
    }
    // E.g. "com.fenritor.bluetooth:id/tv_pdop" when only tv_pdop is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
