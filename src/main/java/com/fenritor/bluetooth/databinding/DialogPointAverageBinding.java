/*
 * Binds the dialog_point_average layout, whose root must be a ScrollView, to three TextView
 * outputs and twelve AppCompatEditText inputs in four numbered groups of three. inflate inflates
 * without attaching, adds the root to parent only on request, and passes it to bind. bind walks
 * fifteen ids in a fixed order, stops at the first view it cannot find and throws with that id's
 * resource name. Otherwise it builds the binding through the private constructor, so every public
 * field is set.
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

public final class DialogPointAverageBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as ScrollView instead of View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatEditText etPt1E;

  @NonNull
  public final AppCompatEditText etPt1H;

  @NonNull
  public final AppCompatEditText etPt1N;

  @NonNull
  public final AppCompatEditText etPt2E;

  @NonNull
  public final AppCompatEditText etPt2H;

  @NonNull
  public final AppCompatEditText etPt2N;

  @NonNull
  public final AppCompatEditText etPt3E;

  @NonNull
  public final AppCompatEditText etPt3H;

  @NonNull
  public final AppCompatEditText etPt3N;

  @NonNull
  public final AppCompatEditText etPt4E;

  @NonNull
  public final AppCompatEditText etPt4H;

  @NonNull
  public final AppCompatEditText etPt4N;

  @NonNull
  public final TextView tvAvgE;

  @NonNull
  public final TextView tvAvgH;

  @NonNull
  public final TextView tvAvgN;

  /**
   * Reached only from bind after all fifteen views are found; each field is final and set once
   * here.
   */
  private DialogPointAverageBinding(@NonNull ScrollView rootView, @NonNull AppCompatEditText etPt1E,
      @NonNull AppCompatEditText etPt1H, @NonNull AppCompatEditText etPt1N,
      @NonNull AppCompatEditText etPt2E, @NonNull AppCompatEditText etPt2H,
      @NonNull AppCompatEditText etPt2N, @NonNull AppCompatEditText etPt3E,
      @NonNull AppCompatEditText etPt3H, @NonNull AppCompatEditText etPt3N,
      @NonNull AppCompatEditText etPt4E, @NonNull AppCompatEditText etPt4H,
      @NonNull AppCompatEditText etPt4N, @NonNull TextView tvAvgE, @NonNull TextView tvAvgH,
      @NonNull TextView tvAvgN) {
    this.rootView = rootView;
    this.etPt1E = etPt1E;
    this.etPt1H = etPt1H;
    this.etPt1N = etPt1N;
    this.etPt2E = etPt2E;
    this.etPt2H = etPt2H;
    this.etPt2N = etPt2N;
    this.etPt3E = etPt3E;
    this.etPt3H = etPt3H;
    this.etPt3N = etPt3N;
    this.etPt4E = etPt4E;
    this.etPt4H = etPt4H;
    this.etPt4N = etPt4N;
    this.tvAvgE = tvAvgE;
    this.tvAvgH = tvAvgH;
    this.tvAvgN = tvAvgN;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPointAverageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is detached and
    // has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPointAverageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the addView below is the only way the
    // root gets attached, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_point_average, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPointAverageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups go group by group, with e, then h, then n within each group. id tracks the current
      // lookup, so if et_pt2_h is missing, the four earlier lookups succeed, the later ten never
      // run and id stays R.id.et_pt2_h.
      id = R.id.et_pt1_e;
      AppCompatEditText etPt1E = ViewBindings.findChildViewById(rootView, id);
      if (etPt1E == null) {
        break missingId;
      }

      id = R.id.et_pt1_h;
      AppCompatEditText etPt1H = ViewBindings.findChildViewById(rootView, id);
      if (etPt1H == null) {
        break missingId;
      }

      id = R.id.et_pt1_n;
      AppCompatEditText etPt1N = ViewBindings.findChildViewById(rootView, id);
      if (etPt1N == null) {
        break missingId;
      }

      id = R.id.et_pt2_e;
      AppCompatEditText etPt2E = ViewBindings.findChildViewById(rootView, id);
      if (etPt2E == null) {
        break missingId;
      }

      id = R.id.et_pt2_h;
      AppCompatEditText etPt2H = ViewBindings.findChildViewById(rootView, id);
      if (etPt2H == null) {
        break missingId;
      }

      id = R.id.et_pt2_n;
      AppCompatEditText etPt2N = ViewBindings.findChildViewById(rootView, id);
      if (etPt2N == null) {
        break missingId;
      }

      id = R.id.et_pt3_e;
      AppCompatEditText etPt3E = ViewBindings.findChildViewById(rootView, id);
      if (etPt3E == null) {
        break missingId;
      }

      id = R.id.et_pt3_h;
      AppCompatEditText etPt3H = ViewBindings.findChildViewById(rootView, id);
      if (etPt3H == null) {
        break missingId;
      }

      id = R.id.et_pt3_n;
      AppCompatEditText etPt3N = ViewBindings.findChildViewById(rootView, id);
      if (etPt3N == null) {
        break missingId;
      }

      id = R.id.et_pt4_e;
      AppCompatEditText etPt4E = ViewBindings.findChildViewById(rootView, id);
      if (etPt4E == null) {
        break missingId;
      }

      id = R.id.et_pt4_h;
      AppCompatEditText etPt4H = ViewBindings.findChildViewById(rootView, id);
      if (etPt4H == null) {
        break missingId;
      }

      id = R.id.et_pt4_n;
      AppCompatEditText etPt4N = ViewBindings.findChildViewById(rootView, id);
      if (etPt4N == null) {
        break missingId;
      }

      // The three outputs are looked up last, so a missing output is reported only when all twelve
      // inputs were found.
      id = R.id.tv_avg_e;
      TextView tvAvgE = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgE == null) {
        break missingId;
      }

      id = R.id.tv_avg_h;
      TextView tvAvgH = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgH == null) {
        break missingId;
      }

      id = R.id.tv_avg_n;
      TextView tvAvgN = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgN == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after every lookup passes, so another root type fails
      // here with ClassCastException, not with the missing-view message.
      return new DialogPointAverageBinding((ScrollView) rootView, etPt1E, etPt1H, etPt1N, etPt2E,
          etPt2H, etPt2N, etPt3E, etPt3H, etPt3N, etPt4E, etPt4H, etPt4N, tvAvgE, tvAvgH, tvAvgN);
    }
    // Converts the stored integer id into its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
