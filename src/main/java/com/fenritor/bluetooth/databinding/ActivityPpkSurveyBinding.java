/*
 * Wraps the activity_ppk_survey layout so callers get typed references to its 24 views instead of
 * repeated findViewById calls. Either inflate overload builds the view tree and passes it to bind.
 * A tree that already exists can go straight to bind. bind looks up each ID once, in a fixed
 * order, and gives the results to the private constructor. It either returns a binding whose every
 * view field is non-null or throws, naming the first ID it could not find. The fields are final
 * and set once, so a binding stays tied to the tree it was built from, and a re-inflated tree
 * needs a new binding.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/**
 * Final, with a private constructor, so instances come only from bind or from the inflate
 * overloads that call it.
 */
public final class ActivityPpkSurveyBinding implements ViewBinding {
  /**
   * Holds the same object that bind received, after its cast to LinearLayout; for a tree from
   * inflate, that is the layout root the inflater returned.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnMark;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final MaterialButton btnStop;

  @NonNull
  public final AppCompatEditText etName;

  @NonNull
  public final RadioButton rbQuick;

  @NonNull
  public final RadioButton rbStatic;

  @NonNull
  public final RadioGroup rgMode;

  @NonNull
  public final RecyclerView rvFiles;

  @NonNull
  public final RecyclerView rvPoints;

  @NonNull
  public final TextInputLayout tilName;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvElapsed;

  @NonNull
  public final TextView tvFile;

  @NonNull
  public final TextView tvFileCount;

  @NonNull
  public final TextView tvFileEmpty;

  @NonNull
  public final TextView tvFix;

  @NonNull
  public final TextView tvHold;

  @NonNull
  public final TextView tvMarkCount;

  @NonNull
  public final TextView tvMarkEmpty;

  @NonNull
  public final TextView tvModeDesc;

  @NonNull
  public final TextView tvPath;

  @NonNull
  public final TextView tvPosInfo;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvState;

  private ActivityPpkSurveyBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnMark,
      @NonNull MaterialButton btnStart, @NonNull MaterialButton btnStop,
      @NonNull AppCompatEditText etName, @NonNull RadioButton rbQuick,
      @NonNull RadioButton rbStatic, @NonNull RadioGroup rgMode, @NonNull RecyclerView rvFiles,
      @NonNull RecyclerView rvPoints, @NonNull TextInputLayout tilName,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvElapsed, @NonNull TextView tvFile,
      @NonNull TextView tvFileCount, @NonNull TextView tvFileEmpty, @NonNull TextView tvFix,
      @NonNull TextView tvHold, @NonNull TextView tvMarkCount, @NonNull TextView tvMarkEmpty,
      @NonNull TextView tvModeDesc, @NonNull TextView tvPath, @NonNull TextView tvPosInfo,
      @NonNull TextView tvSize, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.btnMark = btnMark;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.etName = etName;
    this.rbQuick = rbQuick;
    this.rbStatic = rbStatic;
    this.rgMode = rgMode;
    this.rvFiles = rvFiles;
    this.rvPoints = rvPoints;
    this.tilName = tilName;
    this.toolbar = toolbar;
    this.tvElapsed = tvElapsed;
    this.tvFile = tvFile;
    this.tvFileCount = tvFileCount;
    this.tvFileEmpty = tvFileEmpty;
    this.tvFix = tvFix;
    this.tvHold = tvHold;
    this.tvMarkCount = tvMarkCount;
    this.tvMarkEmpty = tvMarkEmpty;
    this.tvModeDesc = tvModeDesc;
    this.tvPath = tvPath;
    this.tvPosInfo = tvPosInfo;
    this.tvSize = tvSize;
    this.tvState = tvState;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, so callers get the root as that
   * type without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Covers the case with no parent: the layout is inflated detached and added nowhere, so the
   * caller must attach getRoot() itself, for example through setContentView.
   */
  @NonNull
  public static ActivityPpkSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityPpkSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build layout params for the root from it, but the
    // attach flag is always false here. The addView below does the attaching instead, so the value
    // returned stays the layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_ppk_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree built from this layout, including one inflated elsewhere; every lookup
   * happens once here, so later reads of the fields cost nothing.
   */
  @NonNull
  public static ActivityPpkSurveyBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed, which the code after the block turns into the exception message.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so the order of these steps decides what gets
      // reported: if both btn_mark and tv_state are missing, only btn_mark appears in the
      // exception.
      id = R.id.btn_mark;
      MaterialButton btnMark = ViewBindings.findChildViewById(rootView, id);
      if (btnMark == null) {
        break missingId;
      }

      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.et_name;
      AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.rb_quick;
      RadioButton rbQuick = ViewBindings.findChildViewById(rootView, id);
      if (rbQuick == null) {
        break missingId;
      }

      id = R.id.rb_static;
      RadioButton rbStatic = ViewBindings.findChildViewById(rootView, id);
      if (rbStatic == null) {
        break missingId;
      }

      id = R.id.rg_mode;
      RadioGroup rgMode = ViewBindings.findChildViewById(rootView, id);
      if (rgMode == null) {
        break missingId;
      }

      id = R.id.rv_files;
      RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      id = R.id.rv_points;
      RecyclerView rvPoints = ViewBindings.findChildViewById(rootView, id);
      if (rvPoints == null) {
        break missingId;
      }

      id = R.id.til_name;
      TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
      if (tilName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_elapsed;
      TextView tvElapsed = ViewBindings.findChildViewById(rootView, id);
      if (tvElapsed == null) {
        break missingId;
      }

      id = R.id.tv_file;
      TextView tvFile = ViewBindings.findChildViewById(rootView, id);
      if (tvFile == null) {
        break missingId;
      }

      id = R.id.tv_file_count;
      TextView tvFileCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFileCount == null) {
        break missingId;
      }

      id = R.id.tv_file_empty;
      TextView tvFileEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvFileEmpty == null) {
        break missingId;
      }

      id = R.id.tv_fix;
      TextView tvFix = ViewBindings.findChildViewById(rootView, id);
      if (tvFix == null) {
        break missingId;
      }

      id = R.id.tv_hold;
      TextView tvHold = ViewBindings.findChildViewById(rootView, id);
      if (tvHold == null) {
        break missingId;
      }

      id = R.id.tv_mark_count;
      TextView tvMarkCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkCount == null) {
        break missingId;
      }

      id = R.id.tv_mark_empty;
      TextView tvMarkEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkEmpty == null) {
        break missingId;
      }

      id = R.id.tv_mode_desc;
      TextView tvModeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvModeDesc == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView tvPath = ViewBindings.findChildViewById(rootView, id);
      if (tvPath == null) {
        break missingId;
      }

      id = R.id.tv_pos_info;
      TextView tvPosInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPosInfo == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // Reached only when all 24 lookups returned non-null; the cast is unchecked, so a root that
      // is not a LinearLayout fails here with ClassCastException.
      return new ActivityPpkSurveyBinding((LinearLayout) rootView, btnMark, btnStart, btnStop,
          etName, rbQuick, rbStatic, rgMode, rvFiles, rvPoints, tilName, toolbar, tvElapsed, tvFile,
          tvFileCount, tvFileEmpty, tvFix, tvHold, tvMarkCount, tvMarkEmpty, tvModeDesc, tvPath,
          tvPosInfo, tvSize, tvState);
    }
    // Reached only after a lookup returned null. getResourceName turns the int ID into its full
    // resource name, such as "com.fenritor.bluetooth:id/tv_state" when tv_state is the first view
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so no caller ever receives a binding with some fields
    // unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
