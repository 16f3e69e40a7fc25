/*
 * Gives typed access to the views of the activity_area_stakeout layout. Callers either hand an
 * already inflated tree to bind or call inflate, which creates the tree and then calls bind. bind
 * looks up every required child by resource id in a fixed order and either builds the binding from
 * the results or throws with the first id it could not find. All references are final and set
 * once, so a binding stays tied to the single view tree it was built from. The tree's root must be
 * a RelativeLayout, because bind casts it when it builds the binding.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.ui.view.HuaceCompassView;
import com.fenritor.bluetooth.survey.ui.view.NavCompassView;
import com.fenritor.bluetooth.survey.ui.view.StakeoutNavigationView;

/**
 * Implements ViewBinding so that generic code can reach the tree through getRoot. Only bind calls
 * the private constructor, so each instance has passed bind's checks for missing views.
 */
public final class ActivityAreaStakeoutBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot. It is typed as RelativeLayout because bind casts the view it
   * was given to that type before storing it here.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field below is non-null once a binding exists, because bind returns early and
   * throws if any of their ids cannot be found under the root.
   */
  @NonNull
  public final HuaceCompassView bigCompass;

  @NonNull
  public final ImageButton btnAr;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnCompassToggle;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final MaterialButton btnSavePosition;

  @NonNull
  public final ImageButton btnSelectArea;

  @NonNull
  public final ImageButton btnSpeak;

  @NonNull
  public final MaterialButton btnStakeoutDone;

  @NonNull
  public final ImageButton btnSurvey;

  @NonNull
  public final MaterialCardView cardNavigation;

  @NonNull
  public final LinearLayout geoTitle;

  @NonNull
  public final ImageView ivEw;

  @NonNull
  public final ImageView ivFillCut;

  @NonNull
  public final ImageView ivNs;

  @NonNull
  public final MaterialCardView layoutBottomCard;

  @NonNull
  public final LinearLayout layoutLeftBtn;

  @NonNull
  public final LinearLayout layoutRightBtn;

  @NonNull
  public final NavCompassView navCompass;

  @NonNull
  public final StakeoutNavigationView navView;

  @NonNull
  public final TextureView textureCamera;

  @NonNull
  public final TextView tvAreaInfo;

  @NonNull
  public final TextView tvAreaName;

  @NonNull
  public final TextView tvAreaValue;

  @NonNull
  public final TextView tvCurrentEast;

  @NonNull
  public final TextView tvCurrentHeight;

  @NonNull
  public final TextView tvCurrentNorth;

  @NonNull
  public final TextView tvDist;

  @NonNull
  public final TextView tvEwLabel;

  @NonNull
  public final TextView tvEwValue;

  @NonNull
  public final TextView tvFillCut;

  @NonNull
  public final TextView tvFillCutLabel;

  @NonNull
  public final TextView tvInOutStatus;

  @NonNull
  public final TextView tvNsLabel;

  @NonNull
  public final TextView tvNsValue;

  @NonNull
  public final TextView tvVertexList;

  /**
   * Many parameters share a type, and most of them are TextView, so the compiler cannot catch a
   * swap between them. The argument order in bind's constructor call must match this parameter
   * list exactly, or two fields would silently refer to each other's views.
   */
  private ActivityAreaStakeoutBinding(@NonNull RelativeLayout rootView,
      @NonNull HuaceCompassView bigCompass, @NonNull ImageButton btnAr,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnCompassToggle,
      @NonNull ImageButton btnMenu, @NonNull MaterialButton btnSavePosition,
      @NonNull ImageButton btnSelectArea, @NonNull ImageButton btnSpeak,
      @NonNull MaterialButton btnStakeoutDone, @NonNull ImageButton btnSurvey,
      @NonNull MaterialCardView cardNavigation, @NonNull LinearLayout geoTitle,
      @NonNull ImageView ivEw, @NonNull ImageView ivFillCut, @NonNull ImageView ivNs,
      @NonNull MaterialCardView layoutBottomCard, @NonNull LinearLayout layoutLeftBtn,
      @NonNull LinearLayout layoutRightBtn, @NonNull NavCompassView navCompass,
      @NonNull StakeoutNavigationView navView, @NonNull TextureView textureCamera,
      @NonNull TextView tvAreaInfo, @NonNull TextView tvAreaName, @NonNull TextView tvAreaValue,
      @NonNull TextView tvCurrentEast, @NonNull TextView tvCurrentHeight,
      @NonNull TextView tvCurrentNorth, @NonNull TextView tvDist, @NonNull TextView tvEwLabel,
      @NonNull TextView tvEwValue, @NonNull TextView tvFillCut, @NonNull TextView tvFillCutLabel,
      @NonNull TextView tvInOutStatus, @NonNull TextView tvNsLabel, @NonNull TextView tvNsValue,
      @NonNull TextView tvVertexList) {
    // Plain assignments with no checks: the non-null guarantee comes from bind, not from this
    // constructor.
    this.rootView = rootView;
    this.bigCompass = bigCompass;
    this.btnAr = btnAr;
    this.btnBack = btnBack;
    this.btnCompassToggle = btnCompassToggle;
    this.btnMenu = btnMenu;
    this.btnSavePosition = btnSavePosition;
    this.btnSelectArea = btnSelectArea;
    this.btnSpeak = btnSpeak;
    this.btnStakeoutDone = btnStakeoutDone;
    this.btnSurvey = btnSurvey;
    this.cardNavigation = cardNavigation;
    this.geoTitle = geoTitle;
    this.ivEw = ivEw;
    this.ivFillCut = ivFillCut;
    this.ivNs = ivNs;
    this.layoutBottomCard = layoutBottomCard;
    this.layoutLeftBtn = layoutLeftBtn;
    this.layoutRightBtn = layoutRightBtn;
    this.navCompass = navCompass;
    this.navView = navView;
    this.textureCamera = textureCamera;
    this.tvAreaInfo = tvAreaInfo;
    this.tvAreaName = tvAreaName;
    this.tvAreaValue = tvAreaValue;
    this.tvCurrentEast = tvCurrentEast;
    this.tvCurrentHeight = tvCurrentHeight;
    this.tvCurrentNorth = tvCurrentNorth;
    this.tvDist = tvDist;
    this.tvEwLabel = tvEwLabel;
    this.tvEwValue = tvEwValue;
    this.tvFillCut = tvFillCut;
    this.tvFillCutLabel = tvFillCutLabel;
    this.tvInOutStatus = tvInOutStatus;
    this.tvNsLabel = tvNsLabel;
    this.tvNsValue = tvNsValue;
    this.tvVertexList = tvVertexList;
  }

  /**
   * Returns the exact view object that was passed to bind, which is the layout's own root, not a
   * wrapper or parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attachment. The root is therefore created without layout
   * params from a parent, and the caller is responsible for placing it in a window or container.
   */
  @NonNull
  public static ActivityAreaStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater even when attachToParent is false so the root's layout
   * params can be generated for that parent type. A true attachToParent with a null parent fails
   * at addView with a NullPointerException.
   */
  @NonNull
  public static ActivityAreaStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. With true, LayoutInflater would return the parent
    // instead of the inflated root, and bind needs the layout's RelativeLayout root to cast and
    // search.
    View root = inflater.inflate(R.layout.activity_area_stakeout, parent, false);
    // Attachment is done by hand so that root stays the inflated view whatever the flag is.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added to the parent, so a missing view throws while the
    // new tree is already attached.
    return bind(root);
  }

  /**
   * Works on any existing tree, for example one that was inflated elsewhere. The root is cast to
   * RelativeLayout only after every lookup succeeds, so a root of another type that has all the
   * ids fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static ActivityAreaStakeoutBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block with its id for the error message.
    int id;
    // id is overwritten just before each lookup, so when a lookup breaks out it still holds that
    // lookup's id. For example, if big_compass and btn_ar are found but btn_back is not, the break
    // leaves id equal to R.id.btn_back. Lookups run in field-name order, so when several views are
    // absent only the first in this order is reported.
    missingId: {
      id = R.id.big_compass;
      // findChildViewById returns null when no view under rootView has the id. Its result type is
      // inferred from the variable, so a view that exists but has the wrong class throws
      // ClassCastException here rather than reaching the break.
      HuaceCompassView bigCompass = ViewBindings.findChildViewById(rootView, id);
      if (bigCompass == null) {
        break missingId;
      }

      id = R.id.btn_ar;
      ImageButton btnAr = ViewBindings.findChildViewById(rootView, id);
      if (btnAr == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_compass_toggle;
      ImageButton btnCompassToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnCompassToggle == null) {
        break missingId;
      }

      id = R.id.btn_menu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btn_save_position;
      MaterialButton btnSavePosition = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePosition == null) {
        break missingId;
      }

      id = R.id.btn_select_area;
      ImageButton btnSelectArea = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectArea == null) {
        break missingId;
      }

      id = R.id.btn_speak;
      ImageButton btnSpeak = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeak == null) {
        break missingId;
      }

      id = R.id.btn_stakeout_done;
      MaterialButton btnStakeoutDone = ViewBindings.findChildViewById(rootView, id);
      if (btnStakeoutDone == null) {
        break missingId;
      }

      id = R.id.btn_survey;
      ImageButton btnSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnSurvey == null) {
        break missingId;
      }

      id = R.id.card_navigation;
      MaterialCardView cardNavigation = ViewBindings.findChildViewById(rootView, id);
      if (cardNavigation == null) {
        break missingId;
      }

      id = R.id.geo_title;
      LinearLayout geoTitle = ViewBindings.findChildViewById(rootView, id);
      if (geoTitle == null) {
        break missingId;
      }

      id = R.id.iv_ew;
      ImageView ivEw = ViewBindings.findChildViewById(rootView, id);
      if (ivEw == null) {
        break missingId;
      }

      id = R.id.iv_fill_cut;
      ImageView ivFillCut = ViewBindings.findChildViewById(rootView, id);
      if (ivFillCut == null) {
        break missingId;
      }

      id = R.id.iv_ns;
      ImageView ivNs = ViewBindings.findChildViewById(rootView, id);
      if (ivNs == null) {
        break missingId;
      }

      id = R.id.layout_bottom_card;
      MaterialCardView layoutBottomCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomCard == null) {
        break missingId;
      }

      id = R.id.layout_left_btn;
      LinearLayout layoutLeftBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeftBtn == null) {
        break missingId;
      }

      id = R.id.layout_right_btn;
      LinearLayout layoutRightBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutRightBtn == null) {
        break missingId;
      }

      id = R.id.nav_compass;
      NavCompassView navCompass = ViewBindings.findChildViewById(rootView, id);
      if (navCompass == null) {
        break missingId;
      }

      id = R.id.nav_view;
      StakeoutNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // textureCamera is required like every other view. A layout without texture_camera makes the
      // whole bind fail, even though the other views are present.
      id = R.id.texture_camera;
      TextureView textureCamera = ViewBindings.findChildViewById(rootView, id);
      if (textureCamera == null) {
        break missingId;
      }

      id = R.id.tv_area_info;
      TextView tvAreaInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaInfo == null) {
        break missingId;
      }

      id = R.id.tv_area_name;
      TextView tvAreaName = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaName == null) {
        break missingId;
      }

      id = R.id.tv_area_value;
      TextView tvAreaValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaValue == null) {
        break missingId;
      }

      id = R.id.tv_current_east;
      TextView tvCurrentEast = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentEast == null) {
        break missingId;
      }

      id = R.id.tv_current_height;
      TextView tvCurrentHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentHeight == null) {
        break missingId;
      }

      id = R.id.tv_current_north;
      TextView tvCurrentNorth = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentNorth == null) {
        break missingId;
      }

      id = R.id.tv_dist;
      TextView tvDist = ViewBindings.findChildViewById(rootView, id);
      if (tvDist == null) {
        break missingId;
      }

      id = R.id.tv_ew_label;
      TextView tvEwLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEwLabel == null) {
        break missingId;
      }

      id = R.id.tv_ew_value;
      TextView tvEwValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEwValue == null) {
        break missingId;
      }

      id = R.id.tv_fill_cut;
      TextView tvFillCut = ViewBindings.findChildViewById(rootView, id);
      if (tvFillCut == null) {
        break missingId;
      }

      id = R.id.tv_fill_cut_label;
      TextView tvFillCutLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFillCutLabel == null) {
        break missingId;
      }

      id = R.id.tv_in_out_status;
      TextView tvInOutStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvInOutStatus == null) {
        break missingId;
      }

      id = R.id.tv_ns_label;
      TextView tvNsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNsLabel == null) {
        break missingId;
      }

      id = R.id.tv_ns_value;
      TextView tvNsValue = ViewBindings.findChildViewById(rootView, id);
      if (tvNsValue == null) {
        break missingId;
      }

      // This is the last required lookup. Reaching the return below means all of the fields, 36
      // views besides the root, were found.
      id = R.id.tv_vertex_list;
      TextView tvVertexList = ViewBindings.findChildViewById(rootView, id);
      if (tvVertexList == null) {
        break missingId;
      }

      // Reached only if no break occurred. The argument list follows the constructor's parameter
      // order one for one.
      return new ActivityAreaStakeoutBinding((RelativeLayout) rootView, bigCompass, btnAr, btnBack,
          btnCompassToggle, btnMenu, btnSavePosition, btnSelectArea, btnSpeak, btnStakeoutDone,
          btnSurvey, cardNavigation, geoTitle, ivEw, ivFillCut, ivNs, layoutBottomCard,
          layoutLeftBtn, layoutRightBtn, navCompass, navView, textureCamera, tvAreaInfo, tvAreaName,
          tvAreaValue, tvCurrentEast, tvCurrentHeight, tvCurrentNorth, tvDist, tvEwLabel, tvEwValue,
          tvFillCut, tvFillCutLabel, tvInOutStatus, tvNsLabel, tvNsValue, tvVertexList);
    }
    // Reached only through a break, with id set to the lookup that failed. getResourceName turns
    // it into the full resource name, which ends in id/ plus the entry, such as id/btn_back. It
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used for the missing view, and its message carries the resource
    // name resolved above so the absent view can be identified.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
