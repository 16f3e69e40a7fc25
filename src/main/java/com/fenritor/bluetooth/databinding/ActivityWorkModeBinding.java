/*
 * Inflates the work mode layout and binds a toolbar, a RecyclerView and a MaterialButton below a
 * LinearLayout root. Callers use either inflate overload, both of which pass the new root to bind,
 * or they call bind on an existing tree. bind checks btn_add, rv_modes and toolbar in that order
 * and throws NullPointerException for the first one absent. Only after all three are found does it
 * cast the root and call the private constructor.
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
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

/**
 * ActivityWorkModeBinding — 对应 activity_work_mode.xml 的布局绑定。
 *
 * <p>根视图：LinearLayout，包含 MaterialToolbar、RecyclerView 与 MaterialButton。</p>
 *
 * Views:
 * <ul>
 *   <li>{@link #toolbar}  —— 顶部工具栏</li>
 *   <li>{@link #rvModes}  —— 模式列表</li>
 *   <li>{@link #btnAdd}   —— 添加按钮</li>
 * </ul>
 */
public final class ActivityWorkModeBinding implements ViewBinding {

    /**
     * Root of the bound tree, private and returned by getRoot.
     */
    @NonNull private final LinearLayout     rootView;

    @NonNull public final MaterialToolbar   toolbar;
    @NonNull public final RecyclerView      rvModes;
    @NonNull public final MaterialButton    btnAdd;

    /**
     * Only bind calls this constructor; its argument order is button, list, toolbar.
     */
    private ActivityWorkModeBinding(@NonNull LinearLayout rootView,
                                    @NonNull MaterialButton btnAdd,
                                    @NonNull RecyclerView rvModes,
                                    @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.btnAdd   = btnAdd;
        this.rvModes  = rvModes;
        this.toolbar  = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWorkModeBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent, so the root is neither attached nor given layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWorkModeBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Passing false means the inflater returns the layout's root view, which is what bind
        // expects to cast.
        View root = inflater.inflate(R.layout.activity_work_mode, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; otherwise addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWorkModeBinding bind(@NonNull View rootView) {
        // Each lookup reassigns id before the search, so the exception text names exactly the id
        // that came back null.
        int id = R.id.btn_add;
        MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
        if (btnAdd == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // rv_modes is only located; the binding sets no adapter or layout manager.
        id = R.id.rv_modes;
        RecyclerView rvModes = ViewBindings.findChildViewById(rootView, id);
        if (rvModes == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The root is cast only after every child lookup succeeds, so a missing view is reported
        // before a wrong root type.
        return new ActivityWorkModeBinding((LinearLayout) rootView, btnAdd, rvModes, toolbar);
    }
}
