/*
 * Inflates the fragment_hydro_section_survey layout and gathers nine of its views, two
 * MaterialButtons, a RecyclerView and six TextViews, under a LinearLayout root. inflate creates
 * the tree and passes it to bind. bind finds each view by id in order and returns a binding only
 * when all nine are present; otherwise it throws with the name of the first missing id.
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

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

/**
 * Every public field is final, set by the private constructor, and non-null because bind
 * constructs the binding only after all lookups succeed.
 */
public final class FragmentHydroSectionSurveyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final MaterialButton btnCollect;

  /**
   * Only the RecyclerView widget itself is bound here; this class sets no adapter or layout
   * manager on it.
   */
  @NonNull
  public final RecyclerView rvPoints;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvDeviation;

  @NonNull
  public final TextView tvElevation;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvSectionInfo;

  @NonNull
  public final TextView tvSectionName;

  private FragmentHydroSectionSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClear, @NonNull MaterialButton btnCollect,
      @NonNull RecyclerView rvPoints, @NonNull TextView tvArea, @NonNull TextView tvDeviation,
      @NonNull TextView tvElevation, @NonNull TextView tvOffset, @NonNull TextView tvSectionInfo,
      @NonNull TextView tvSectionName) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnCollect = btnCollect;
    this.rvPoints = rvPoints;
    this.tvArea = tvArea;
    this.tvDeviation = tvDeviation;
    this.tvElevation = tvElevation;
    this.tvOffset = tvOffset;
    this.tvSectionInfo = tvSectionInfo;
    this.tvSectionName = tvSectionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHydroSectionSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHydroSectionSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater apply layout params suited to that
    // parent while attaching is left to addView below, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_hydro_section_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's LinearLayout root; lookups search its descendants, and the
   * closing cast throws ClassCastException for any other root type.
   */
  @NonNull
  public static FragmentHydroSectionSurveyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Order matters only for the error: if btnClear and btnCollect are found but rvPoints is not,
    // the six TextView lookups are skipped and the exception names rvPoints.
    missingId: {
      id = R.id.btnClear;
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnCollect;
      MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.rvPoints;
      RecyclerView rvPoints = ViewBindings.findChildViewById(rootView, id);
      if (rvPoints == null) {
        break missingId;
      }

      id = R.id.tvArea;
      TextView tvArea = ViewBindings.findChildViewById(rootView, id);
      if (tvArea == null) {
        break missingId;
      }

      id = R.id.tvDeviation;
      TextView tvDeviation = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviation == null) {
        break missingId;
      }

      id = R.id.tvElevation;
      TextView tvElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvElevation == null) {
        break missingId;
      }

      id = R.id.tvOffset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      id = R.id.tvSectionInfo;
      TextView tvSectionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionInfo == null) {
        break missingId;
      }

      id = R.id.tvSectionName;
      TextView tvSectionName = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionName == null) {
        break missingId;
      }

      // All nine references are non-null when this line runs.
      return new FragmentHydroSectionSurveyBinding((LinearLayout) rootView, btnClear, btnCollect,
          rvPoints, tvArea, tvDeviation, tvElevation, tvOffset, tvSectionInfo, tvSectionName);
    }
    // getResourceName expands the saved int id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
