/*
 * Binds the thirty-three child views of the line stakeout layout to typed final fields, so callers
 * reach each view through one object instead of repeated id lookups. Both inflate methods build
 * the view tree from the layout and hand the root to bind. bind looks up each view by id in a
 * fixed order and either passes them all to the private constructor or throws naming the first id
 * it could not find. Nothing is reassigned after construction, so a binding always points at the
 * one view tree it was built from.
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
 * 线路放样页面ViewBinding类
 * 基于activity_line_stakeout.xml生成
 */
public final class ActivityLineStakeoutBinding implements ViewBinding {
    /**
     * The root of the bound tree, kept private and exposed through getRoot; it is the view bind
     * received, cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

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
    public final ImageButton btnSelectLine;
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
    public final ImageView ivLr;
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
    public final TextView tvChainage;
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
    public final TextView tvEndPoint;
    @NonNull
    public final TextView tvFillCut;
    @NonNull
    public final TextView tvFillCutLabel;
    @NonNull
    public final TextView tvLineName;
    @NonNull
    public final TextView tvLrLabel;
    @NonNull
    public final TextView tvOffset;
    @NonNull
    public final TextView tvStartPoint;

    /**
     * Private, so bind is the only way to get an instance. Many arguments share a type (thirteen
     * TextViews, seven ImageButtons), so swapping two of them in the call in bind would still
     * compile but would wire fields to the wrong views; the argument order there must match this
     * list exactly.
     */
    private ActivityLineStakeoutBinding(@NonNull RelativeLayout rootView,
            @NonNull HuaceCompassView bigCompass,
            @NonNull ImageButton btnAr,
            @NonNull ImageButton btnBack,
            @NonNull ImageButton btnCompassToggle,
            @NonNull ImageButton btnMenu,
            @NonNull MaterialButton btnSavePosition,
            @NonNull ImageButton btnSelectLine,
            @NonNull ImageButton btnSpeak,
            @NonNull MaterialButton btnStakeoutDone,
            @NonNull ImageButton btnSurvey,
            @NonNull MaterialCardView cardNavigation,
            @NonNull LinearLayout geoTitle,
            @NonNull ImageView ivFillCut,
            @NonNull ImageView ivLr,
            @NonNull MaterialCardView layoutBottomCard,
            @NonNull LinearLayout layoutLeftBtn,
            @NonNull LinearLayout layoutRightBtn,
            @NonNull NavCompassView navCompass,
            @NonNull StakeoutNavigationView navView,
            @NonNull TextureView textureCamera,
            @NonNull TextView tvChainage,
            @NonNull TextView tvCurrentEast,
            @NonNull TextView tvCurrentHeight,
            @NonNull TextView tvCurrentNorth,
            @NonNull TextView tvDesignElev,
            @NonNull TextView tvDist,
            @NonNull TextView tvEndPoint,
            @NonNull TextView tvFillCut,
            @NonNull TextView tvFillCutLabel,
            @NonNull TextView tvLineName,
            @NonNull TextView tvLrLabel,
            @NonNull TextView tvOffset,
            @NonNull TextView tvStartPoint) {
        // Plain field assignment: the binding holds the view objects found in bind and makes no
        // copies of them.
        this.rootView = rootView;
        this.bigCompass = bigCompass;
        this.btnAr = btnAr;
        this.btnBack = btnBack;
        this.btnCompassToggle = btnCompassToggle;
        this.btnMenu = btnMenu;
        this.btnSavePosition = btnSavePosition;
        this.btnSelectLine = btnSelectLine;
        this.btnSpeak = btnSpeak;
        this.btnStakeoutDone = btnStakeoutDone;
        this.btnSurvey = btnSurvey;
        this.cardNavigation = cardNavigation;
        this.geoTitle = geoTitle;
        this.ivFillCut = ivFillCut;
        this.ivLr = ivLr;
        this.layoutBottomCard = layoutBottomCard;
        this.layoutLeftBtn = layoutLeftBtn;
        this.layoutRightBtn = layoutRightBtn;
        this.navCompass = navCompass;
        this.navView = navView;
        this.textureCamera = textureCamera;
        this.tvChainage = tvChainage;
        this.tvCurrentEast = tvCurrentEast;
        this.tvCurrentHeight = tvCurrentHeight;
        this.tvCurrentNorth = tvCurrentNorth;
        this.tvDesignElev = tvDesignElev;
        this.tvDist = tvDist;
        this.tvEndPoint = tvEndPoint;
        this.tvFillCut = tvFillCut;
        this.tvFillCutLabel = tvFillCutLabel;
        this.tvLineName = tvLineName;
        this.tvLrLabel = tvLrLabel;
        this.tvOffset = tvOffset;
        this.tvStartPoint = tvStartPoint;
    }

