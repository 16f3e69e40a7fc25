/*
 * Binds the road list layout, a FrameLayout root holding an extended floating action button and a
 * RecyclerView, to two typed fields. The inflate overloads build the tree and pass it to bind.
 * bind resolves fab_add and then rv_list, returning the binding or throwing with the name of the
 * first id not found.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.fenritor.bluetooth.R;

public final class FragmentRoadListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton fabAdd;

  @NonNull
  public final RecyclerView rvList;

  private FragmentRoadListBinding(@NonNull FrameLayout rootView,
      @NonNull ExtendedFloatingActionButton fabAdd, @NonNull RecyclerView rvList) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.rvList = rvList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoadListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoadListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root is the FrameLayout itself. The parent supplies only layout
    // params until the optional addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_road_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoadListBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id being searched for, so a break leaves it naming the missing view. If both
    // ids were missing, only fab_add would be reported.
    missingId: {
      id = R.id.fab_add;
      ExtendedFloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException after both children
      // were found.
      return new FragmentRoadListBinding((FrameLayout) rootView, fabAdd, rvList);
    }
    // Converts the failing id into a name such as package:id/rv_list, so the exception names the
    // layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
