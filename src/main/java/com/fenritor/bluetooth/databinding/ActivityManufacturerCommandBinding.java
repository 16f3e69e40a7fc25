/*
 * Binds the views of the activity_manufacturer_command layout to typed final fields, following the
 * same inflate-then-bind path as the main screen's binding. inflate builds the tree from
 * R.layout.activity_manufacturer_command, adds it to parent only when asked, and hands the root to
 * bind. bind looks up each required id under the root and either builds the binding or throws a
 * NullPointerException naming the first missing id. The root must be a LinearLayout because bind
 * casts it.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.fenritor.bluetooth.R;

/**
 * Final and created only by bind, so each instance holds every declared view and none of them is
 * null.
 */
public final class ActivityManufacturerCommandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearLog;

  @NonNull
  public final MaterialButton btnGeneric;

  @NonNull
  public final MaterialButton btnHaizhida;

  @NonNull
  public final MaterialButton btnHuace;

  @NonNull
  public final MaterialButton btnSendCustom;

  @NonNull
  public final MaterialButton btnSichtola;

  @NonNull
  public final AppCompatEditText etCustomCommand;

  @NonNull
  public final RecyclerView recyclerViewCommands;

  @NonNull
  public final ScrollView scrollViewResponse;

  @NonNull
  public final MaterialButtonToggleGroup toggleManufacturer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvResponse;

  /**
   * Private; the parameters are positional and several share a type, so the call in bind must list
   * them in exactly this order.
   */
  private ActivityManufacturerCommandBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearLog, @NonNull MaterialButton btnGeneric,
      @NonNull MaterialButton btnHaizhida, @NonNull MaterialButton btnHuace,
      @NonNull MaterialButton btnSendCustom, @NonNull MaterialButton btnSichtola,
      @NonNull AppCompatEditText etCustomCommand, @NonNull RecyclerView recyclerViewCommands,
      @NonNull ScrollView scrollViewResponse,
      @NonNull MaterialButtonToggleGroup toggleManufacturer, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvResponse) {
    this.rootView = rootView;
    this.btnClearLog = btnClearLog;
    this.btnGeneric = btnGeneric;
    this.btnHaizhida = btnHaizhida;
    this.btnHuace = btnHuace;
    this.btnSendCustom = btnSendCustom;
    this.btnSichtola = btnSichtola;
    this.etCustomCommand = etCustomCommand;
    this.recyclerViewCommands = recyclerViewCommands;
    this.scrollViewResponse = scrollViewResponse;
    this.toggleManufacturer = toggleManufacturer;
    this.toolbar = toolbar;
    this.tvResponse = tvResponse;
  }

  /**
   * Returns the LinearLayout root with its concrete type instead of plain View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManufacturerCommandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must not be null; addView runs before bind, so a missing view
   * throws after the root is already attached.
   */
  @NonNull
  public static ActivityManufacturerCommandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself, while parent, when given,
    // supplies its layout params.
    View root = inflater.inflate(R.layout.activity_manufacturer_command, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManufacturerCommandBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // The success path returns inside this labeled block; only a break reaches the exception
    // below, with id holding the lookup that failed.
    missingId: {
      // Ids here mix camelCase names such as btnClearLog with snake_case names such as
      // btn_generic, and each must match the layout exactly; lookups follow the fields'
      // alphabetical order, which decides which id a failure reports.
      id = R.id.btnClearLog;
      MaterialButton btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btn_generic;
      MaterialButton btnGeneric = ViewBindings.findChildViewById(rootView, id);
      if (btnGeneric == null) {
        break missingId;
      }

      id = R.id.btn_haizhida;
      MaterialButton btnHaizhida = ViewBindings.findChildViewById(rootView, id);
      if (btnHaizhida == null) {
        break missingId;
      }

      id = R.id.btn_huace;
      MaterialButton btnHuace = ViewBindings.findChildViewById(rootView, id);
      if (btnHuace == null) {
        break missingId;
      }

      id = R.id.btnSendCustom;
      MaterialButton btnSendCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCustom == null) {
        break missingId;
      }

      id = R.id.btn_sichtola;
      MaterialButton btnSichtola = ViewBindings.findChildViewById(rootView, id);
      if (btnSichtola == null) {
        break missingId;
      }

      id = R.id.etCustomCommand;
      AppCompatEditText etCustomCommand = ViewBindings.findChildViewById(rootView, id);
      if (etCustomCommand == null) {
        break missingId;
      }

      id = R.id.recyclerViewCommands;
      RecyclerView recyclerViewCommands = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewCommands == null) {
        break missingId;
      }

      id = R.id.scrollViewResponse;
      ScrollView scrollViewResponse = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewResponse == null) {
        break missingId;
      }

      id = R.id.toggleManufacturer;
      MaterialButtonToggleGroup toggleManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (toggleManufacturer == null) {
        break missingId;
      }

      // Resolves the same R.id.toolbar value the main layout's binding uses, but the search stays
      // among views under this rootView.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvResponse;
      TextView tvResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvResponse == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after all lookups, so a root of another type fails with a
      // ClassCastException, not the missing-view message.
      return new ActivityManufacturerCommandBinding((LinearLayout) rootView, btnClearLog,
          btnGeneric, btnHaizhida, btnHuace, btnSendCustom, btnSichtola, etCustomCommand,
          recyclerViewCommands, scrollViewResponse, toggleManufacturer, toolbar, tvResponse);
    }
    // getResourceName turns the failed id into its full name, e.g.
    // com.fenritor.bluetooth:id/tvResponse, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
