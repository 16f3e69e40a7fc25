/*
 * Binds the item_survey_point_grid layout, whose root is a MaterialCardView holding seven
 * TextViews for a point's name, type, code, north, east, height and timestamp. Both inflate
 * overloads inflate the card and delegate to bind. bind resolves each TextView by id and builds
 * the object only once all seven are found. getRoot and the stored root are typed as
 * MaterialCardView, so callers can use card methods without casting.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenritor.bluetooth.R;

/**
 * ViewBinding for R.layout.item_survey_point_grid
 */
public final class ItemSurveyPointGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvEast;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvNorth;

  @NonNull
  public final TextView tvPointName;

  @NonNull
  public final TextView tvPointType;

  @NonNull
  public final TextView tvTimestamp;

  private ItemSurveyPointGridBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvCode,
      @NonNull TextView tvEast, @NonNull TextView tvHeight, @NonNull TextView tvNorth,
      @NonNull TextView tvPointName, @NonNull TextView tvPointType, @NonNull TextView tvTimestamp) {
    this.rootView = rootView;
    this.tvCode = tvCode;
    this.tvEast = tvEast;
    this.tvHeight = tvHeight;
    this.tvNorth = tvNorth;
    this.tvPointName = tvPointName;
    this.tvPointType = tvPointType;
    this.tvTimestamp = tvTimestamp;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveyPointGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveyPointGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the return value is the card root that bind must cast. A non-null parent
    // only provides layout parameters, and the attach case is done by addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_survey_point_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveyPointGridBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // Checks run from tv_code to tv_timestamp. If tv_north and tv_timestamp are both missing, id
      // holds tv_north when the block breaks, so that is the view named in the error.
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

      // The cast fails with a ClassCastException if rootView is not a MaterialCardView, so bind
      // must receive the card root of item_survey_point_grid.
      return new ItemSurveyPointGridBinding((MaterialCardView) rootView, tvCode, tvEast, tvHeight,
          tvNorth, tvPointName, tvPointType, tvTimestamp);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
