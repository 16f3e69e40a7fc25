/*
 * Binds the activity_coord_system_params layout to typed fields: three buttons, a TabLayout, a
 * toolbar and a ViewPager2 under a LinearLayout root. The inflate overloads inflate the layout and
 * hand its root to bind. bind finds all six views in a fixed order and returns a fully set
 * binding. If a view is missing, it throws naming the first missing id.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.fenritor.bluetooth.R;

public final class ActivityCoordSystemParamsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to LinearLayout, so any other root type fails
   * with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnSaveAs;

  @NonNull
  public final MaterialButton btnSetActive;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The TabLayout and ViewPager2 are only stored; this class does not connect them to each other.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private ActivityCoordSystemParamsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSave, @NonNull MaterialButton btnSaveAs,
      @NonNull MaterialButton btnSetActive, @NonNull TabLayout tabLayout,
      @NonNull MaterialToolbar toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnSaveAs = btnSaveAs;
    this.btnSetActive = btnSetActive;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoordSystemParamsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is returned detached, without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoordSystemParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's root for bind; a non-null
    // parent still supplies its layout params.
    View root = inflater.inflate(R.layout.activity_coord_system_params, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoordSystemParamsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // These ids are camelCase, such as R.id.btnSave, so field names match ids unchanged; the
      // lookup order sets which missing id is reported.
      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSaveAs;
      MaterialButton btnSaveAs = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAs == null) {
        break missingId;
      }

      id = R.id.btnSetActive;
      MaterialButton btnSetActive = ViewBindings.findChildViewById(rootView, id);
      if (btnSetActive == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the three MaterialButton arguments must stay
      // in constructor order.
      return new ActivityCoordSystemParamsBinding((LinearLayout) rootView, btnSave, btnSaveAs,
          btnSetActive, tabLayout, toolbar, viewPager);
    }
    // If tabLayout is absent, the three buttons were found and id holds R.id.tabLayout. The
    // message then ends with a resource name of the form package:id/tabLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