    /**
     * Returns the same object bind cast, typed as RelativeLayout so callers need no cast of their
     * own.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflating with no parent and no attachment. With a null parent, LayoutInflater
     * does not turn the root element's layout_ attributes into LayoutParams, so the caller or the
     * window must supply them.
     */
    @NonNull
    public static ActivityLineStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Creates the view tree and binds it in one step. When attachToParent is true, parent must be
     * non-null; a null parent with true fails at addView with a NullPointerException.
     */
    @NonNull
    public static ActivityLineStakeoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false here even when attachment is wanted. With true, LayoutInflater returns the
        // parent rather than the inflated root, and bind would then search and cast the wrong
        // view. Passing parent still lets the inflater build LayoutParams that fit that parent.
        View root = inflater.inflate(R.layout.activity_line_stakeout, parent, false);
        // Attaching by hand after inflating keeps root pointing at the layout's own top view,
        // which is what bind needs.
        if (attachToParent) {
            parent.addView(root);
        }
        // The binding is built whether or not the view was attached; a missing id throws here
        // before the caller gets anything back.
        return bind(root);
    }

    /**
     * Works on any view tree that contains these ids, not only one from inflate. The lookups run
     * in declaration order, and the first view not found ends the search, so the error names that
     * id even when later ones are missing too.
     */
    @NonNull
    public static ActivityLineStakeoutBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, once the labeled block is left, it still holds the
        // id whose lookup returned null.
        int id;
        // A break from this block is the only route to the error code below it. The success path
        // returns from inside the block, so code after it runs only when a view was missing.
        missingId: {
            id = R.id.big_compass;
            // findChildViewById searches rootView's descendants and returns null when none has
            // this id. The result is assigned as the declared type with no runtime check here, so
            // a view of another class under this id would fail with a ClassCastException at this
            // assignment, not with the missing-id message.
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

            // Two of the buttons are MaterialButton rather than ImageButton; the layout must
            // declare that class for these ids or the assignment fails as described above.
            id = R.id.btn_save_position;
            MaterialButton btnSavePosition = ViewBindings.findChildViewById(rootView, id);
            if (btnSavePosition == null) {
                break missingId;
            }

            id = R.id.btn_select_line;
            ImageButton btnSelectLine = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectLine == null) {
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

            // Both card containers are MaterialCardView; the two LinearLayout containers that
            // follow are looked up the same way and are required just like the leaf views.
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

            id = R.id.iv_lr;
            ImageView ivLr = ViewBindings.findChildViewById(rootView, id);
            if (ivLr == null) {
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

            // The next two lookups use view classes from the app's own survey package; the layout
            // must declare these exact classes for the ids.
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

            // The TextureView is bound like any other view; this lookup does nothing to its
            // surface.
            id = R.id.texture_camera;
            TextureView textureCamera = ViewBindings.findChildViewById(rootView, id);
            if (textureCamera == null) {
                break missingId;
            }

            // The remaining lookups are all TextViews. One missing id here stops the search just
            // as an earlier one would.
            id = R.id.tv_chainage;
            TextView tvChainage = ViewBindings.findChildViewById(rootView, id);
            if (tvChainage == null) {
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

            id = R.id.tv_end_point;
            TextView tvEndPoint = ViewBindings.findChildViewById(rootView, id);
            if (tvEndPoint == null) {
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

            id = R.id.tv_line_name;
            TextView tvLineName = ViewBindings.findChildViewById(rootView, id);
            if (tvLineName == null) {
                break missingId;
            }

            id = R.id.tv_lr_label;
            TextView tvLrLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvLrLabel == null) {
                break missingId;
            }

            id = R.id.tv_offset;
            TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
            if (tvOffset == null) {
                break missingId;
            }

            // Last of the thirty-three checks; reaching the return below means every lookup
            // succeeded.
            id = R.id.tv_start_point;
            TextView tvStartPoint = ViewBindings.findChildViewById(rootView, id);
            if (tvStartPoint == null) {
                break missingId;
            }

            // rootView is cast only at this point, after all children were found. A root that is
            // not a RelativeLayout throws ClassCastException here instead of the missing-id
            // message, and the root's own id is never checked.
            return new ActivityLineStakeoutBinding((RelativeLayout) rootView, bigCompass, btnAr,
                    btnBack, btnCompassToggle, btnMenu, btnSavePosition, btnSelectLine, btnSpeak,
                    btnStakeoutDone, btnSurvey, cardNavigation, geoTitle, ivFillCut, ivLr,
                    layoutBottomCard, layoutLeftBtn, layoutRightBtn, navCompass, navView,
                    textureCamera, tvChainage, tvCurrentEast, tvCurrentHeight, tvCurrentNorth,
                    tvDesignElev, tvDist, tvEndPoint, tvFillCut, tvFillCutLabel, tvLineName,
                    tvLrLabel, tvOffset, tvStartPoint);
        }
        // getResourceName gives the full name in package:type/entry form. For example, if
        // tv_offset were absent, the message would end with ":id/tv_offset", and every id before
        // it in the order above would have been found.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps the @NonNull contract on bind and on both
        // inflate methods, so callers never see a partly built binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
