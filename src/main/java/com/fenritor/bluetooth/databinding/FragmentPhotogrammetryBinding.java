/*
 * Binds the fragment_photogrammetry layout, holding its NestedScrollView root and two buttons.
 * inflate builds the tree and may add it to a parent, then passes it to bind; bind finds both
 * buttons by id, in order, and throws naming the first one missing.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class FragmentPhotogrammetryBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnOpenFiles;

  @NonNull
  public final Button btnStartCapture;

  /**
   * Reached only through bind, after both buttons were found.
   */
  private FragmentPhotogrammetryBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnOpenFiles, @NonNull Button btnStartCapture) {
    this.rootView = rootView;
    this.btnOpenFiles = btnOpenFiles;
    this.btnStartCapture = btnStartCapture;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotogrammetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotogrammetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root for bind; parent is used
    // only for layout parameters.
    View root = inflater.inflate(R.layout.fragment_photogrammetry, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotogrammetryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // btn_open_files is checked first, so if both buttons are missing the error names it.
    missingId: {
      id = R.id.btn_open_files;
      Button btnOpenFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenFiles == null) {
        break missingId;
      }

      id = R.id.btn_start_capture;
      Button btnStartCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnStartCapture == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a NestedScrollView.
      return new FragmentPhotogrammetryBinding((NestedScrollView) rootView, btnOpenFiles,
          btnStartCapture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the qualified id name, e.g. "com.fenritor.bluetooth:id/btn_start_capture".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
