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
 * ViewBinding for R.layout.item_ppk_point
 */
public final class ItemPpkPointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPointCoord;

  @NonNull
  public final TextView tvPointName;

  @NonNull
  public final TextView tvPointTime;

  private ItemPpkPointBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPointCoord,
      @NonNull TextView tvPointName, @NonNull TextView tvPointTime) {
    this.rootView = rootView;
    this.tvPointCoord = tvPointCoord;
    this.tvPointName = tvPointName;
    this.tvPointTime = tvPointTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPpkPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPpkPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ppk_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPpkPointBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_point_coord;
      TextView tvPointCoord = ViewBindings.findChildViewById(rootView, id);
      if (tvPointCoord == null) {
        break missingId;
      }

      id = R.id.tv_point_name;
      TextView tvPointName = ViewBindings.findChildViewById(rootView, id);
      if (tvPointName == null) {
        break missingId;
      }

      id = R.id.tv_point_time;
      TextView tvPointTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPointTime == null) {
        break missingId;
      }

      return new ItemPpkPointBinding((LinearLayout) rootView, tvPointCoord, tvPointName, tvPointTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
