/*
 * Binds the item_road_element layout, a LinearLayout root with a title TextView and a subtitle
 * TextView. Either inflate overload ends in bind, which finds both children by id before building
 * the instance, so no field is ever null.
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
 * ViewBinding for R.layout.item_road_element
 */
public final class ItemRoadElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ItemRoadElementBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRoadElementBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent to consult, the inflater cannot resolve the root's layout attributes against
    // a container, and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRoadElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_road_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRoadElementBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run subtitle first, then title, so when both are missing the error names
      // tv_subtitle.
      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes rootView is the layout's LinearLayout root; any other view type fails
      // here with a ClassCastException.
      return new ItemRoadElementBinding((LinearLayout) rootView, tvSubtitle, tvTitle);
    }
    // getResourceName yields "package:type/entry", e.g. "com.fenritor.bluetooth:id/tv_title", for the
    // first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
