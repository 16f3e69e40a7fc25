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
 * Holds typed references to the views of item_antenna_parameter. Every field is non-null once built,
 * because bind throws if any of them is missing.
 */
public final class ItemAntennaParameterBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final TextView tvDefaultBadge;

  @NonNull
  public final TextView tvModel;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvParams;

  private ItemAntennaParameterBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnMore, @NonNull TextView tvDefaultBadge, @NonNull TextView tvModel, @NonNull TextView tvName, @NonNull TextView tvParams) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.tvDefaultBadge = tvDefaultBadge;
    this.tvModel = tvModel;
    this.tvName = tvName;
    this.tvParams = tvParams;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAntennaParameterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAntennaParameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with true would return parent rather than the new root, so attaching is done
    // separately. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_antenna_parameter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAntennaParameterBinding bind(@NonNull View rootView) {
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

      id = R.id.tv_default_badge;
      TextView tvDefaultBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultBadge == null) {
        break missingId;
      }

      id = R.id.tv_model;
      TextView tvModel = ViewBindings.findChildViewById(rootView, id);
      if (tvModel == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_params;
      TextView tvParams = ViewBindings.findChildViewById(rootView, id);
      if (tvParams == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a MaterialCardView throws
      // ClassCastException instead of the missing-view error.
      return new ItemAntennaParameterBinding((MaterialCardView) rootView, btnMore, tvDefaultBadge, tvModel, tvName, tvParams);
    }
    // This line is reached only through a break, so id holds the first view that was not found.
    // getResourceName throws if that id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
