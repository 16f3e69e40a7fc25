/*
 * Binds the activity_recycle_point layout to four typed view fields: a RecyclerView, a toolbar and
 * two TextViews. bind looks up rv_recycle, toolbar, tv_count and tv_hint in that order and throws
 * on the first one absent, so any binding it returns has all four fields set.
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
import com.fenritor.bluetooth.R;

public final class ActivityRecyclePointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvRecycle;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvHint;

  private ActivityRecyclePointBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvRecycle, @NonNull MaterialToolbar toolbar, @NonNull TextView tvCount,
      @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.rvRecycle = rvRecycle;
    this.toolbar = toolbar;
    this.tvCount = tvCount;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing; the caller must place getRoot() itself.
   */
  @NonNull
  public static ActivityRecyclePointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecyclePointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true the addView below does it,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_recycle_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecyclePointBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_recycle;
      RecyclerView rvRecycle = ViewBindings.findChildViewById(rootView, id);
      if (rvRecycle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      // Runs only after all four lookups succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ActivityRecyclePointBinding((LinearLayout) rootView, rvRecycle, toolbar, tvCount,
          tvHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only tv_hint is absent, the three earlier lookups succeed, id still holds
    // tv_hint's ID, and the message ends with its resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
