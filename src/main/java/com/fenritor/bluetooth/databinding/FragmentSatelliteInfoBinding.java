/*
 * Binds the fragment_satellite_info layout, whose root is a LinearLayout, to typed public fields
 * for its tabs, pager, sky plot and two text views. inflate builds the layout and hands its root
 * to bind. bind checks each child id in declaration order and constructs the binding only once all
 * of them are found, so every field is non-null in any instance. Otherwise it throws a
 * NullPointerException that names the first missing id.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.ui.view.SkyPlotView;

public final class FragmentSatelliteInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout innerTabLayout;

  @NonNull
  public final ViewPager2 innerViewPager;

  @NonNull
  public final SkyPlotView skyPlotView;

  @NonNull
  public final TextView tvFixType;

  @NonNull
  public final TextView tvSatelliteCount;

  private FragmentSatelliteInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout innerTabLayout, @NonNull ViewPager2 innerViewPager,
      @NonNull SkyPlotView skyPlotView, @NonNull TextView tvFixType,
      @NonNull TextView tvSatelliteCount) {
    this.rootView = rootView;
    this.innerTabLayout = innerTabLayout;
    this.innerViewPager = innerViewPager;
    this.skyPlotView = skyPlotView;
    this.tvFixType = tvFixType;
    this.tvSatelliteCount = tvSatelliteCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSatelliteInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSatelliteInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root takes layout params from parent while
    // the addView below decides attachment. Passing attachToParent as true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_satellite_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSatelliteInfoBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    // id is updated before every lookup, so a break leaves it holding the id that was not found.
    missingId: {
      id = R.id.innerTabLayout;
      TabLayout innerTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerTabLayout == null) {
        break missingId;
      }

      id = R.id.innerViewPager;
      ViewPager2 innerViewPager = ViewBindings.findChildViewById(rootView, id);
      if (innerViewPager == null) {
        break missingId;
      }

      id = R.id.skyPlotView;
      SkyPlotView skyPlotView = ViewBindings.findChildViewById(rootView, id);
      if (skyPlotView == null) {
        break missingId;
      }

      id = R.id.tvFixType;
      TextView tvFixType = ViewBindings.findChildViewById(rootView, id);
      if (tvFixType == null) {
        break missingId;
      }

      id = R.id.tvSatelliteCount;
      TextView tvSatelliteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSatelliteCount == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all five children are found, so a root of another
      // type raises a ClassCastException rather than the missing-view error.
      return new FragmentSatelliteInfoBinding((LinearLayout) rootView, innerTabLayout,
          innerViewPager, skyPlotView, tvFixType, tvSatelliteCount);
    }
    // For example, if innerTabLayout is found but innerViewPager is absent, id still holds
    // R.id.innerViewPager here, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
