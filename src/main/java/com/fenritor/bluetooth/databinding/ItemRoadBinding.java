/*
 * Holds typed references to the views of the item_road layout, a LinearLayout root with two
 * TextViews. Both inflate overloads build the view tree and hand its root to bind. bind looks up
 * each child by id and only then calls the private constructor, so every instance has all its
 * fields filled. Callers that already have an inflated row view can call bind directly.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

/**
 * ViewBinding for R.layout.item_road
 */
public final class ItemRoadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvRoadInfo;

  @NonNull
  public final TextView tvRoadName;

  private ItemRoadBinding(@NonNull LinearLayout rootView, @NonNull TextView tvRoadInfo,
      @NonNull TextView tvRoadName) {
    this.rootView = rootView;
    this.tvRoadInfo = tvRoadInfo;
    this.tvRoadName = tvRoadName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRoadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the new item_road root rather than
    // parent. Here parent only supplies layout parameters. When attachToParent is true the root is
    // added by hand, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_road, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRoadBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.tv_road_info;
      TextView tvRoadInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvRoadInfo == null) {
        break missingId;
      }

      id = R.id.tv_road_name;
      TextView tvRoadName = ViewBindings.findChildViewById(rootView, id);
      if (tvRoadName == null) {
        break missingId;
      }

      return new ItemRoadBinding((LinearLayout) rootView, tvRoadInfo, tvRoadName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
