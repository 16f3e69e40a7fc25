/*
 * Binds the fragment_tools layout, a NestedScrollView root with nine required MaterialCardView
 * children, into final fields that callers can attach listeners to. inflate creates the tree and
 * calls bind. bind looks up each card by ID in a fixed order and constructs the binding only when
 * all nine are found. The first card not found ends the lookup and produces a NullPointerException
 * carrying that card's resource name, so a partly filled binding is never returned.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenritor.bluetooth.R;

public final class FragmentToolsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Every card field shares the MaterialCardView type, so their positions in the constructor call
   * must match the parameters exactly; a swap would compile and bind the wrong card.
   */
  @NonNull
  public final MaterialCardView cardAreaMeasure;

  @NonNull
  public final MaterialCardView cardCadStakeout;

  @NonNull
  public final MaterialCardView cardCoordTransform;

  @NonNull
  public final MaterialCardView cardDataManage;

  @NonNull
  public final MaterialCardView cardExport;

  @NonNull
  public final MaterialCardView cardImport;

  @NonNull
  public final MaterialCardView cardInverseCalc;

  @NonNull
  public final MaterialCardView cardParamCalc;

  @NonNull
  public final MaterialCardView cardPointLibrary;

  /**
   * Private, so instances come only from bind, which has already rejected null views.
   */
  private FragmentToolsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView cardAreaMeasure, @NonNull MaterialCardView cardCadStakeout,
      @NonNull MaterialCardView cardCoordTransform, @NonNull MaterialCardView cardDataManage,
      @NonNull MaterialCardView cardExport, @NonNull MaterialCardView cardImport,
      @NonNull MaterialCardView cardInverseCalc, @NonNull MaterialCardView cardParamCalc,
      @NonNull MaterialCardView cardPointLibrary) {
    this.rootView = rootView;
    this.cardAreaMeasure = cardAreaMeasure;
    this.cardCadStakeout = cardCadStakeout;
    this.cardCoordTransform = cardCoordTransform;
    this.cardDataManage = cardDataManage;
    this.cardExport = cardExport;
    this.cardImport = cardImport;
    this.cardInverseCalc = cardInverseCalc;
    this.cardParamCalc = cardParamCalc;
    this.cardPointLibrary = cardPointLibrary;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached. Attachment, if requested, happens explicitly below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to report its ID.
    int id;
    // Control leaves this labeled block without returning only through a break, and id then
    // identifies the failing lookup. For example, if card_export is absent, the four cards before
    // it are found and the message names card_export.
    missingId: {
      id = R.id.card_area_measure;
      MaterialCardView cardAreaMeasure = ViewBindings.findChildViewById(rootView, id);
      if (cardAreaMeasure == null) {
        break missingId;
      }

      id = R.id.card_cad_stakeout;
      MaterialCardView cardCadStakeout = ViewBindings.findChildViewById(rootView, id);
      if (cardCadStakeout == null) {
        break missingId;
      }

      id = R.id.card_coord_transform;
      MaterialCardView cardCoordTransform = ViewBindings.findChildViewById(rootView, id);
      if (cardCoordTransform == null) {
        break missingId;
      }

      id = R.id.card_data_manage;
      MaterialCardView cardDataManage = ViewBindings.findChildViewById(rootView, id);
      if (cardDataManage == null) {
        break missingId;
      }

      id = R.id.card_export;
      MaterialCardView cardExport = ViewBindings.findChildViewById(rootView, id);
      if (cardExport == null) {
        break missingId;
      }

      id = R.id.card_import;
      MaterialCardView cardImport = ViewBindings.findChildViewById(rootView, id);
      if (cardImport == null) {
        break missingId;
      }

      id = R.id.card_inverse_calc;
      MaterialCardView cardInverseCalc = ViewBindings.findChildViewById(rootView, id);
      if (cardInverseCalc == null) {
        break missingId;
      }

      id = R.id.card_param_calc;
      MaterialCardView cardParamCalc = ViewBindings.findChildViewById(rootView, id);
      if (cardParamCalc == null) {
        break missingId;
      }

      id = R.id.card_point_library;
      MaterialCardView cardPointLibrary = ViewBindings.findChildViewById(rootView, id);
      if (cardPointLibrary == null) {
        break missingId;
      }

      // The NestedScrollView cast depends on the layout's root element; a mismatch throws
      // ClassCastException.
      return new FragmentToolsBinding((NestedScrollView) rootView, cardAreaMeasure, cardCadStakeout,
          cardCoordTransform, cardDataManage, cardExport, cardImport, cardInverseCalc, cardParamCalc,
          cardPointLibrary);
    }
    // getResourceName resolves the ID to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
