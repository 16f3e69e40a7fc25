/*
 * Binds the item_stakeout_target layout: a LinearLayout root holding one ImageView and seven
 * TextViews for a target's name, code, north, east, height, status and time. Either inflate
 * overload builds the tree and passes the root to bind. bind resolves all eight children by id in
 * a fixed order and calls the private constructor only when every lookup succeeds. The fields are
 * public and final, so callers read and fill the views directly but cannot swap them after
 * binding.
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
 * ViewBinding for R.layout.item_stakeout_target
 */
public final class ItemStakeoutTargetBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivStakeoutType;

  @NonNull
  public final TextView tvStakeoutCode;

  @NonNull
  public final TextView tvStakeoutEast;

  @NonNull
  public final TextView tvStakeoutHeight;

  @NonNull
  public final TextView tvStakeoutName;

  @NonNull
  public final TextView tvStakeoutNorth;

  @NonNull
  public final TextView tvStakeoutStatus;

  @NonNull
  public final TextView tvStakeoutTime;

  private ItemStakeoutTargetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivStakeoutType, @NonNull TextView tvStakeoutCode,
      @NonNull TextView tvStakeoutEast, @NonNull TextView tvStakeoutHeight,
      @NonNull TextView tvStakeoutName, @NonNull TextView tvStakeoutNorth,
      @NonNull TextView tvStakeoutStatus, @NonNull TextView tvStakeoutTime) {
    this.rootView = rootView;
    this.ivStakeoutType = ivStakeoutType;
    this.tvStakeoutCode = tvStakeoutCode;
    this.tvStakeoutEast = tvStakeoutEast;
    this.tvStakeoutHeight = tvStakeoutHeight;
    this.tvStakeoutName = tvStakeoutName;
    this.tvStakeoutNorth = tvStakeoutNorth;
    this.tvStakeoutStatus = tvStakeoutStatus;
    this.tvStakeoutTime = tvStakeoutTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStakeoutTargetBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the root gets no container layout
    // parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStakeoutTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the call returns the item root itself. The addView below
    // covers the attach case, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_stakeout_target, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStakeoutTargetBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // The ImageView is looked up first and the TextViews follow in name order. If several are
      // absent, only the first in this order reaches the error: when the icon and the name are
      // both missing, iv_stakeout_type is reported.
      id = R.id.iv_stakeout_type;
      ImageView ivStakeoutType = ViewBindings.findChildViewById(rootView, id);
      if (ivStakeoutType == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_code;
      TextView tvStakeoutCode = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutCode == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_east;
      TextView tvStakeoutEast = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutEast == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_height;
      TextView tvStakeoutHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutHeight == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_name;
      TextView tvStakeoutName = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutName == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_north;
      TextView tvStakeoutNorth = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutNorth == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_status;
      TextView tvStakeoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutStatus == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_time;
      TextView tvStakeoutTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutTime == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, since it is cast without a check.
      return new ItemStakeoutTargetBinding((LinearLayout) rootView, ivStakeoutType,
          tvStakeoutCode, tvStakeoutEast, tvStakeoutHeight, tvStakeoutName, tvStakeoutNorth,
          tvStakeoutStatus, tvStakeoutTime);
    }
    // getResourceName gives the full "package:type/entry" form, e.g.
    // "com.fenritor.bluetooth:id/tv_stakeout_time".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
