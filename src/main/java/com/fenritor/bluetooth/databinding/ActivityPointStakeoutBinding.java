/*
 * Turns the activity_point_stakeout layout into one object whose public final fields hold its
 * child views, so callers use those fields instead of calling findViewById. The inflate overloads
 * build the view tree and pass its root to bind, which finds each required child by id, in a fixed
 * order, and then calls the private constructor. If any id is absent, no binding is built and bind
 * throws with that id's resource name. The instance holds no state beyond these references, set
 * once and never changed.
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
 * Instances can only come from bind, directly or through inflate, because the constructor is
 * private.
 */
public final class ActivityPointStakeoutBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed through getRoot; bind casts the view it receives to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Set from the R.id.big_compass lookup in bind; like every field here it is non-null on any
   * binding that bind returns.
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

  /**
   * The declared type must match the class in the layout, since findChildViewById's result is cast
   * on assignment in bind and a mismatch throws ClassCastException there.
   */
  @NonNull
  public final MaterialButton btnNextTarget;

  @NonNull
  public final MaterialButton btnPrevTarget;

  @NonNull
  public final MaterialButton btnSavePosition;

  @NonNull
  public final ImageButton btnSetting;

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
  public final ImageView ivFillCut;

  @NonNull
  public final ImageView ivNav1;

  @NonNull
  public final ImageView ivNav2;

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

  /**
   * A TextureView found by R.id.texture_camera; the binding only holds the reference and sets up
   * no surface or listener for it.
   */
  @NonNull
  public final TextureView textureCamera;

  @NonNull
  public final TextView tvAcc;

  @NonNull
  public final TextView tvCurrentEast;

  @NonNull
  public final TextView tvCurrentHeight;

  @NonNull
  public final TextView tvCurrentNorth;

  @NonNull
  public final TextView tvDesignElev;

  @NonNull
  public final TextView tvDist;

  @NonNull
  public final TextView tvFillCut;

  @NonNull
  public final TextView tvFillCutLabel;

  @NonNull
  public final TextView tvFixType;

  @NonNull
  public final TextView tvNavLabel1;

  @NonNull
  public final TextView tvNavLabel2;

  @NonNull
  public final TextView tvNavValue1;

  @NonNull
  public final TextView tvNavValue2;

  @NonNull
  public final TextView tvSats;

  @NonNull
  public final TextView tvTargetEast;

  @NonNull
  public final TextView tvTargetHeight;

  @NonNull
  public final TextView tvTargetName;

  @NonNull
  public final TextView tvTargetNorth;

  /**
   * All arguments are the views bind has already found and checked for null, so the constructor
   * does no checks of its own.
   */
  private ActivityPointStakeoutBinding(@NonNull RelativeLayout rootView,
      @NonNull HuaceCompassView bigCompass, @NonNull ImageButton btnAr,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnCompassToggle,
      @NonNull ImageButton btnMenu, @NonNull MaterialButton btnNextTarget,
      @NonNull MaterialButton btnPrevTarget, @NonNull MaterialButton btnSavePosition,
      @NonNull ImageButton btnSetting, @NonNull ImageButton btnSpeak,
      @NonNull MaterialButton btnStakeoutDone, @NonNull ImageButton btnSurvey,
      @NonNull MaterialCardView cardNavigation, @NonNull LinearLayout geoTitle,
      @NonNull ImageView ivFillCut, @NonNull ImageView ivNav1, @NonNull ImageView ivNav2,
      @NonNull MaterialCardView layoutBottomCard, @NonNull LinearLayout layoutLeftBtn,
      @NonNull LinearLayout layoutRightBtn, @NonNull NavCompassView navCompass,
      @NonNull StakeoutNavigationView navView, @NonNull TextureView textureCamera,
      @NonNull TextView tvAcc, @NonNull TextView tvCurrentEast, @NonNull TextView tvCurrentHeight,
      @NonNull TextView tvCurrentNorth, @NonNull TextView tvDesignElev, @NonNull TextView tvDist,
      @NonNull TextView tvFillCut, @NonNull TextView tvFillCutLabel, @NonNull TextView tvFixType,
      @NonNull TextView tvNavLabel1, @NonNull TextView tvNavLabel2, @NonNull TextView tvNavValue1,
      @NonNull TextView tvNavValue2, @NonNull TextView tvSats, @NonNull TextView tvTargetEast,
      @NonNull TextView tvTargetHeight, @NonNull TextView tvTargetName,
      @NonNull TextView tvTargetNorth) {
    // Plain assignments in the same order as the parameters; because the fields are final, a
    // binding never points at a different view later.
    this.rootView = rootView;
    this.bigCompass = bigCompass;
    this.btnAr = btnAr;
    this.btnBack = btnBack;
    this.btnCompassToggle = btnCompassToggle;
    this.btnMenu = btnMenu;
    this.btnNextTarget = btnNextTarget;
    this.btnPrevTarget = btnPrevTarget;
    this.btnSavePosition = btnSavePosition;
    this.btnSetting = btnSetting;
    this.btnSpeak = btnSpeak;
    this.btnStakeoutDone = btnStakeoutDone;
    this.btnSurvey = btnSurvey;
    this.cardNavigation = cardNavigation;
    this.geoTitle = geoTitle;
    this.ivFillCut = ivFillCut;
    this.ivNav1 = ivNav1;
    this.ivNav2 = ivNav2;
    this.layoutBottomCard = layoutBottomCard;
    this.layoutLeftBtn = layoutLeftBtn;
    this.layoutRightBtn = layoutRightBtn;
    this.navCompass = navCompass;
    this.navView = navView;
    this.textureCamera = textureCamera;
    this.tvAcc = tvAcc;
    this.tvCurrentEast = tvCurrentEast;
    this.tvCurrentHeight = tvCurrentHeight;
    this.tvCurrentNorth = tvCurrentNorth;
    this.tvDesignElev = tvDesignElev;
    this.tvDist = tvDist;
    this.tvFillCut = tvFillCut;
    this.tvFillCutLabel = tvFillCutLabel;
    this.tvFixType = tvFixType;
    this.tvNavLabel1 = tvNavLabel1;
    this.tvNavLabel2 = tvNavLabel2;
    this.tvNavValue1 = tvNavValue1;
    this.tvNavValue2 = tvNavValue2;
    this.tvSats = tvSats;
    this.tvTargetEast = tvTargetEast;
    this.tvTargetHeight = tvTargetHeight;
    this.tvTargetName = tvTargetName;
    this.tvTargetNorth = tvTargetNorth;
  }

  /**
   * Returns the same RelativeLayout that was passed to bind, which a caller can hand to
   * setContentView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and attachToParent false, so the root comes
   * back detached.
   */
  @NonNull
  public static ActivityPointStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only when attachToParent is false, because parent.addView is called
   * on it otherwise.
   */
  @NonNull
  public static ActivityPointStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attachToParent is true. A non-null parent
    // still lets the inflater build layout params for the root, and the root is added by hand
    // below.
    View root = inflater.inflate(R.layout.activity_point_stakeout, parent, false);
    // When attachToParent is true, the root is added to parent before bind runs. Its children are
    // found under the root itself, so attaching first does not change any lookup.
    if (attachToParent) {
      parent.addView(root);
    }
    // The result is the same as calling bind on a root inflated some other way; the parent plays
    // no part in the lookups.
    return bind(root);
  }

  /**
   * Checks each required id in the order written, and the first one missing ends the checks. For
   * example, if btn_back is absent, the lookups after it are never made and the exception names
   * btn_back.
   */
  @NonNull
  public static ActivityPointStakeoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Leaving this block through break is the only way to reach the throw below; finishing every
    // lookup returns from inside it.
    missingId: {
      // id is set before each lookup, so when a lookup returns null the variable still holds the
      // id that failed, and the error message can be built from it.
      id = R.id.big_compass;
      // findChildViewById returns null when no view under rootView has this id. The result type
      // comes from the variable it is assigned to.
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

      id = R.id.btn_next_target;
      MaterialButton btnNextTarget = ViewBindings.findChildViewById(rootView, id);
      if (btnNextTarget == null) {
        break missingId;
      }

      id = R.id.btn_prev_target;
      MaterialButton btnPrevTarget = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevTarget == null) {
        break missingId;
      }

      id = R.id.btn_save_position;
      MaterialButton btnSavePosition = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePosition == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      ImageButton btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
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

      // Two fields here are MaterialCardView, this one and layoutBottomCard, each found by its own
      // id.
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

      id = R.id.iv_fill_cut;
      ImageView ivFillCut = ViewBindings.findChildViewById(rootView, id);
      if (ivFillCut == null) {
        break missingId;
      }

      id = R.id.iv_nav1;
      ImageView ivNav1 = ViewBindings.findChildViewById(rootView, id);
      if (ivNav1 == null) {
        break missingId;
      }

      id = R.id.iv_nav2;
      ImageView ivNav2 = ViewBindings.findChildViewById(rootView, id);
      if (ivNav2 == null) {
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

      // navCompass and bigCompass are separate lookups with different view classes; neither can
      // stand in for the other in the layout.
      id = R.id.nav_compass;
      NavCompassView navCompass = ViewBindings.findChildViewById(rootView, id);
      if (navCompass == null) {
        break missingId;
      }

      // A StakeoutNavigationView must exist under the root for the binding to be built at all,
      // like every other view in this block.
      id = R.id.nav_view;
      StakeoutNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.texture_camera;
      TextureView textureCamera = ViewBindings.findChildViewById(rootView, id);
      if (textureCamera == null) {
        break missingId;
      }

      id = R.id.tv_acc;
      TextView tvAcc = ViewBindings.findChildViewById(rootView, id);
      if (tvAcc == null) {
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

      // Text views make up the largest group of checks. Adding a view to the layout with an id
      // that is already checked here changes nothing unless the field type also matches.
      id = R.id.tv_design_elev;
      TextView tvDesignElev = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignElev == null) {
        break missingId;
      }

      id = R.id.tv_dist;
      TextView tvDist = ViewBindings.findChildViewById(rootView, id);
      if (tvDist == null) {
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

      id = R.id.tv_fix_type;
      TextView tvFixType = ViewBindings.findChildViewById(rootView, id);
      if (tvFixType == null) {
        break missingId;
      }

      id = R.id.tv_nav_label1;
      TextView tvNavLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_nav_label2;
      TextView tvNavLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_nav_value1;
      TextView tvNavValue1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavValue1 == null) {
        break missingId;
      }

      id = R.id.tv_nav_value2;
      TextView tvNavValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNavValue2 == null) {
        break missingId;
      }

      id = R.id.tv_sats;
      TextView tvSats = ViewBindings.findChildViewById(rootView, id);
      if (tvSats == null) {
        break missingId;
      }

      id = R.id.tv_target_east;
      TextView tvTargetEast = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetEast == null) {
        break missingId;
      }

      id = R.id.tv_target_height;
      TextView tvTargetHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetHeight == null) {
        break missingId;
      }

      id = R.id.tv_target_name;
      TextView tvTargetName = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetName == null) {
        break missingId;
      }

      // The last lookup; once it succeeds, every local variable in this block is known to be
      // non-null.
      id = R.id.tv_target_north;
      TextView tvTargetNorth = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetNorth == null) {
        break missingId;
      }

      // Reached only after all lookups succeed. The cast requires the root passed to bind to be a
      // RelativeLayout, or a ClassCastException is thrown here after all the lookups have already
      // been done.
      return new ActivityPointStakeoutBinding((RelativeLayout) rootView, bigCompass, btnAr,
          btnBack, btnCompassToggle, btnMenu, btnNextTarget, btnPrevTarget, btnSavePosition,
          btnSetting, btnSpeak, btnStakeoutDone, btnSurvey, cardNavigation, geoTitle, ivFillCut,
          ivNav1, ivNav2, layoutBottomCard, layoutLeftBtn, layoutRightBtn, navCompass, navView,
          textureCamera, tvAcc, tvCurrentEast, tvCurrentHeight, tvCurrentNorth, tvDesignElev, tvDist,
          tvFillCut, tvFillCutLabel, tvFixType, tvNavLabel1, tvNavLabel2, tvNavValue1, tvNavValue2,
          tvSats, tvTargetEast, tvTargetHeight, tvTargetName, tvTargetNorth);
    }
    // Turns the numeric id kept from the failed lookup into its resource name, in the form
    // package:id/entry, so the message shows which layout id is missing rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports any missing required view as a NullPointerException, the same failure a caller would
    // get by using a null field, but raised at bind time with the id named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
