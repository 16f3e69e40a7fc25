/*
 * Inflates the road design layout and keeps typed references to its toolbar, tab bar and
 * FrameLayout container. Both inflate overloads end in bind, and bind can also be called on a view
 * tree that already exists. bind looks up each required id and throws NullPointerException naming
 * the first one it cannot find. Only after all three lookups succeed does it cast the root to
 * LinearLayout and construct the binding, so an instance always holds three non-null views.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.fenritor.bluetooth.R;

/**
 * ActivityRoadDesignBinding — 对应 activity_road_design.xml 的布局绑定。
 *
 * <p>根视图：LinearLayout，包含 MaterialToolbar、TabLayout 与 FrameLayout 容器。</p>
 *
 * Views:
 * <ul>
 *   <li>{@link #toolbar}           —— 顶部工具栏</li>
 *   <li>{@link #tabLayout}         —— 标签栏</li>
 *   <li>{@link #fragmentContainer} —— Fragment 容器</li>
 * </ul>
 */
public final class ActivityRoadDesignBinding implements ViewBinding {

    /**
     * Root of the inflated tree, kept private and exposed through getRoot, which narrows the
     * interface's View return type to LinearLayout.
     */
    @NonNull private final LinearLayout       rootView;

    @NonNull public final MaterialToolbar     toolbar;
    @NonNull public final FrameLayout         fragmentContainer;
    @NonNull public final TabLayout           tabLayout;

    /**
     * Private, so instances come only from bind after every view passed its null check; bind must
     * pass arguments in this parameter order, which differs from the field order.
     */
    private ActivityRoadDesignBinding(@NonNull LinearLayout rootView,
                                      @NonNull FrameLayout fragmentContainer,
                                      @NonNull TabLayout tabLayout,
                                      @NonNull MaterialToolbar toolbar) {
        this.rootView          = rootView;
        this.fragmentContainer = fragmentContainer;
        this.tabLayout         = tabLayout;
        this.toolbar           = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRoadDesignBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, nothing is attached and the inflater ignores the root's layout_
        // attributes, because no parent exists to build layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRoadDesignBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // The inflater always gets false, so it returns the layout's own root rather than parent;
        // bind needs that root for its LinearLayout cast, and parent still supplies layout params.
        View root = inflater.inflate(R.layout.activity_road_design, parent, false);
        if (attachToParent) {
            // Passing attachToParent as true requires a non-null parent; a null parent makes this
            // call throw NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRoadDesignBinding bind(@NonNull View rootView) {
        int id = R.id.fragment_container;
        // findChildViewById returns null when no view below the root has this id, and the check
        // below turns that into an exception that carries the resource name.
        FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tab_layout);
        if (tabLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.tab_layout));
        }

        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.toolbar));
        }

        // The cast comes after all the lookups, so a missing child is reported before a root of
        // the wrong type would raise ClassCastException.
        return new ActivityRoadDesignBinding((LinearLayout) rootView,
                fragmentContainer, tabLayout, toolbar);
    }
}
