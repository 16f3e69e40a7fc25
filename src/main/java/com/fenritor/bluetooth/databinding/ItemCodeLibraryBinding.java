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
 * Holds typed references to the views of item_code_library. Every field is non-null once built,
 * because bind throws if any of them is missing.
 */
public final class ItemCodeLibraryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvDefaultBadge;

  @NonNull
  public final TextView tvName;

  private ItemCodeLibraryBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnMore,
      @NonNull TextView tvCategory, @NonNull TextView tvCode, @NonNull TextView tvDefaultBadge,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.tvCategory = tvCategory;
    this.tvCode = tvCode;
    this.tvDefaultBadge = tvDefaultBadge;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCodeLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCodeLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with true would return parent rather than the new root, so attaching is done
    // separately. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_code_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCodeLibraryBinding bind(@NonNull View rootView) {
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

      id = R.id.tv_category;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_default_badge;
      TextView tvDefaultBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultBadge == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a MaterialCardView throws
      // ClassCastException instead of the missing-view error.
      return new ItemCodeLibraryBinding((MaterialCardView) rootView, btnMore, tvCategory, tvCode,
          tvDefaultBadge, tvName);
    }
    // This line is reached only through a break, so id holds the first view that was not found.
    // getResourceName throws if that id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
