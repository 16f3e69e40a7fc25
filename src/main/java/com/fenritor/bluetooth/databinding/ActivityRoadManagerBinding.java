/*
 * Inflates the road manager layout and binds its toolbar, its RecyclerView and its
 * ExtendedFloatingActionButton as typed fields. Callers either inflate through the two inflate
 * methods, which both hand the new root to bind, or call bind directly on an existing tree. bind
 * checks fab_add, rv_roads and toolbar in that order, and the first absent id ends the method with
 * NullPointerException. When all three are present, the root is cast to LinearLayout and passed
 * with the three views to the private constructor.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.fenritor.bluetooth.R;

/**
 * ActivityRoadManagerBinding — 对应 activity_road_manager.xml 的布局绑定。
 *
 * <p>根视图：LinearLayout，包含 MaterialToolbar、RecyclerView 与
 * ExtendedFloatingActionButton。</p>
 *
 * Views:
 * <ul>
 *   <li>{@link #toolbar}  —— 顶部工具栏</li>
 *   <li>{@link #rvRoads}  —— 道路列表</li>
 *   <li>{@link #fabAdd}   —— 添加按钮</li>
 * </ul>
 */
public final class ActivityRoadManagerBinding implements ViewBinding {

    /**
     * Root returned by getRoot; callers usually pass it to setContentView or add it to a
     * container.
     */
    @NonNull private final LinearLayout               rootView;

    /**
     * Public final view fields are set once in the constructor and are non-null for every instance
     * that bind produces.
     */
    @NonNull public final MaterialToolbar             toolbar;
    @NonNull public final RecyclerView                rvRoads;
    @NonNull public final ExtendedFloatingActionButton fabAdd;

    /**
     * Parameter order is fab, list, toolbar, matching the order of lookups in bind, not the order
     * the fields are declared.
     */
    private ActivityRoadManagerBinding(@NonNull LinearLayout rootView,
                                       @NonNull ExtendedFloatingActionButton fabAdd,
                                       @NonNull RecyclerView rvRoads,
                                       @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.fabAdd   = fabAdd;
        this.rvRoads  = rvRoads;
        this.toolbar  = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRoadManagerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the returned root is detached and has
        // no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRoadManagerBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the layout root itself;
        // attaching is done by addView instead.
        View root = inflater.inflate(R.layout.activity_road_manager, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and parent must then be non-null or
            // addView throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRoadManagerBinding bind(@NonNull View rootView) {
        // The id variable is reassigned before each lookup, so the error message always names the
        // id that was just searched for.
        int id = R.id.fab_add;
        ExtendedFloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
        if (fabAdd == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // If both rv_roads and toolbar are absent, the exception names rv_roads, because the
        // method stops before toolbar is checked.
        id = R.id.rv_roads;
        RecyclerView rvRoads = ViewBindings.findChildViewById(rootView, id);
        if (rvRoads == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast to LinearLayout throws ClassCastException if bind was handed a tree with a
        // different root type, even though all children were found.
        return new ActivityRoadManagerBinding((LinearLayout) rootView, fabAdd, rvRoads, toolbar);
    }
}
