/*
 * Binds the views of the activity_cad_stakeout layout to typed, final fields, so an activity can
 * reach them without making its own findViewById calls. A caller either inflates the layout
 * through one of the inflate methods or passes an already inflated root to bind. Both paths end in
 * bind. It looks up each required child by its resource id, stops at the first one it cannot find
 * and throws, and otherwise passes every view to the private constructor. The resulting object is
 * immutable: each field is set once and keeps its view for as long as the binding is held.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.cad.CadView;
import com.fenritor.bluetooth.survey.cad.ScaleBarView;
import com.fenritor.bluetooth.survey.ui.view.HuaceCompassView;
import com.fenritor.bluetooth.survey.ui.view.NavCompassView;

/**
 * Instances come only from bind, because the constructor is private, so any binding that exists
 * has every field filled with views from one layout tree.
 */
public final class ActivityCadStakeoutBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot; it is the same object as the public
   * rootView field, because bind passes the cast root into both constructor slots.
   */
  @NonNull
  private final RelativeLayout root;

  /**
   * Field types are checked when bind assigns each lookup result to a typed local, so if the
   * layout declares a view of another class under this id, bind fails with a ClassCastException
   * instead of returning a binding.
   */
  @NonNull
  public final HuaceCompassView bigCompass;

  @NonNull
  public final ImageView btnAr;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageButton btnBottomBarToggle;

  @NonNull
  public final ImageView btnCenter;

  @NonNull
  public final ImageView btnExitAr;

  @NonNull
  public final ImageView btnExplode;

  @NonNull
  public final ImageView btnFitExtent;

  @NonNull
  public final ImageView btnGhost;

  @NonNull
  public final ImageView btnLayerSelect;

  @NonNull
  public final ImageView btnMenu;

  @NonNull
  public final ImageView btnOpenDxf;

  @NonNull
  public final ImageView btnRedraw;

  @NonNull
  public final ImageView btnSnap;

  @NonNull
  public final CadView cadView;

  @NonNull
  public final EditText etAntHeight;

  @NonNull
  public final EditText etPointName;

  /**
   * Declared as a TextView, both here and in bind, so only TextView methods are reachable through
   * it, although the two fields before it are EditText.
   */
  @NonNull
  public final TextView etTargetPointName;

  /**
   * Neither FrameLayout container gets children from this class, so whatever they hold comes from
   * the layout itself or is added later through these fields.
   */
  @NonNull
  public final FrameLayout flArOverlayContainer;

  @NonNull
  public final FrameLayout flArViewContainer;

  @NonNull
  public final FrameLayout flPointInfo;

  /**
   * Unlike the other buttons, which are ImageView or ImageButton, this one is a Material
   * FloatingActionButton and so carries that class's API, such as show and hide.
   */
  @NonNull
  public final FloatingActionButton iBtnSurvey;

  @NonNull
  public final FrameLayout indicatesPanelContainer;

  @NonNull
  public final ImageView ivCompassToggle;

  @NonNull
  public final ImageView ivPointMapVisible;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivSurveyMethod;

  @NonNull
  public final LinearLayout layoutTitleBar;

  @NonNull
  public final LinearLayout llActivityBottomBar;

  @NonNull
  public final LinearLayout llElevInfo;

  @NonNull
  public final LinearLayout llFirstColumn;

  @NonNull
  public final LinearLayout llToolContent;

  @NonNull
  public final LinearLayout llToolbar;

  @NonNull
  public final NavCompassView navCompassView;

  @NonNull
  public final CardView navigationHeaderContainer;

  @NonNull
  public final RelativeLayout rlyMapView;

  /**
   * Not found by id: this is the root itself, cast to RelativeLayout in bind. It duplicates what
   * getRoot returns and is distinct from rlyMapView, which is a child found by lookup.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ScaleBarView scaleBar;

  @NonNull
  public final LinearLayout stakeoutToolbar;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvCurrentE;

  @NonNull
  public final TextView tvCurrentH;

  @NonNull
  public final TextView tvCurrentN;

  @NonNull
  public final TextView tvDistNav;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvNavDesignElev;

  @NonNull
  public final TextView tvNavFillOrCut;

  @NonNull
  public final TextView tvNavFillOrCutLabel;

  @NonNull
  public final TextView tvNavLabel1;

  @NonNull
  public final TextView tvNavLabel2;

  @NonNull
  public final TextView tvNavValue1;

  @NonNull
  public final TextView tvNavValue2;

  @NonNull
  public final TextView tvSelectPoint;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTargetE;

  @NonNull
  public final TextView tvTargetH;

  @NonNull
  public final TextView tvTargetN;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes the root first, then each view in the same order as the public fields. Many parameters
   * share a type, so swapping two arguments of the same type would still compile but bind the
   * wrong views; the call in bind must keep this order.
   */
  private ActivityCadStakeoutBinding(@NonNull RelativeLayout root,
      @NonNull HuaceCompassView bigCompass, @NonNull ImageView btnAr, @NonNull ImageView btnBack,
      @NonNull ImageButton btnBottomBarToggle, @NonNull ImageView btnCenter,
      @NonNull ImageView btnExitAr, @NonNull ImageView btnExplode, @NonNull ImageView btnFitExtent,
      @NonNull ImageView btnGhost, @NonNull ImageView btnLayerSelect, @NonNull ImageView btnMenu,
      @NonNull ImageView btnOpenDxf, @NonNull ImageView btnRedraw, @NonNull ImageView btnSnap,
      @NonNull CadView cadView, @NonNull EditText etAntHeight, @NonNull EditText etPointName,
      @NonNull TextView etTargetPointName, @NonNull FrameLayout flArOverlayContainer,
      @NonNull FrameLayout flArViewContainer, @NonNull FrameLayout flPointInfo,
      @NonNull FloatingActionButton iBtnSurvey, @NonNull FrameLayout indicatesPanelContainer,
      @NonNull ImageView ivCompassToggle, @NonNull ImageView ivPointMapVisible,
      @NonNull ImageView ivSetting, @NonNull ImageView ivSurveyMethod,
      @NonNull LinearLayout layoutTitleBar, @NonNull LinearLayout llActivityBottomBar,
      @NonNull LinearLayout llElevInfo, @NonNull LinearLayout llFirstColumn,
      @NonNull LinearLayout llToolContent, @NonNull LinearLayout llToolbar,
      @NonNull NavCompassView navCompassView, @NonNull CardView navigationHeaderContainer,
      @NonNull RelativeLayout rlyMapView, @NonNull RelativeLayout rootView,
      @NonNull ScaleBarView scaleBar, @NonNull LinearLayout stakeoutToolbar, @NonNull TextView tvCode,
      @NonNull TextView tvCurrentE, @NonNull TextView tvCurrentH, @NonNull TextView tvCurrentN,
      @NonNull TextView tvDistNav, @NonNull TextView tvFileName, @NonNull TextView tvNavDesignElev,
      @NonNull TextView tvNavFillOrCut, @NonNull TextView tvNavFillOrCutLabel,
      @NonNull TextView tvNavLabel1, @NonNull TextView tvNavLabel2, @NonNull TextView tvNavValue1,
      @NonNull TextView tvNavValue2, @NonNull TextView tvSelectPoint, @NonNull TextView tvStatus,
      @NonNull TextView tvTargetE, @NonNull TextView tvTargetH, @NonNull TextView tvTargetN,
      @NonNull TextView tvTitle) {
    // Only assignment happens here, with no null checks; the NonNull annotations rely on bind
    // having already rejected any missing view.
    this.root = root;
    this.bigCompass = bigCompass;
    this.btnAr = btnAr;
    this.btnBack = btnBack;
    this.btnBottomBarToggle = btnBottomBarToggle;
    this.btnCenter = btnCenter;
    this.btnExitAr = btnExitAr;
    this.btnExplode = btnExplode;
    this.btnFitExtent = btnFitExtent;
    this.btnGhost = btnGhost;
    this.btnLayerSelect = btnLayerSelect;
    this.btnMenu = btnMenu;
    this.btnOpenDxf = btnOpenDxf;
    this.btnRedraw = btnRedraw;
    this.btnSnap = btnSnap;
    this.cadView = cadView;
    this.etAntHeight = etAntHeight;
    this.etPointName = etPointName;
    this.etTargetPointName = etTargetPointName;
    this.flArOverlayContainer = flArOverlayContainer;
    this.flArViewContainer = flArViewContainer;
    this.flPointInfo = flPointInfo;
    this.iBtnSurvey = iBtnSurvey;
    this.indicatesPanelContainer = indicatesPanelContainer;
    this.ivCompassToggle = ivCompassToggle;
    this.ivPointMapVisible = ivPointMapVisible;
    this.ivSetting = ivSetting;
    this.ivSurveyMethod = ivSurveyMethod;
    this.layoutTitleBar = layoutTitleBar;
    this.llActivityBottomBar = llActivityBottomBar;
    this.llElevInfo = llElevInfo;
    this.llFirstColumn = llFirstColumn;
    this.llToolContent = llToolContent;
    this.llToolbar = llToolbar;
    this.navCompassView = navCompassView;
    this.navigationHeaderContainer = navigationHeaderContainer;
    this.rlyMapView = rlyMapView;
    // Receives the same object as root, so the two fields stay aliases of one RelativeLayout.
    this.rootView = rootView;
    this.scaleBar = scaleBar;
    this.stakeoutToolbar = stakeoutToolbar;
    this.tvCode = tvCode;
    this.tvCurrentE = tvCurrentE;
    this.tvCurrentH = tvCurrentH;
    this.tvCurrentN = tvCurrentN;
    this.tvDistNav = tvDistNav;
    this.tvFileName = tvFileName;
    this.tvNavDesignElev = tvNavDesignElev;
    this.tvNavFillOrCut = tvNavFillOrCut;
    this.tvNavFillOrCutLabel = tvNavFillOrCutLabel;
    this.tvNavLabel1 = tvNavLabel1;
    this.tvNavLabel2 = tvNavLabel2;
    this.tvNavValue1 = tvNavValue1;
    this.tvNavValue2 = tvNavValue2;
    this.tvSelectPoint = tvSelectPoint;
    this.tvStatus = tvStatus;
    this.tvTargetE = tvTargetE;
    this.tvTargetH = tvTargetH;
    this.tvTargetN = tvTargetN;
    this.tvTitle = tvTitle;
  }

  /**
   * Meets the ViewBinding contract by returning the layout's top RelativeLayout, the view to hand
   * to setContentView or to add to a container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so LayoutInflater has no parent from which to build layout parameters
   * for the root view.
   */
  @NonNull
  public static ActivityCadStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false keeps the other overload from ever calling addView on the null parent.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because this method calls parent.addView
   * on it directly.
   */
  @NonNull
  public static ActivityCadStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, even when attachment is requested. LayoutInflater then uses
    // parent, if one is given, only to build layout parameters, and it returns the inflated root
    // instead of the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_cad_stakeout, parent, false);
    // Attaching by hand after inflation keeps the returned view as the layout root. For example,
    // with a FrameLayout parent the root is added as its last child and still carries the layout
    // parameters built during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same lookups as for a caller-supplied root, so an inflated layout that lacks a
    // required id throws here as well.
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout whose descendants include every id looked up below. A
   * missing id ends in a NullPointerException, and a root of another class ends in a
   * ClassCastException at the cast.
   */
  @NonNull
  public static ActivityCadStakeoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out
    // with its id left in `id` for the error below.
    int id;
    // The labeled block has two ways out: the return at its end when every lookup succeeds, or a
    // break that skips to the error code after the block.
    missingId: {
      id = R.id.bigCompass;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants,
      // not rootView itself, and returns null when no view with the id is found.
      HuaceCompassView bigCompass = ViewBindings.findChildViewById(rootView, id);
      if (bigCompass == null) {
        break missingId;
      }

      id = R.id.btnAr;
      ImageView btnAr = ViewBindings.findChildViewById(rootView, id);
      if (btnAr == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBottomBarToggle;
      ImageButton btnBottomBarToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnBottomBarToggle == null) {
        break missingId;
      }

      id = R.id.btnCenter;
      ImageView btnCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnCenter == null) {
        break missingId;
      }

      id = R.id.btnExitAr;
      ImageView btnExitAr = ViewBindings.findChildViewById(rootView, id);
      if (btnExitAr == null) {
        break missingId;
      }

      id = R.id.btnExplode;
      ImageView btnExplode = ViewBindings.findChildViewById(rootView, id);
      if (btnExplode == null) {
        break missingId;
      }

      id = R.id.btnFitExtent;
      ImageView btnFitExtent = ViewBindings.findChildViewById(rootView, id);
      if (btnFitExtent == null) {
        break missingId;
      }

      id = R.id.btnGhost;
      ImageView btnGhost = ViewBindings.findChildViewById(rootView, id);
      if (btnGhost == null) {
        break missingId;
      }

      id = R.id.btnLayerSelect;
      ImageView btnLayerSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerSelect == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      ImageView btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnOpenDxf;
      ImageView btnOpenDxf = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenDxf == null) {
        break missingId;
      }

      id = R.id.btnRedraw;
      ImageView btnRedraw = ViewBindings.findChildViewById(rootView, id);
      if (btnRedraw == null) {
        break missingId;
      }

      id = R.id.btnSnap;
      ImageView btnSnap = ViewBindings.findChildViewById(rootView, id);
      if (btnSnap == null) {
        break missingId;
      }

      // The order of lookups decides only which id is reported when several are missing. For
      // instance, if both cadView and tvTitle are absent, the error names cadView, because it is
      // checked earlier and the break ends the search there.
      id = R.id.cadView;
      CadView cadView = ViewBindings.findChildViewById(rootView, id);
      if (cadView == null) {
        break missingId;
      }

      id = R.id.etAntHeight;
      EditText etAntHeight = ViewBindings.findChildViewById(rootView, id);
      if (etAntHeight == null) {
        break missingId;
      }

      id = R.id.etPointName;
      EditText etPointName = ViewBindings.findChildViewById(rootView, id);
      if (etPointName == null) {
        break missingId;
      }

      id = R.id.etTargetPointName;
      // Looked up as a TextView to match the field; an EditText in the layout would also pass,
      // since EditText extends TextView.
      TextView etTargetPointName = ViewBindings.findChildViewById(rootView, id);
      if (etTargetPointName == null) {
        break missingId;
      }

      id = R.id.flArOverlayContainer;
      FrameLayout flArOverlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (flArOverlayContainer == null) {
        break missingId;
      }

      id = R.id.flArViewContainer;
      FrameLayout flArViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (flArViewContainer == null) {
        break missingId;
      }

      id = R.id.flPointInfo;
      FrameLayout flPointInfo = ViewBindings.findChildViewById(rootView, id);
      if (flPointInfo == null) {
        break missingId;
      }

      id = R.id.iBtnSurvey;
      FloatingActionButton iBtnSurvey = ViewBindings.findChildViewById(rootView, id);
      if (iBtnSurvey == null) {
        break missingId;
      }

      id = R.id.indicatesPanelContainer;
      FrameLayout indicatesPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatesPanelContainer == null) {
        break missingId;
      }

      id = R.id.ivCompassToggle;
      ImageView ivCompassToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivCompassToggle == null) {
        break missingId;
      }

      id = R.id.ivPointMapVisible;
      ImageView ivPointMapVisible = ViewBindings.findChildViewById(rootView, id);
      if (ivPointMapVisible == null) {
        break missingId;
      }

      id = R.id.ivSetting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.ivSurveyMethod;
      ImageView ivSurveyMethod = ViewBindings.findChildViewById(rootView, id);
      if (ivSurveyMethod == null) {
        break missingId;
      }

      id = R.id.layoutTitleBar;
      LinearLayout layoutTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleBar == null) {
        break missingId;
      }

      id = R.id.llActivityBottomBar;
      LinearLayout llActivityBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (llActivityBottomBar == null) {
        break missingId;
      }

      id = R.id.llElevInfo;
      LinearLayout llElevInfo = ViewBindings.findChildViewById(rootView, id);
      if (llElevInfo == null) {
        break missingId;
      }

      id = R.id.llFirstColumn;
      LinearLayout llFirstColumn = ViewBindings.findChildViewById(rootView, id);
      if (llFirstColumn == null) {
        break missingId;
      }

      // The id here is ll_tool_content while the local and the field are llToolContent, so a
      // search by the id string will not find the field; renaming the id in the layout changes
      // this R constant.
      id = R.id.ll_tool_content;
      LinearLayout llToolContent = ViewBindings.findChildViewById(rootView, id);
      if (llToolContent == null) {
        break missingId;
      }

      id = R.id.llToolbar;
      LinearLayout llToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llToolbar == null) {
        break missingId;
      }

      id = R.id.navCompassView;
      NavCompassView navCompassView = ViewBindings.findChildViewById(rootView, id);
      if (navCompassView == null) {
        break missingId;
      }

      // Same split between id and field name: navigation_header_container binds to
      // navigationHeaderContainer, a CardView.
      id = R.id.navigation_header_container;
      CardView navigationHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderContainer == null) {
        break missingId;
      }

      id = R.id.rlyMapView;
      RelativeLayout rlyMapView = ViewBindings.findChildViewById(rootView, id);
      if (rlyMapView == null) {
        break missingId;
      }

      // The cast needs no lookup because the root is the view itself. It runs only once every
      // lookup up to rlyMapView has succeeded, and for a root of another class it throws a
      // ClassCastException rather than the NullPointerException below.
      RelativeLayout rootView2 = (RelativeLayout) rootView;

      // Lookups keep using the original rootView argument; the cast copy exists only to fill the
      // rootView field.
      id = R.id.scaleBar;
      ScaleBarView scaleBar = ViewBindings.findChildViewById(rootView, id);
      if (scaleBar == null) {
        break missingId;
      }

      id = R.id.stakeoutToolbar;
      LinearLayout stakeoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (stakeoutToolbar == null) {
        break missingId;
      }

      id = R.id.tvCode;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tvCurrentE;
      TextView tvCurrentE = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentE == null) {
        break missingId;
      }

      id = R.id.tvCurrentH;
      TextView tvCurrentH = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentH == null) {
        break missingId;
      }

      id = R.id.tvCurrentN;
      TextView tvCurrentN = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentN == null) {
        break missingId;
      }

      id = R.id.tvDistNav;
      TextView tvDistNav = ViewBindings.findChildViewById(rootView, id);
      if (tvDistNav == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvNavDesignElev;
      TextView tvNavDesignElev = ViewBindings.findChildViewById(rootView, id);
      if (tvNavDesignElev == null) {
        break missingId;
      }

      id = R.id.tvNavFillOrCut;
      TextView tvNavFillOrCut = ViewBindings.findChildViewById(rootView, id);
      if (tvNavFillOrCut == null) {
        break missingId;
      }

      id = R.id.tvNavFillOrCutLabel;
      TextView tvNavFillOrCutLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNavFillOrCutLabel == null) {
        break missingId;
      }

      id = R.id.tvNavLabel1;
      TextView tvNavLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavLabel1 == null) {
        break missingId;
      }

      id = R.id.tvNavLabel2;
      TextView tvNavLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavLabel2 == null) {
        break missingId;
      }

      id = R.id.tvNavValue1;
      TextView tvNavValue1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavValue1 == null) {
        break missingId;
      }

      id = R.id.tvNavValue2;
      TextView tvNavValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavValue2 == null) {
        break missingId;
      }

      id = R.id.tvSelectPoint;
      TextView tvSelectPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectPoint == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTargetE;
      TextView tvTargetE = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetE == null) {
        break missingId;
      }

      id = R.id.tvTargetH;
      TextView tvTargetH = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetH == null) {
        break missingId;
      }

      id = R.id.tvTargetN;
      TextView tvTargetN = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetN == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      // Last lookup; once it passes, control falls through to the constructor call and the error
      // code after the block is never reached.
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view, so no constructor argument is null; the
      // root is cast again here, which yields the same object as rootView2.
      return new ActivityCadStakeoutBinding((RelativeLayout) rootView, bigCompass, btnAr, btnBack,
          btnBottomBarToggle, btnCenter, btnExitAr, btnExplode, btnFitExtent, btnGhost,
          btnLayerSelect, btnMenu, btnOpenDxf, btnRedraw, btnSnap, cadView, etAntHeight, etPointName,
          etTargetPointName, flArOverlayContainer, flArViewContainer, flPointInfo, iBtnSurvey,
          indicatesPanelContainer, ivCompassToggle, ivPointMapVisible, ivSetting, ivSurveyMethod,
          layoutTitleBar, llActivityBottomBar, llElevInfo, llFirstColumn, llToolContent, llToolbar,
          navCompassView, navigationHeaderContainer, rlyMapView, rootView2, scaleBar,
          stakeoutToolbar, tvCode, tvCurrentE, tvCurrentH, tvCurrentN, tvDistNav, tvFileName,
          tvNavDesignElev, tvNavFillOrCut, tvNavFillOrCutLabel, tvNavLabel1, tvNavLabel2,
          tvNavValue1, tvNavValue2, tvSelectPoint, tvStatus, tvTargetE, tvTargetH, tvTargetN,
          tvTitle);
    }
    // id still holds the value set just before the failed lookup. getResourceName turns it into
    // the full name in the form package:type/entry, so the message points to the layout id instead
    // of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without scaleBar makes bind throw with a message that ends in
    // id/scaleBar, and no binding object is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
