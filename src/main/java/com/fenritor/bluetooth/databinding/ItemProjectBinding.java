package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenritor.bluetooth.R;

/**
 * Holds typed references to the views of item_project. Every field is non-null once built,
 * because bind throws if any of them is missing.
 */
public final class ItemProjectBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final TextView tvActiveBadge;

  @NonNull
  public final TextView tvProjectInfo;

  @NonNull
  public final TextView tvProjectName;

  @NonNull
  public final TextView tvProjectRemark;

  private ItemProjectBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnMore, @NonNull TextView tvActiveBadge, @NonNull TextView tvProjectInfo, @NonNull TextView tvProjectName, @NonNull TextView tvProjectRemark) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.tvActiveBadge = tvActiveBadge;
    this.tvProjectInfo = tvProjectInfo;
    this.tvProjectName = tvProjectName;
    this.tvProjectRemark = tvProjectRemark;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with true would return parent rather than the new root, so attaching is done
    // separately. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProjectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Views are looked up in field order, and the first failure leaves the block. Later ids are
    // never checked, so only one missing view is reported.
    missingId: {
      id = R.id.btn_more;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.tv_active_badge;
      TextView tvActiveBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveBadge == null) {
        break missingId;
      }

      id = R.id.tv_project_info;
      TextView tvProjectInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectInfo == null) {
        break missingId;
      }

      id = R.id.tv_project_name;
      TextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectName == null) {
        break missingId;
      }

      id = R.id.tv_project_remark;
      TextView tvProjectRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectRemark == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a MaterialCardView throws
      // ClassCastException instead of the missing-view error.
      return new ItemProjectBinding((MaterialCardView) rootView, btnMore, tvActiveBadge, tvProjectInfo, tvProjectName, tvProjectRemark);
    }
    // This line is reached only through a break, so id holds the first view that was not found.
    // getResourceName throws if that id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
