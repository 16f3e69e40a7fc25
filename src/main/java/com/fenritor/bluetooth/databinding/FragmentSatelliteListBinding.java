/*
 * Binds the fragment_satellite_list layout, a LinearLayout root with one required RecyclerView, to
 * a typed field. inflate builds the layout and hands the root to bind, which returns a binding
 * only if that RecyclerView is found beneath it.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class FragmentSatelliteListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSatelliteList;

  private FragmentSatelliteListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSatelliteList) {
    this.rootView = rootView;
    this.rvSatelliteList = rvSatelliteList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSatelliteListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSatelliteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call never attaches, so the root used by bind is always the layout's own view.
    // Passing attachToParent as true requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_satellite_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSatelliteListBinding bind(@NonNull View rootView) {
    // With only one required view there is no labeled block: a failed lookup throws here directly
    // and names the id through getResourceName.
    int id = R.id.rvSatelliteList;
    RecyclerView rvSatelliteList = ViewBindings.findChildViewById(rootView, id);
    if (rvSatelliteList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The LinearLayout cast is unchecked, so a root of another type throws a ClassCastException
    // here after the RecyclerView was found.
    return new FragmentSatelliteListBinding((LinearLayout) rootView, rvSatelliteList);
  }
}
