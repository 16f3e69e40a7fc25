/*
 * Binds the dialog_point_line_dist layout: six AppCompatEditText inputs and four TextView outputs
 * under a ScrollView root. inflate creates the tree and passes its root to bind. bind finds each
 * child by ID in a fixed order and hands them all to the private constructor. A missing ID aborts
 * construction with an exception that names it.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogPointLineDistBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Non-null on any instance, because bind only constructs one after every lookup has succeeded.
   */
  @NonNull
  public final AppCompatEditText etLineE1;

  @NonNull
  public final AppCompatEditText etLineE2;

  @NonNull
  public final AppCompatEditText etLineN1;

  @NonNull
  public final AppCompatEditText etLineN2;

  @NonNull
  public final AppCompatEditText etPointE;

  @NonNull
  public final AppCompatEditText etPointN;

  /**
   * The tv fields are typed TextView, so any TextView subclass carrying these IDs in the layout is
   * accepted.
   */
  @NonNull
  public final TextView tvChainage;

  @NonNull
  public final TextView tvPerpDist;

  @NonNull
  public final TextView tvProjE;

  @NonNull
  public final TextView tvProjN;

  /**
   * The six AppCompatEditText arguments share a type, as do the four TextViews. A reordering that
   * stays within one type compiles silently, so this order must match the call at the end of bind.
   */
  private DialogPointLineDistBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatEditText etLineE1, @NonNull AppCompatEditText etLineE2,
      @NonNull AppCompatEditText etLineN1, @NonNull AppCompatEditText etLineN2,
      @NonNull AppCompatEditText etPointE, @NonNull AppCompatEditText etPointN,
      @NonNull TextView tvChainage, @NonNull TextView tvPerpDist, @NonNull TextView tvProjE,
      @NonNull TextView tvProjN) {
    this.rootView = rootView;
    this.etLineE1 = etLineE1;
    this.etLineE2 = etLineE2;
    this.etLineN1 = etLineN1;
    this.etLineN2 = etLineN2;
    this.etPointE = etPointE;
    this.etPointN = etPointN;
    this.tvChainage = tvChainage;
    this.tvPerpDist = tvPerpDist;
    this.tvProjE = tvProjE;
    this.tvProjN = tvProjN;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPointLineDistBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPointLineDistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is asked never to attach, so the returned view is the layout root, which is what
    // bind needs. Attaching is done afterwards by addView, which requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_point_line_dist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPointLineDistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id records the ID being tried, so a break from any null lookup leaves it naming the failing
    // view.
    missingId: {
      id = R.id.et_line_e1;
      AppCompatEditText etLineE1 = ViewBindings.findChildViewById(rootView, id);
      if (etLineE1 == null) {
        break missingId;
      }

      id = R.id.et_line_e2;
      AppCompatEditText etLineE2 = ViewBindings.findChildViewById(rootView, id);
      if (etLineE2 == null) {
        break missingId;
      }

      id = R.id.et_line_n1;
      AppCompatEditText etLineN1 = ViewBindings.findChildViewById(rootView, id);
      if (etLineN1 == null) {
        break missingId;
      }

      id = R.id.et_line_n2;
      AppCompatEditText etLineN2 = ViewBindings.findChildViewById(rootView, id);
      if (etLineN2 == null) {
        break missingId;
      }

      id = R.id.et_point_e;
      AppCompatEditText etPointE = ViewBindings.findChildViewById(rootView, id);
      if (etPointE == null) {
        break missingId;
      }

      id = R.id.et_point_n;
      AppCompatEditText etPointN = ViewBindings.findChildViewById(rootView, id);
      if (etPointN == null) {
        break missingId;
      }

      id = R.id.tv_chainage;
      // From here the declared type is TextView, and the generic result is cast to it at this
      // assignment.
      TextView tvChainage = ViewBindings.findChildViewById(rootView, id);
      if (tvChainage == null) {
        break missingId;
      }

      id = R.id.tv_perp_dist;
      TextView tvPerpDist = ViewBindings.findChildViewById(rootView, id);
      if (tvPerpDist == null) {
        break missingId;
      }

      id = R.id.tv_proj_e;
      TextView tvProjE = ViewBindings.findChildViewById(rootView, id);
      if (tvProjE == null) {
        break missingId;
      }

      id = R.id.tv_proj_n;
      TextView tvProjN = ViewBindings.findChildViewById(rootView, id);
      if (tvProjN == null) {
        break missingId;
      }

      // rootView must be a ScrollView, or this cast throws ClassCastException even though every
      // child was found.
      return new DialogPointLineDistBinding((ScrollView) rootView, etLineE1, etLineE2, etLineN1,
          etLineN2, etPointE, etPointN, tvChainage, tvPerpDist, tvProjE, tvProjN);
    }
    // getResourceName turns the int ID into its package:type/entry form. For example, a missing
    // tv_proj_n yields a message ending in id/tv_proj_n.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
