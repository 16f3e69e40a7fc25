/*
 * Binds the item_satellite layout, a LinearLayout holding five TextViews for label, azimuth,
 * elevation, SNR and status. bind resolves the five children one after another and constructs the
 * object only when all of them are present. Both inflate overloads create the tree and pass it on
 * to bind. getRoot returns the same LinearLayout the fields were found under.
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
 * ViewBinding for R.layout.item_satellite
 */
public final class ItemSatelliteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAzimuth;

  @NonNull
  public final TextView tvElevation;

  @NonNull
  public final TextView tvSatLabel;

  @NonNull
  public final TextView tvSnr;

  @NonNull
  public final TextView tvStatus;

  private ItemSatelliteBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAzimuth,
      @NonNull TextView tvElevation, @NonNull TextView tvSatLabel, @NonNull TextView tvSnr,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.tvAzimuth = tvAzimuth;
    this.tvElevation = tvElevation;
    this.tvSatLabel = tvSatLabel;
    this.tvSnr = tvSnr;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSatelliteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSatelliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater apply the parent's layout
    // parameters. It also makes the call return the item root rather than parent, and that root is
    // what bind and getRoot must wrap.
    View root = inflater.inflate(R.layout.item_satellite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSatelliteBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // The shared id always holds the last id tried, so after a break it names the view that was
      // absent. If tvElevation and tvSnr are both missing, the checks stop at tvElevation and that
      // is the one reported.
      id = R.id.tvAzimuth;
      TextView tvAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvAzimuth == null) {
        break missingId;
      }

      id = R.id.tvElevation;
      TextView tvElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvElevation == null) {
        break missingId;
      }

      id = R.id.tvSatLabel;
      TextView tvSatLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSatLabel == null) {
        break missingId;
      }

      id = R.id.tvSnr;
      TextView tvSnr = ViewBindings.findChildViewById(rootView, id);
      if (tvSnr == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ItemSatelliteBinding((LinearLayout) rootView, tvAzimuth, tvElevation, tvSatLabel,
          tvSnr, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
