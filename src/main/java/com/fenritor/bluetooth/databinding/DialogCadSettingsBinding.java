/*
 * Turns the dialog_cad_settings layout into one object holding ten CheckBoxes, six EditTexts and a
 * Switch, plus the ScrollView root they sit in. Both inflate overloads inflate the layout and end
 * in bind, and a caller can also pass an already inflated view straight to bind. bind looks up
 * every child by id in a fixed order and builds the binding only once all seventeen are found, so
 * code holding an instance can use every field without null checks. A missing view stops binding
 * with an exception naming the first absent id.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

/**
 * Instances come only from bind through the private constructor, so each public view field refers
 * to a view found under getRoot() and none is null.
 */
public final class DialogCadSettingsBinding implements ViewBinding {
  /**
   * Root of the inflated layout. The given view must be a ScrollView to pass the cast in bind, or
   * binding fails with ClassCastException even when every child exists.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbFillClosedPolylines;

  @NonNull
  public final CheckBox cbShowLineNodes;

  @NonNull
  public final CheckBox cbShowLineType;

  @NonNull
  public final CheckBox cbShowLineWidth;

  @NonNull
  public final CheckBox cbSnapCenter;

  @NonNull
  public final CheckBox cbSnapEndpoint;

  @NonNull
  public final CheckBox cbSnapIntersection;

  @NonNull
  public final CheckBox cbSnapMidpoint;

  @NonNull
  public final CheckBox cbSnapNearest;

  @NonNull
  public final CheckBox cbSnapPerpendicular;

  @NonNull
  public final EditText etAngle;

  @NonNull
  public final EditText etDefaultOffset;

  @NonNull
  public final EditText etDefaultPileSpacing;

  @NonNull
  public final EditText etDefaultStartMileage;

  @NonNull
  public final EditText etStartStation;

  @NonNull
  public final EditText etStationInterval;

  @NonNull
  public final Switch switchStakeoutNodes;

  private DialogCadSettingsBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbFillClosedPolylines, @NonNull CheckBox cbShowLineNodes,
      @NonNull CheckBox cbShowLineType, @NonNull CheckBox cbShowLineWidth,
      @NonNull CheckBox cbSnapCenter, @NonNull CheckBox cbSnapEndpoint,
      @NonNull CheckBox cbSnapIntersection, @NonNull CheckBox cbSnapMidpoint,
      @NonNull CheckBox cbSnapNearest, @NonNull CheckBox cbSnapPerpendicular,
      @NonNull EditText etAngle, @NonNull EditText etDefaultOffset,
      @NonNull EditText etDefaultPileSpacing, @NonNull EditText etDefaultStartMileage,
      @NonNull EditText etStartStation, @NonNull EditText etStationInterval,
      @NonNull Switch switchStakeoutNodes) {
    this.rootView = rootView;
    this.cbFillClosedPolylines = cbFillClosedPolylines;
    this.cbShowLineNodes = cbShowLineNodes;
    this.cbShowLineType = cbShowLineType;
    this.cbShowLineWidth = cbShowLineWidth;
    this.cbSnapCenter = cbSnapCenter;
    this.cbSnapEndpoint = cbSnapEndpoint;
    this.cbSnapIntersection = cbSnapIntersection;
    this.cbSnapMidpoint = cbSnapMidpoint;
    this.cbSnapNearest = cbSnapNearest;
    this.cbSnapPerpendicular = cbSnapPerpendicular;
    this.etAngle = etAngle;
    this.etDefaultOffset = etDefaultOffset;
    this.etDefaultPileSpacing = etDefaultPileSpacing;
    this.etDefaultStartMileage = etDefaultStartMileage;
    this.etStartStation = etStartStation;
    this.etStationInterval = etStationInterval;
    this.switchStakeoutNodes = switchStakeoutNodes;
  }

  /**
   * Returns the same view that was passed to bind, so adding it to a dialog shows the views held
   * in the fields.
   */
  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere; the caller must add getRoot() itself.
   */
  @NonNull
  public static DialogCadSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCadSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below. The parent still lets the
    // inflater build layout parameters for the root, as LayoutInflater does when it is given a
    // root but does not attach.
    View root = inflater.inflate(R.layout.dialog_cad_settings, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCadSettingsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the constructor. Ids are tried
    // in alphabetical order, so if both cbSnapCenter and etAngle are missing, only cbSnapCenter is
    // reported.
    missingId: {
      id = R.id.cbFillClosedPolylines;
      // findChildViewById is generic, so a view with this id that is not a CheckBox fails here
      // with ClassCastException rather than with the missing-view error.
      CheckBox cbFillClosedPolylines = ViewBindings.findChildViewById(rootView, id);
      if (cbFillClosedPolylines == null) {
        break missingId;
      }

      id = R.id.cbShowLineNodes;
      CheckBox cbShowLineNodes = ViewBindings.findChildViewById(rootView, id);
      if (cbShowLineNodes == null) {
        break missingId;
      }

      id = R.id.cbShowLineType;
      CheckBox cbShowLineType = ViewBindings.findChildViewById(rootView, id);
      if (cbShowLineType == null) {
        break missingId;
      }

      id = R.id.cbShowLineWidth;
      CheckBox cbShowLineWidth = ViewBindings.findChildViewById(rootView, id);
      if (cbShowLineWidth == null) {
        break missingId;
      }

      id = R.id.cbSnapCenter;
      CheckBox cbSnapCenter = ViewBindings.findChildViewById(rootView, id);
      if (cbSnapCenter == null) {
        break missingId;
      }

      id = R.id.cbSnapEndpoint;
      CheckBox cbSnapEndpoint = ViewBindings.findChildViewById(rootView, id);
      if (cbSnapEndpoint == null) {
        break missingId;
      }

      id = R.id.cbSnapIntersection;
      CheckBox cbSnapIntersection = ViewBindings.findChildViewById(rootView, id);
      if (cbSnapIntersection == null) {
        break missingId;
      }

      id = R.id.cbSnapMidpoint;
      CheckBox cbSnapMidpoint = ViewBindings.findChildViewById(rootView, id);
      if (cbSnapMidpoint == null) {
        break missingId;
      }

      id = R.id.cbSnapNearest;
      CheckBox cbSnapNearest = ViewBindings.findChildViewById(rootView, id);
      if (cbSnapNearest == null) {
        break missingId;
      }

      id = R.id.cbSnapPerpendicular;
      CheckBox cbSnapPerpendicular = ViewBindings.findChildViewById(rootView, id);
      if (cbSnapPerpendicular == null) {
        break missingId;
      }

      id = R.id.etAngle;
      EditText etAngle = ViewBindings.findChildViewById(rootView, id);
      if (etAngle == null) {
        break missingId;
      }

      id = R.id.etDefaultOffset;
      EditText etDefaultOffset = ViewBindings.findChildViewById(rootView, id);
      if (etDefaultOffset == null) {
        break missingId;
      }

      id = R.id.etDefaultPileSpacing;
      EditText etDefaultPileSpacing = ViewBindings.findChildViewById(rootView, id);
      if (etDefaultPileSpacing == null) {
        break missingId;
      }

      id = R.id.etDefaultStartMileage;
      EditText etDefaultStartMileage = ViewBindings.findChildViewById(rootView, id);
      if (etDefaultStartMileage == null) {
        break missingId;
      }

      id = R.id.etStartStation;
      EditText etStartStation = ViewBindings.findChildViewById(rootView, id);
      if (etStartStation == null) {
        break missingId;
      }

      id = R.id.etStationInterval;
      EditText etStationInterval = ViewBindings.findChildViewById(rootView, id);
      if (etStationInterval == null) {
        break missingId;
      }

      id = R.id.switchStakeoutNodes;
      Switch switchStakeoutNodes = ViewBindings.findChildViewById(rootView, id);
      if (switchStakeoutNodes == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the cast to ScrollView is the only check
      // made on the root itself.
      return new DialogCadSettingsBinding((ScrollView) rootView, cbFillClosedPolylines,
          cbShowLineNodes, cbShowLineType, cbShowLineWidth, cbSnapCenter, cbSnapEndpoint,
          cbSnapIntersection, cbSnapMidpoint, cbSnapNearest, cbSnapPerpendicular, etAngle,
          etDefaultOffset, etDefaultPileSpacing, etDefaultStartMileage, etStartStation,
          etStationInterval, switchStakeoutNodes);
    }
    // Turns the numeric id into its resource name, for example one ending in id/etAngle, so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException to mark a required view that is absent; no partial binding is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
