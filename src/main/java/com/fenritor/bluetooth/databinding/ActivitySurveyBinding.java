/*
 * Inflates the survey layout, whose LinearLayout root holds a toolbar, a FrameLayout container and
 * a BottomNavigationView, and exposes these as typed fields. The two inflate methods differ only
 * in the parent and attach arguments, and both end in bind. bind finds bottom_nav,
 * fragment_container and toolbar in that order and throws NullPointerException naming the first id
 * that is missing. It then casts the root and constructs the binding, so each instance holds all
 * three views.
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenritor.bluetooth.R;

/**
 * ActivitySurveyBinding — 对应 activity_survey.xml 的布局绑定。
 *
 * <p>根布局：LinearLayout，包含 MaterialToolbar、FrameLayout 容器与
 * BottomNavigationView。</p>
 *
 * Views:
 * <ul>
 *   <li>{@link #toolbar}           —— 顶部工具栏</li>
 *   <li>{@link #fragmentContainer} —— Fragment 容器</li>
 *   <li>{@link #bottomNav}         —— 底部导航栏</li>
 * </ul>
 */
public final class ActivitySurveyBinding implements ViewBinding {

    /**
     * Private root, returned by getRoot with the narrower LinearLayout type.
     */
    @NonNull private final LinearLayout         rootView;

    @NonNull public final MaterialToolbar       toolbar;
    @NonNull public final FrameLayout           fragmentContainer;
    @NonNull public final BottomNavigationView  bottomNav;

    /**
     * The parameter order is bottom bar, container, toolbar, which bind must follow; the field
     * assignments below are in a different order and do not matter.
     */
    private ActivitySurveyBinding(@NonNull LinearLayout rootView,
                                  @NonNull BottomNavigationView bottomNav,
                                  @NonNull FrameLayout fragmentContainer,
                                  @NonNull MaterialToolbar toolbar) {
        this.rootView          = rootView;
        this.fragmentContainer = fragmentContainer;
        this.bottomNav         = bottomNav;
        this.toolbar           = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySurveyBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the returned root is unattached and has no parent
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySurveyBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The inflater is never told to attach, so it returns the inflated root itself; attaching
        // happens separately below.
        View root = inflater.inflate(R.layout.activity_survey, parent, false);
        if (attachToParent) {
            // This runs only for attachToParent true, and a null parent then makes it throw
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySurveyBinding bind(@NonNull View rootView) {
        int id = R.id.bottom_nav;
        // findChildViewById yields null when no descendant of the root has this id, and the check
        // converts that into a named failure.
        BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
        if (bottomNav == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // If both bottom_nav and fragment_container are missing, only bottom_nav is reported,
        // because the earlier throw stops the method.
        id = R.id.fragment_container;
        FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast to LinearLayout raises ClassCastException for any other root type, but only
        // after all three children were found.
        return new ActivitySurveyBinding((LinearLayout) rootView,
                bottomNav, fragmentContainer, toolbar);
    }
}
