/*
 * Gives typed, final references to the eleven views of the fragment_tilt_survey layout under a
 * LinearLayout root: two MaterialButtons, an ElectronicBubbleView, an AppCompatEditText and seven
 * TextViews. inflate produces the view tree and delegates to bind. bind fetches each view by ID in
 * declaration order and passes all of them to the private constructor. Any lookup that returns
 * null stops the bind, and the resulting NullPointerException names the first missing ID, so a
 * binding instance never holds a null view.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.ui.view.ElectronicBubbleView;

public final class FragmentTiltSurveyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCollect;

  @NonNull
  public final MaterialButton btnImuCalib;

  /**
   * The variable in bind is typed as ElectronicBubbleView, so if the view with this ID is of
   * another class, bind fails with ClassCastException rather than a missing-ID error.
   */
  @NonNull
  public final ElectronicBubbleView bubbleView;

  /**
   * The only editable widget in this binding. It exposes the widget itself, so reading and parsing
   * its text is left to the caller.
   */
  @NonNull
  public final AppCompatEditText etPoleHeight;

  @NonNull
  public final TextView tvAntennaCoord;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvPitchRoll;

  @NonNull
  public final TextView tvPrecision;

  @NonNull
  public final TextView tvSurveyedCoord;

  @NonNull
  public final TextView tvTiltAngle;

  @NonNull
  public final TextView tvTiltAzimuth;

  /**
   * Reached only from bind after every lookup has succeeded. The seven TextView parameters share a
   * type, so swapped arguments would compile and silently bind the wrong views.
   */
  private FragmentTiltSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCollect, @NonNull MaterialButton btnImuCalib,
      @NonNull ElectronicBubbleView bubbleView, @NonNull AppCompatEditText etPoleHeight,
      @NonNull TextView tvAntennaCoord, @NonNull TextView tvOffset, @NonNull TextView tvPitchRoll,
      @NonNull TextView tvPrecision, @NonNull TextView tvSurveyedCoord,
      @NonNull TextView tvTiltAngle, @NonNull TextView tvTiltAzimuth) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.btnImuCalib = btnImuCalib;
    this.bubbleView = bubbleView;
    this.etPoleHeight = etPoleHeight;
    this.tvAntennaCoord = tvAntennaCoord;
    this.tvOffset = tvOffset;
    this.tvPitchRoll = tvPitchRoll;
    this.tvPrecision = tvPrecision;
    this.tvSurveyedCoord = tvSurveyedCoord;
    this.tvTiltAngle = tvTiltAngle;
    this.tvTiltAzimuth = tvTiltAzimuth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTiltSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root's layout_ attributes are not turned
    // into layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTiltSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the returned view is the layout's own root, which bind
    // needs in order to cast it.
    View root = inflater.inflate(R.layout.fragment_tilt_survey, parent, false);
    // Requires parent to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTiltSurveyBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to report its ID.
    int id;
    // Reaching the statement after this block means a lookup failed, and id still holds that
    // view's ID. For example, if btnCollect was found but btnImuCalib was not, id is btnImuCalib.
    missingId: {
      id = R.id.btnCollect;
      MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btnImuCalib;
      MaterialButton btnImuCalib = ViewBindings.findChildViewById(rootView, id);
      if (btnImuCalib == null) {
        break missingId;
      }

      id = R.id.bubbleView;
      ElectronicBubbleView bubbleView = ViewBindings.findChildViewById(rootView, id);
      if (bubbleView == null) {
        break missingId;
      }

      id = R.id.etPoleHeight;
      AppCompatEditText etPoleHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPoleHeight == null) {
        break missingId;
      }

      id = R.id.tvAntennaCoord;
      TextView tvAntennaCoord = ViewBindings.findChildViewById(rootView, id);
      if (tvAntennaCoord == null) {
        break missingId;
      }

      id = R.id.tvOffset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      id = R.id.tvPitchRoll;
      TextView tvPitchRoll = ViewBindings.findChildViewById(rootView, id);
      if (tvPitchRoll == null) {
        break missingId;
      }

      id = R.id.tvPrecision;
      TextView tvPrecision = ViewBindings.findChildViewById(rootView, id);
      if (tvPrecision == null) {
        break missingId;
      }

      id = R.id.tvSurveyedCoord;
      TextView tvSurveyedCoord = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyedCoord == null) {
        break missingId;
      }

      id = R.id.tvTiltAngle;
      TextView tvTiltAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvTiltAngle == null) {
        break missingId;
      }

      id = R.id.tvTiltAzimuth;
      TextView tvTiltAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvTiltAzimuth == null) {
        break missingId;
      }

      // The LinearLayout cast relies on the layout's root element; a different root type fails
      // with ClassCastException.
      return new FragmentTiltSurveyBinding((LinearLayout) rootView, btnCollect, btnImuCalib,
          bubbleView, etPoleHeight, tvAntennaCoord, tvOffset, tvPitchRoll, tvPrecision,
          tvSurveyedCoord, tvTiltAngle, tvTiltAzimuth);
    }
    // Converts the numeric ID into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
