/*
 * Wraps the views of the dialog_point_correction layout. inflate builds the view tree and hands
 * its root to bind. bind looks up sixteen EditText children by ID and passes them, with the root,
 * to the private constructor. Callers then read the views straight from final fields instead of
 * searching the tree. Every listed ID must be present, and the first one that is absent ends the
 * lookup with an exception naming it.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogPointCorrectionBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ScrollView rather than
   * plain View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each etKnown and etMeasured field is set once by the constructor. bind never constructs an
   * instance while a lookup is null, so none of these fields is null on a returned binding.
   */
  @NonNull
  public final EditText etKnownE1;

  @NonNull
  public final EditText etKnownE2;

  @NonNull
  public final EditText etKnownE3;

  @NonNull
  public final EditText etKnownE4;

  @NonNull
  public final EditText etKnownN1;

  @NonNull
  public final EditText etKnownN2;

  @NonNull
  public final EditText etKnownN3;

  @NonNull
  public final EditText etKnownN4;

  @NonNull
  public final EditText etMeasuredE1;

  @NonNull
  public final EditText etMeasuredE2;

  @NonNull
  public final EditText etMeasuredE3;

  @NonNull
  public final EditText etMeasuredE4;

  @NonNull
  public final EditText etMeasuredN1;

  @NonNull
  public final EditText etMeasuredN2;

  @NonNull
  public final EditText etMeasuredN3;

  @NonNull
  public final EditText etMeasuredN4;

  /**
   * Private, so instances come only from bind. All sixteen view parameters share one type, so
   * swapping two of them here or in bind's call would still compile; the parameter order and the
   * argument order must be kept in step by hand.
   */
  private DialogPointCorrectionBinding(@NonNull ScrollView rootView, @NonNull EditText etKnownE1,
      @NonNull EditText etKnownE2, @NonNull EditText etKnownE3, @NonNull EditText etKnownE4,
      @NonNull EditText etKnownN1, @NonNull EditText etKnownN2, @NonNull EditText etKnownN3,
      @NonNull EditText etKnownN4, @NonNull EditText etMeasuredE1, @NonNull EditText etMeasuredE2,
      @NonNull EditText etMeasuredE3, @NonNull EditText etMeasuredE4, @NonNull EditText etMeasuredN1,
      @NonNull EditText etMeasuredN2, @NonNull EditText etMeasuredN3, @NonNull EditText etMeasuredN4) {
    this.rootView = rootView;
    this.etKnownE1 = etKnownE1;
    this.etKnownE2 = etKnownE2;
    this.etKnownE3 = etKnownE3;
    this.etKnownE4 = etKnownE4;
    this.etKnownN1 = etKnownN1;
    this.etKnownN2 = etKnownN2;
    this.etKnownN3 = etKnownN3;
    this.etKnownN4 = etKnownN4;
    this.etMeasuredE1 = etMeasuredE1;
    this.etMeasuredE2 = etMeasuredE2;
    this.etMeasuredE3 = etMeasuredE3;
    this.etMeasuredE4 = etMeasuredE4;
    this.etMeasuredN1 = etMeasuredN1;
    this.etMeasuredN2 = etMeasuredN2;
    this.etMeasuredN3 = etMeasuredN3;
    this.etMeasuredN4 = etMeasuredN4;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller must place getRoot() itself.
   */
  @NonNull
  public static DialogPointCorrectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to LayoutInflater only so layout parameters can be made from it. Attaching is
   * always requested there as false, so the returned view is the layout's own root rather than the
   * parent, and bind receives that root. When attachToParent is true, parent must be non-null for
   * the addView call.
   */
  @NonNull
  public static DialogPointCorrectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_point_correction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required IDs, not only one from inflate. The view
   * must also be a ScrollView, or the cast in the return statement throws ClassCastException.
   */
  @NonNull
  public static DialogPointCorrectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup that returns null breaks out of this labeled block to the throw below. id is
    // reassigned before every lookup, so after a break it still holds the ID that failed.
    missingId: {
      id = R.id.etKnownE1;
      // findChildViewById is generic, and the cast to EditText happens at this assignment. A view
      // with this ID but of another type therefore throws ClassCastException here instead of
      // returning null.
      EditText etKnownE1 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownE1 == null) {
        break missingId;
      }

      id = R.id.etKnownE2;
      EditText etKnownE2 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownE2 == null) {
        break missingId;
      }

      id = R.id.etKnownE3;
      EditText etKnownE3 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownE3 == null) {
        break missingId;
      }

      id = R.id.etKnownE4;
      EditText etKnownE4 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownE4 == null) {
        break missingId;
      }

      id = R.id.etKnownN1;
      EditText etKnownN1 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownN1 == null) {
        break missingId;
      }

      id = R.id.etKnownN2;
      EditText etKnownN2 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownN2 == null) {
        break missingId;
      }

      id = R.id.etKnownN3;
      EditText etKnownN3 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownN3 == null) {
        break missingId;
      }

      id = R.id.etKnownN4;
      EditText etKnownN4 = ViewBindings.findChildViewById(rootView, id);
      if (etKnownN4 == null) {
        break missingId;
      }

      id = R.id.etMeasuredE1;
      EditText etMeasuredE1 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredE1 == null) {
        break missingId;
      }

      id = R.id.etMeasuredE2;
      EditText etMeasuredE2 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredE2 == null) {
        break missingId;
      }

      id = R.id.etMeasuredE3;
      EditText etMeasuredE3 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredE3 == null) {
        break missingId;
      }

      id = R.id.etMeasuredE4;
      EditText etMeasuredE4 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredE4 == null) {
        break missingId;
      }

      id = R.id.etMeasuredN1;
      EditText etMeasuredN1 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredN1 == null) {
        break missingId;
      }

      id = R.id.etMeasuredN2;
      EditText etMeasuredN2 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredN2 == null) {
        break missingId;
      }

      id = R.id.etMeasuredN3;
      EditText etMeasuredN3 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredN3 == null) {
        break missingId;
      }

      id = R.id.etMeasuredN4;
      EditText etMeasuredN4 = ViewBindings.findChildViewById(rootView, id);
      if (etMeasuredN4 == null) {
        break missingId;
      }

      return new DialogPointCorrectionBinding((ScrollView) rootView, etKnownE1, etKnownE2,
          etKnownE3, etKnownE4, etKnownN1, etKnownN2, etKnownN3, etKnownN4, etMeasuredE1,
          etMeasuredE2, etMeasuredE3, etMeasuredE4, etMeasuredN1, etMeasuredN2, etMeasuredN3,
          etMeasuredN4);
    }
    // Example: if etKnownE1 through etKnownN3 are found but etKnownN4 is absent, id still equals
    // R.id.etKnownN4, and the message ends with that ID's full resource name. Later IDs are never
    // tried, so only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
