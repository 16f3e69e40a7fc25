/*
 * Inflates the satellite layout and holds typed references to a toolbar, a TabLayout and a
 * ViewPager2 under a LinearLayout root. Both inflate overloads end in bind, which can also wrap an
 * already inflated tree. bind looks up tabLayout, toolbar and viewPager in that order and throws
 * NullPointerException for the first one missing. Only then does it cast the root and construct
 * the binding, so every instance holds all three views.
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
import com.google.android.material.tabs.TabLayout;
import com.fenritor.bluetooth.R;

/**
 * ActivitySatelliteBinding — 对应 activity_satellite.xml。
 *
 * Views:
 *   toolbar    — MaterialToolbar，顶部工具栏
 *   tabLayout  — TabLayout，标签栏
 *   viewPager  — ViewPager2，分页容器
 */
public final class ActivitySatelliteBinding implements ViewBinding {

    /**
     * Private root, returned unchanged by getRoot.
     */
    @NonNull private final LinearLayout     rootView;

    @NonNull public final MaterialToolbar    toolbar;
    @NonNull public final TabLayout          tabLayout;
    @NonNull public final ViewPager2         viewPager;

    /**
     * The constructor is reachable only through bind; its arguments are tab bar, toolbar and
     * pager, which is the order bind uses.
     */
    private ActivitySatelliteBinding(@NonNull LinearLayout rootView,
                                     @NonNull TabLayout tabLayout,
                                     @NonNull MaterialToolbar toolbar,
                                     @NonNull ViewPager2 viewPager) {
        this.rootView    = rootView;
        this.tabLayout   = tabLayout;
        this.toolbar     = toolbar;
        this.viewPager   = viewPager;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ActivitySatelliteBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: no parent is given, so nothing is added and no parent layout params
        // are generated.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySatelliteBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // The inflater gets false so it returns the layout root, which bind can cast; parent is
        // used only for layout params at this step.
        View root = inflater.inflate(R.layout.activity_satellite, parent, false);
        // With attachToParent true and a null parent, addView throws NullPointerException.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivitySatelliteBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.tabLayout;
        // A null result means no view below the root carries this id, and the next line turns that
        // into an exception with the id's resource name.
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
        if (tabLayout == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.viewPager;
        ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
        if (viewPager == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The cast to LinearLayout comes after all lookups, so a missing view is reported before a
        // wrong root type could cause ClassCastException.
        return new ActivitySatelliteBinding((LinearLayout) rootView, tabLayout, toolbar, viewPager);
    }
}
