/*
 * Binds the photogrammetry capture screen: the camera preview surface, the coverage overlay, the
 * mode and action buttons, and the status texts. A caller inflates through one of the inflate
 * methods, which pass the new root to bind. bind looks each required id up under the root in a
 * fixed order, stops at the first one missing, and throws a NullPointerException carrying that
 * id's resource name. Only when all fifteen are found does it cast the root to FrameLayout and
 * build the binding, so every field of a returned object refers to a live view.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.photogrammetry.CoverageOverlayView;

/**
 * The private constructor can only be reached through bind, which keeps every field non-null.
 */
public final class ActivityPhotogrammetryBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as FrameLayout, matching the cast applied in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnGcp;

  @NonNull
  public final Button btnMore;

  @NonNull
  public final Button btnSettings;

  /**
   * Typed as TextView rather than Button, so the layout may place any TextView there, Button
   * included, and the lookup still succeeds; callers get only TextView methods.
   */
  @NonNull
  public final TextView btnShutter;

  /**
   * The lookup hands back the layout's CoverageOverlayView instance as is; any state it keeps
   * lives in that view, not in this binding.
   */
  @NonNull
  public final CoverageOverlayView coverageMap;

  @NonNull
  public final Button modeDist;

  @NonNull
  public final Button modeManual;

  @NonNull
  public final Button modeTimed;

  /**
   * Only the TextureView is bound; attaching a camera stream and waiting for its surface is left
   * to the caller.
   */
  @NonNull
  public final TextureView textureCamera;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvFixBadge;

  @NonNull
  public final TextView tvLastInfo;

  @NonNull
  public final TextView tvPosInfo;

  @NonNull
  public final TextView tvQuality;

  @NonNull
  public final TextView tvTaskInfo;

  /**
   * Parameters follow the same order bind finds the views in, and nothing is validated here.
   */
  private ActivityPhotogrammetryBinding(@NonNull FrameLayout rootView, @NonNull Button btnGcp,
      @NonNull Button btnMore, @NonNull Button btnSettings, @NonNull TextView btnShutter,
      @NonNull CoverageOverlayView coverageMap, @NonNull Button modeDist,
      @NonNull Button modeManual, @NonNull Button modeTimed, @NonNull TextureView textureCamera,
      @NonNull TextView tvCount, @NonNull TextView tvFixBadge, @NonNull TextView tvLastInfo,
      @NonNull TextView tvPosInfo, @NonNull TextView tvQuality, @NonNull TextView tvTaskInfo) {
    this.rootView = rootView;
    this.btnGcp = btnGcp;
    this.btnMore = btnMore;
    this.btnSettings = btnSettings;
    this.btnShutter = btnShutter;
    this.coverageMap = coverageMap;
    this.modeDist = modeDist;
    this.modeManual = modeManual;
    this.modeTimed = modeTimed;
    this.textureCamera = textureCamera;
    this.tvCount = tvCount;
    this.tvFixBadge = tvFixBadge;
    this.tvLastInfo = tvLastInfo;
    this.tvPosInfo = tvPosInfo;
    this.tvQuality = tvQuality;
    this.tvTaskInfo = tvTaskInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotogrammetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotogrammetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams; with a null parent from the one-argument inflate, the
    // root's layout_ attributes have nothing to build them from.
    View root = inflater.inflate(R.layout.activity_photogrammetry, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so a missing view still leaves the root added to the
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotogrammetryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks to the end of this block, leaving id set to the id that failed.
    missingId: {
      id = R.id.btn_gcp;
      Button btnGcp = ViewBindings.findChildViewById(rootView, id);
      if (btnGcp == null) {
        break missingId;
      }

      id = R.id.btn_more;
      Button btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_shutter;
      // The typed local casts whatever view carries btn_shutter; a view that is not a TextView
      // throws ClassCastException instead of breaking out.
      TextView btnShutter = ViewBindings.findChildViewById(rootView, id);
      if (btnShutter == null) {
        break missingId;
      }

      id = R.id.coverage_map;
      CoverageOverlayView coverageMap = ViewBindings.findChildViewById(rootView, id);
      if (coverageMap == null) {
        break missingId;
      }

      id = R.id.mode_dist;
      Button modeDist = ViewBindings.findChildViewById(rootView, id);
      if (modeDist == null) {
        break missingId;
      }

      id = R.id.mode_manual;
      Button modeManual = ViewBindings.findChildViewById(rootView, id);
      if (modeManual == null) {
        break missingId;
      }

      id = R.id.mode_timed;
      Button modeTimed = ViewBindings.findChildViewById(rootView, id);
      if (modeTimed == null) {
        break missingId;
      }

      id = R.id.texture_camera;
      TextureView textureCamera = ViewBindings.findChildViewById(rootView, id);
      if (textureCamera == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_fix_badge;
      TextView tvFixBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvFixBadge == null) {
        break missingId;
      }

      id = R.id.tv_last_info;
      TextView tvLastInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvLastInfo == null) {
        break missingId;
      }

      id = R.id.tv_pos_info;
      TextView tvPosInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPosInfo == null) {
        break missingId;
      }

      id = R.id.tv_quality;
      TextView tvQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvQuality == null) {
        break missingId;
      }

      id = R.id.tv_task_info;
      TextView tvTaskInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskInfo == null) {
        break missingId;
      }

      // The FrameLayout cast comes after all lookups, so a wrongly typed root throws
      // ClassCastException only when every child was found.
      return new ActivityPhotogrammetryBinding((FrameLayout) rootView, btnGcp, btnMore, btnSettings,
          btnShutter, coverageMap, modeDist, modeManual, modeTimed, textureCamera, tvCount,
          tvFixBadge, tvLastInfo, tvPosInfo, tvQuality, tvTaskInfo);
    }
    // Example: with tv_quality absent, lookups stop there, id equals R.id.tv_quality, and its full
    // resource name goes into the message; tv_task_info is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
