/*
 * Binds the dialog_line_stakeout layout, whose root must be a ScrollView, to fourteen public view
 * fields: a MaterialButton, six EditText inputs, a LinearLayout, three RadioButton views with
 * their RadioGroup, a Switch and a TextView. Callers get an instance only through inflate or bind.
 * inflate inflates without attaching, optionally adds the root to the parent, and then binds. bind
 * fetches every view by id in a fixed order and throws a NullPointerException naming the first id
 * not found, so a returned binding always has all fields set.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class DialogLineStakeoutBinding implements ViewBinding {
  /**
   * Private, so callers read the root through getRoot, which returns it typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCalc;

  @NonNull
  public final EditText etDiffElev;

  @NonNull
  public final EditText etOffsetAngle;

  @NonNull
  public final EditText etOffsetDistance;

  @NonNull
  public final EditText etStakeInterval;

  @NonNull
  public final EditText etStartStation;

  @NonNull
  public final EditText etTargetStation;

  @NonNull
  public final LinearLayout llCalcResult;

  @NonNull
  public final RadioButton rbToLine;

  @NonNull
  public final RadioButton rbToNode;

  @NonNull
  public final RadioButton rbToStake;

  /**
   * The group and its three buttons are separate fields. bind looks each one up by its own id and
   * does not check that the buttons sit inside this group.
   */
  @NonNull
  public final RadioGroup rgStakeoutMode;

  @NonNull
  public final Switch switchUseMainPoint;

  @NonNull
  public final TextView tvSegmentNum;

  /**
   * Called only from bind once all fourteen views are found. The fields are final, so a binding
   * never points at another view tree.
   */
  private DialogLineStakeoutBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnCalc,
      @NonNull EditText etDiffElev, @NonNull EditText etOffsetAngle,
      @NonNull EditText etOffsetDistance, @NonNull EditText etStakeInterval,
      @NonNull EditText etStartStation, @NonNull EditText etTargetStation,
      @NonNull LinearLayout llCalcResult, @NonNull RadioButton rbToLine,
      @NonNull RadioButton rbToNode, @NonNull RadioButton rbToStake,
      @NonNull RadioGroup rgStakeoutMode, @NonNull Switch switchUseMainPoint,
      @NonNull TextView tvSegmentNum) {
    this.rootView = rootView;
    this.btnCalc = btnCalc;
    this.etDiffElev = etDiffElev;
    this.etOffsetAngle = etOffsetAngle;
    this.etOffsetDistance = etOffsetDistance;
    this.etStakeInterval = etStakeInterval;
    this.etStartStation = etStartStation;
    this.etTargetStation = etTargetStation;
    this.llCalcResult = llCalcResult;
    this.rbToLine = rbToLine;
    this.rbToNode = rbToNode;
    this.rbToStake = rbToStake;
    this.rgStakeoutMode = rgStakeoutMode;
    this.switchUseMainPoint = switchUseMainPoint;
    this.tvSegmentNum = tvSegmentNum;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLineStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLineStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false, so attaching happens only through the explicit
    // addView. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_line_stakeout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLineStakeoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id always holds the id of the lookup in progress, so the first failing lookup is what the
      // break carries out. For example, if btnCalc and etDiffElev are found but etOffsetAngle is
      // not, the remaining lookups are skipped and id is R.id.etOffsetAngle.
      id = R.id.btnCalc;
      MaterialButton btnCalc = ViewBindings.findChildViewById(rootView, id);
      if (btnCalc == null) {
        break missingId;
      }

      id = R.id.etDiffElev;
      EditText etDiffElev = ViewBindings.findChildViewById(rootView, id);
      if (etDiffElev == null) {
        break missingId;
      }

      id = R.id.etOffsetAngle;
      EditText etOffsetAngle = ViewBindings.findChildViewById(rootView, id);
      if (etOffsetAngle == null) {
        break missingId;
      }

      id = R.id.etOffsetDistance;
      EditText etOffsetDistance = ViewBindings.findChildViewById(rootView, id);
      if (etOffsetDistance == null) {
        break missingId;
      }

      id = R.id.etStakeInterval;
      EditText etStakeInterval = ViewBindings.findChildViewById(rootView, id);
      if (etStakeInterval == null) {
        break missingId;
      }

      id = R.id.etStartStation;
      EditText etStartStation = ViewBindings.findChildViewById(rootView, id);
      if (etStartStation == null) {
        break missingId;
      }

      id = R.id.etTargetStation;
      EditText etTargetStation = ViewBindings.findChildViewById(rootView, id);
      if (etTargetStation == null) {
        break missingId;
      }

      id = R.id.llCalcResult;
      LinearLayout llCalcResult = ViewBindings.findChildViewById(rootView, id);
      if (llCalcResult == null) {
        break missingId;
      }

      id = R.id.rbToLine;
      RadioButton rbToLine = ViewBindings.findChildViewById(rootView, id);
      if (rbToLine == null) {
        break missingId;
      }

      id = R.id.rbToNode;
      RadioButton rbToNode = ViewBindings.findChildViewById(rootView, id);
      if (rbToNode == null) {
        break missingId;
      }

      id = R.id.rbToStake;
      RadioButton rbToStake = ViewBindings.findChildViewById(rootView, id);
      if (rbToStake == null) {
        break missingId;
      }

      // The group is looked up after its buttons, so a missing group is reported only when all
      // three buttons were found.
      id = R.id.rgStakeoutMode;
      RadioGroup rgStakeoutMode = ViewBindings.findChildViewById(rootView, id);
      if (rgStakeoutMode == null) {
        break missingId;
      }

      id = R.id.switchUseMainPoint;
      Switch switchUseMainPoint = ViewBindings.findChildViewById(rootView, id);
      if (switchUseMainPoint == null) {
        break missingId;
      }

      id = R.id.tvSegmentNum;
      TextView tvSegmentNum = ViewBindings.findChildViewById(rootView, id);
      if (tvSegmentNum == null) {
        break missingId;
      }

      // rootView is cast only here, so a root of another type passes every lookup and then fails
      // with ClassCastException.
      return new DialogLineStakeoutBinding((ScrollView) rootView, btnCalc, etDiffElev,
          etOffsetAngle, etOffsetDistance, etStakeInterval, etStartStation, etTargetStation,
          llCalcResult, rbToLine, rbToNode, rbToStake, rgStakeoutMode, switchUseMainPoint,
          tvSegmentNum);
    }
    // getResourceName gives the full package:id/entry form, which goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
