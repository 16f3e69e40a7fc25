/*
 * Binds the activity_project_manager layout to five typed view fields: a button, a RecyclerView, a
 * toolbar and two TextViews. The inflate overloads build the tree and hand it to bind. bind finds
 * each ID in turn and then either builds the binding or throws, naming the first missing ID.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class ActivityProjectManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNewProject;

  @NonNull
  public final RecyclerView rvProjects;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvActiveProjectInfo;

  @NonNull
  public final TextView tvActiveProjectName;

  private ActivityProjectManagerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnNewProject, @NonNull RecyclerView rvProjects,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvActiveProjectInfo,
      @NonNull TextView tvActiveProjectName) {
    this.rootView = rootView;
    this.btnNewProject = btnNewProject;
    this.rvProjects = rvProjects;
    this.toolbar = toolbar;
    this.tvActiveProjectInfo = tvActiveProjectInfo;
    this.tvActiveProjectName = tvActiveProjectName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root stays detached and the caller must attach getRoot() itself.
   */
  @NonNull
  public static ActivityProjectManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false, so the result is always the layout
    // root; attaching happens in the addView below, which fails on a null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_project_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectManagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order btn_new_project, rv_projects, toolbar, tv_active_project_info,
      // tv_active_project_name; if several views are absent, the earliest in this order is the one
      // reported.
      id = R.id.btn_new_project;
      MaterialButton btnNewProject = ViewBindings.findChildViewById(rootView, id);
      if (btnNewProject == null) {
        break missingId;
      }

      id = R.id.rv_projects;
      RecyclerView rvProjects = ViewBindings.findChildViewById(rootView, id);
      if (rvProjects == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_active_project_info;
      TextView tvActiveProjectInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveProjectInfo == null) {
        break missingId;
      }

      id = R.id.tv_active_project_name;
      TextView tvActiveProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveProjectName == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; rootView must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ActivityProjectManagerBinding((LinearLayout) rootView, btnNewProject, rvProjects,
          toolbar, tvActiveProjectInfo, tvActiveProjectName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If rv_projects is the first view missing, getResourceName gives a full name ending in
    // id/rv_projects, and that name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
