/*
 * Gives typed, final references to the views of the R.layout.fragment_point_survey layout, so
 * callers reach each view as a field instead of looking it up by id at each use. Control enters
 * through either inflate overload, which builds the view tree and passes its root to bind, or
 * straight through bind when a caller already has the inflated root. bind looks up every id under
 * that root in a fixed order and, only if all are found, hands them to the private constructor.
 * The first absent id stops the lookup with a NullPointerException naming it. An instance holds no
 * mutable state: every field is final and set once.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/**
 * 点测量 Fragment 视图绑定类
 */
public final class FragmentPointSurveyBinding implements ViewBinding {
    /**
     * Root of the bound tree, kept private and exposed only through getRoot so callers cannot swap
     * it; bind casts the view it is given to RelativeLayout before storing it, so that cast is
     * what fixes this type.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Each public field below is assigned exactly once in the constructor from a lookup in bind
     * that was already checked for null, so the NonNull annotations hold for the whole life of an
     * instance and callers need no null checks.
     */
    @NonNull
    public final MaterialButton btnCodePick;
    @NonNull
    public final MaterialButton btnCollect;
    @NonNull
    public final MaterialButton btnContinuous;
    @NonNull
    public final MaterialButton btnFinishAverage;
    /**
     * Typed as LinearLayout although the name reads as a button; callers get only LinearLayout and
     * View methods here. If the view carrying this id in the layout is of another class, bind
     * fails on the assignment with a ClassCastException instead of the missing-view
     * NullPointerException.
     */
    @NonNull
    public final LinearLayout btnMenu;
    @NonNull
    public final MaterialButton btnMultiSample;
    @NonNull
    public final LinearLayout btnOffset;
    @NonNull
    public final LinearLayout btnPointLibrary;
    @NonNull
    public final LinearLayout btnPointType;
    @NonNull
    public final LinearLayout btnSettings;
    /**
     * Held as a plain TextView, not a MaterialButton like the other btn fields, so click handling
     * goes through the View listener methods and any MaterialButton API is unavailable on it.
     */
    @NonNull
    public final TextView btnToggleDms;
    @NonNull
    public final LinearLayout cardCoordinate;
    /**
     * Declared as the base View type, so bind accepts any view class under this id and callers can
     * use only View methods without casting.
     */
    @NonNull
    public final View dividerCoords;
    /**
     * The four EditText fields expose the editable text directly; the til fields further down are
     * typed separately as TextInputLayout, so each needs its own lookup and its own id.
     */
    @NonNull
    public final EditText etAntHeight;
    @NonNull
    public final EditText etCode;
    @NonNull
    public final EditText etPointName;
    @NonNull
    public final EditText etRemark;
    @NonNull
    public final LinearLayout layoutAntHeight;
    @NonNull
    public final LinearLayout layoutBottomStatus;
    @NonNull
    public final LinearLayout layoutCodeBar;
    @NonNull
    public final LinearLayout layoutLeftToolbar;
    /**
     * Held as a FrameLayout, so a caller that adds child views to it gets FrameLayout layout rules
     * and parameters.
     */
    @NonNull
    public final FrameLayout layoutMapArea;
    @NonNull
    public final LinearLayout layoutModeStatus;
    @NonNull
    public final LinearLayout layoutMultiSampleStatus;
    @NonNull
    public final LinearLayout layoutReceiverInfo;
    @NonNull
    public final LinearLayout layoutToolbar;
    @NonNull
    public final LinearLayout layoutWgs84;
    @NonNull
    public final LinearLayout layoutWgs84Alt;
    /**
     * The RecyclerView arrives with no adapter or layout manager set by this class; whatever code
     * uses the binding must attach them before the list can show rows.
     */
    @NonNull
    public final RecyclerView rvSurveyPoints;
    /**
     * The three TextInputLayout fields are looked up by their own ids, not reached through the
     * EditText fields, so a layout in which they are not ancestors of the matching EditText still
     * binds without error.
     */
    @NonNull
    public final TextInputLayout tilCode;
    @NonNull
    public final TextInputLayout tilPointName;
    @NonNull
    public final TextInputLayout tilRemark;
    /**
     * From here on every field is a TextView; this class only stores them and never sets text,
     * visibility or listeners, so all of that belongs to the code holding the binding.
     */
    @NonNull
    public final TextView tvAccuracy;
    @NonNull
    public final TextView tvAgeOfDiff;
    @NonNull
    public final TextView tvBottomAge;
    /**
     * The field name drops the underscore that the resource id tv_bottom_dist_2d carries before
     * the digit; searches for the id will not match this name.
     */
    @NonNull
    public final TextView tvBottomDist2d;
    @NonNull
    public final TextView tvBottomEast;
    @NonNull
    public final TextView tvBottomHeight;
    @NonNull
    public final TextView tvBottomNorth;
    @NonNull
    public final TextView tvBottomPdop;
    /**
     * Unlike tvBottomDist2d, the id for tvBottomTitleDist2d is tv_bottom_title_dist2d with no
     * underscore before the digit, so the two ids do not follow one pattern.
     */
    @NonNull
    public final TextView tvBottomTitleAge;
    @NonNull
    public final TextView tvBottomTitleDist2d;
    @NonNull
    public final TextView tvBottomTitleEast;
    @NonNull
    public final TextView tvBottomTitleHeight;
    @NonNull
    public final TextView tvBottomTitleNorth;
    @NonNull
    public final TextView tvBottomTitlePdop;
    @NonNull
    public final TextView tvCoordSystem;
    @NonNull
    public final TextView tvEast;
    @NonNull
    public final TextView tvFixType;
    @NonNull
    public final TextView tvFloatBaseDist;
    @NonNull
    public final TextView tvFloatDiff;
    @NonNull
    public final TextView tvFloatPdop;
    @NonNull
    public final TextView tvHdop;
    @NonNull
    public final TextView tvHeight;
    @NonNull
    public final TextView tvModeInfo1;
    @NonNull
    public final TextView tvModeInfo2;
    @NonNull
    public final TextView tvModeTitle;
    @NonNull
    public final TextView tvMultiSampleAvg;
    @NonNull
    public final TextView tvMultiSampleInfo;
    @NonNull
    public final TextView tvMultiSampleStd;
    @NonNull
    public final TextView tvNorth;
    @NonNull
    public final TextView tvPlaneLabel;
    @NonNull
    public final TextView tvPointCount;
    @NonNull
    public final TextView tvReceiverConnect;
    @NonNull
    public final TextView tvReceiverPrecision;
    @NonNull
    public final TextView tvReceiverSatellites;
    @NonNull
    public final TextView tvReceiverSolution;
    @NonNull
    public final TextView tvSatelliteCount;
    @NonNull
    public final TextView tvSurveyMethodLabel;
    @NonNull
    public final TextView tvWgs84Alt;
    @NonNull
    public final TextView tvWgs84Label;
    @NonNull
    public final TextView tvWgs84Lat;
    @NonNull
    public final TextView tvWgs84Lon;

    /**
     * Private, so bind is the only way to build an instance, and every argument it receives has
     * already passed bind's null check. The parameter order must match the argument list in bind
     * exactly; many neighbouring parameters share a type, so a swapped pair would still compile
     * and silently bind the wrong view to a field.
     */
    private FragmentPointSurveyBinding(@NonNull RelativeLayout rootView,
                                       @NonNull MaterialButton btnCodePick,
                                       @NonNull MaterialButton btnCollect,
                                       @NonNull MaterialButton btnContinuous,
                                       @NonNull MaterialButton btnFinishAverage,
                                       @NonNull LinearLayout btnMenu,
                                       @NonNull MaterialButton btnMultiSample,
                                       @NonNull LinearLayout btnOffset,
                                       @NonNull LinearLayout btnPointLibrary,
                                       @NonNull LinearLayout btnPointType,
                                       @NonNull LinearLayout btnSettings,
                                       @NonNull TextView btnToggleDms,
                                       @NonNull LinearLayout cardCoordinate,
                                       @NonNull View dividerCoords,
                                       @NonNull EditText etAntHeight,
                                       @NonNull EditText etCode,
                                       @NonNull EditText etPointName,
                                       @NonNull EditText etRemark,
                                       @NonNull LinearLayout layoutAntHeight,
                                       @NonNull LinearLayout layoutBottomStatus,
                                       @NonNull LinearLayout layoutCodeBar,
                                       @NonNull LinearLayout layoutLeftToolbar,
                                       @NonNull FrameLayout layoutMapArea,
                                       @NonNull LinearLayout layoutModeStatus,
                                       @NonNull LinearLayout layoutMultiSampleStatus,
                                       @NonNull LinearLayout layoutReceiverInfo,
                                       @NonNull LinearLayout layoutToolbar,
                                       @NonNull LinearLayout layoutWgs84,
                                       @NonNull LinearLayout layoutWgs84Alt,
                                       @NonNull RecyclerView rvSurveyPoints,
                                       @NonNull TextInputLayout tilCode,
                                       @NonNull TextInputLayout tilPointName,
                                       @NonNull TextInputLayout tilRemark,
                                       @NonNull TextView tvAccuracy,
                                       @NonNull TextView tvAgeOfDiff,
                                       @NonNull TextView tvBottomAge,
                                       @NonNull TextView tvBottomDist2d,
                                       @NonNull TextView tvBottomEast,
                                       @NonNull TextView tvBottomHeight,
                                       @NonNull TextView tvBottomNorth,
                                       @NonNull TextView tvBottomPdop,
                                       @NonNull TextView tvBottomTitleAge,
                                       @NonNull TextView tvBottomTitleDist2d,
                                       @NonNull TextView tvBottomTitleEast,
                                       @NonNull TextView tvBottomTitleHeight,
                                       @NonNull TextView tvBottomTitleNorth,
                                       @NonNull TextView tvBottomTitlePdop,
                                       @NonNull TextView tvCoordSystem,
                                       @NonNull TextView tvEast,
                                       @NonNull TextView tvFixType,
                                       @NonNull TextView tvFloatBaseDist,
                                       @NonNull TextView tvFloatDiff,
                                       @NonNull TextView tvFloatPdop,
                                       @NonNull TextView tvHdop,
                                       @NonNull TextView tvHeight,
                                       @NonNull TextView tvModeInfo1,
                                       @NonNull TextView tvModeInfo2,
                                       @NonNull TextView tvModeTitle,
                                       @NonNull TextView tvMultiSampleAvg,
                                       @NonNull TextView tvMultiSampleInfo,
                                       @NonNull TextView tvMultiSampleStd,
                                       @NonNull TextView tvNorth,
                                       @NonNull TextView tvPlaneLabel,
                                       @NonNull TextView tvPointCount,
                                       @NonNull TextView tvReceiverConnect,
                                       @NonNull TextView tvReceiverPrecision,
                                       @NonNull TextView tvReceiverSatellites,
                                       @NonNull TextView tvReceiverSolution,
                                       @NonNull TextView tvSatelliteCount,
                                       @NonNull TextView tvSurveyMethodLabel,
                                       @NonNull TextView tvWgs84Alt,
                                       @NonNull TextView tvWgs84Label,
                                       @NonNull TextView tvWgs84Lat,
                                       @NonNull TextView tvWgs84Lon) {
        // Plain field assignments with no copying or checks; the instance keeps the very view
        // objects found in the tree, so changes made through a field show on screen.
        this.rootView = rootView;
        this.btnCodePick = btnCodePick;
        this.btnCollect = btnCollect;
        this.btnContinuous = btnContinuous;
        this.btnFinishAverage = btnFinishAverage;
        this.btnMenu = btnMenu;
        this.btnMultiSample = btnMultiSample;
        this.btnOffset = btnOffset;
        this.btnPointLibrary = btnPointLibrary;
        this.btnPointType = btnPointType;
        this.btnSettings = btnSettings;
        this.btnToggleDms = btnToggleDms;
        this.cardCoordinate = cardCoordinate;
        this.dividerCoords = dividerCoords;
        this.etAntHeight = etAntHeight;
        this.etCode = etCode;
        this.etPointName = etPointName;
        this.etRemark = etRemark;
        this.layoutAntHeight = layoutAntHeight;
        this.layoutBottomStatus = layoutBottomStatus;
        this.layoutCodeBar = layoutCodeBar;
        this.layoutLeftToolbar = layoutLeftToolbar;
        this.layoutMapArea = layoutMapArea;
        this.layoutModeStatus = layoutModeStatus;
        this.layoutMultiSampleStatus = layoutMultiSampleStatus;
        this.layoutReceiverInfo = layoutReceiverInfo;
        this.layoutToolbar = layoutToolbar;
        this.layoutWgs84 = layoutWgs84;
        this.layoutWgs84Alt = layoutWgs84Alt;
        this.rvSurveyPoints = rvSurveyPoints;
        this.tilCode = tilCode;
        this.tilPointName = tilPointName;
        this.tilRemark = tilRemark;
        this.tvAccuracy = tvAccuracy;
        this.tvAgeOfDiff = tvAgeOfDiff;
        this.tvBottomAge = tvBottomAge;
        this.tvBottomDist2d = tvBottomDist2d;
        this.tvBottomEast = tvBottomEast;
        this.tvBottomHeight = tvBottomHeight;
        this.tvBottomNorth = tvBottomNorth;
        this.tvBottomPdop = tvBottomPdop;
        this.tvBottomTitleAge = tvBottomTitleAge;
        this.tvBottomTitleDist2d = tvBottomTitleDist2d;
        this.tvBottomTitleEast = tvBottomTitleEast;
        this.tvBottomTitleHeight = tvBottomTitleHeight;
        this.tvBottomTitleNorth = tvBottomTitleNorth;
        this.tvBottomTitlePdop = tvBottomTitlePdop;
        this.tvCoordSystem = tvCoordSystem;
        this.tvEast = tvEast;
        this.tvFixType = tvFixType;
        this.tvFloatBaseDist = tvFloatBaseDist;
        this.tvFloatDiff = tvFloatDiff;
        this.tvFloatPdop = tvFloatPdop;
        this.tvHdop = tvHdop;
        this.tvHeight = tvHeight;
        this.tvModeInfo1 = tvModeInfo1;
        this.tvModeInfo2 = tvModeInfo2;
        this.tvModeTitle = tvModeTitle;
        this.tvMultiSampleAvg = tvMultiSampleAvg;
        this.tvMultiSampleInfo = tvMultiSampleInfo;
        this.tvMultiSampleStd = tvMultiSampleStd;
        this.tvNorth = tvNorth;
        this.tvPlaneLabel = tvPlaneLabel;
        this.tvPointCount = tvPointCount;
        this.tvReceiverConnect = tvReceiverConnect;
        this.tvReceiverPrecision = tvReceiverPrecision;
        this.tvReceiverSatellites = tvReceiverSatellites;
        this.tvReceiverSolution = tvReceiverSolution;
        this.tvSatelliteCount = tvSatelliteCount;
        this.tvSurveyMethodLabel = tvSurveyMethodLabel;
        this.tvWgs84Alt = tvWgs84Alt;
        this.tvWgs84Label = tvWgs84Label;
        this.tvWgs84Lat = tvWgs84Lat;
        this.tvWgs84Lon = tvWgs84Lon;
    }

    /**
     * Narrows the ViewBinding return type from View to RelativeLayout, so callers get
     * RelativeLayout methods without casting; it returns the same object each call.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form for callers with no parent container, passing a null parent. With no
     * parent, LayoutInflater does not turn the layout root's layout_ attributes into LayoutParams,
     * so the caller must supply LayoutParams when it later adds the root somewhere.
     */
    @NonNull
    public static FragmentPointSurveyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The attachToParent flag is handled here rather than inside LayoutInflater. When it is true,
     * parent must not be null, because addView is then called on it directly.
     */
    @NonNull
    public static FragmentPointSurveyBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // attachToRoot is always false here even when attaching is requested, so the call returns
        // the layout's own root instead of the parent; bind needs that root for its RelativeLayout
        // cast. Passing a non-null parent still lets the inflater build LayoutParams for the root
        // from it.
        View root = inflater.inflate(R.layout.fragment_point_survey, parent, false);
        // Attaching here with a single addView gives the same tree as letting the inflater attach,
        // while keeping the returned view as the layout root.
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws because an id is absent, the
            // root stays attached to parent.
            parent.addView(root);
        }
        // All lookups and the missing-view check happen in bind, so both inflate overloads and
        // direct callers of bind share one failure path.
        return bind(root);
    }

    /**
     * Takes the root of an already inflated fragment_point_survey tree and resolves every field.
     * It throws NullPointerException when an id is absent and ClassCastException when a found
     * view, or the root itself, is not of the declared type. It performs only lookups and never
     * inflates or changes the tree.
     */
    @NonNull
    public static FragmentPointSurveyBinding bind(@NonNull View rootView) {
        // id always holds the most recent id looked up, so when a lookup returns null the code
        // after all the nested blocks knows which view was absent without a separate flag.
        int id;
        // Lookups run in alphabetical order of field name. The order changes only which id is
        // reported when several are missing: the first one absent in this order is the one named.
        id = R.id.btn_code_pick;
        // ViewBindings.findChildViewById searches the children of rootView, not rootView itself,
        // and returns null when rootView is not a ViewGroup. In that case this first lookup fails
        // and the error names btn_code_pick, even if the view given was of the right layout but
        // had no children.
        MaterialButton btnCodePick = ViewBindings.findChildViewById(rootView, id);
        // Each successful lookup opens one more nested block, and the constructor call sits in the
        // innermost one. Any null skips every remaining block and falls through to the error code
        // at the end of the method.
        if (btnCodePick != null) {
        // The id is set before the lookup it belongs to, so if this lookup returns null, id
        // already names btn_collect when control reaches the error code.
        id = R.id.btn_collect;
            MaterialButton btnCollect = ViewBindings.findChildViewById(rootView, id);
            if (btnCollect != null) {
        id = R.id.btn_continuous;
            MaterialButton btnContinuous = ViewBindings.findChildViewById(rootView, id);
            if (btnContinuous != null) {
        id = R.id.btn_finish_average;
            MaterialButton btnFinishAverage = ViewBindings.findChildViewById(rootView, id);
            if (btnFinishAverage != null) {
        id = R.id.btn_menu;
            LinearLayout btnMenu = ViewBindings.findChildViewById(rootView, id);
            if (btnMenu != null) {
        id = R.id.btn_multi_sample;
            MaterialButton btnMultiSample = ViewBindings.findChildViewById(rootView, id);
            if (btnMultiSample != null) {
        id = R.id.btn_offset;
            LinearLayout btnOffset = ViewBindings.findChildViewById(rootView, id);
            if (btnOffset != null) {
        id = R.id.btn_point_library;
            LinearLayout btnPointLibrary = ViewBindings.findChildViewById(rootView, id);
            if (btnPointLibrary != null) {
        id = R.id.btn_point_type;
            LinearLayout btnPointType = ViewBindings.findChildViewById(rootView, id);
            if (btnPointType != null) {
        id = R.id.btn_settings;
            LinearLayout btnSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSettings != null) {
        id = R.id.btn_toggle_dms;
            // The result is assigned to a TextView variable, so a view of any TextView subclass
            // under btn_toggle_dms is accepted here.
            TextView btnToggleDms = ViewBindings.findChildViewById(rootView, id);
            if (btnToggleDms != null) {
        id = R.id.card_coordinate;
            LinearLayout cardCoordinate = ViewBindings.findChildViewById(rootView, id);
            if (cardCoordinate != null) {
        id = R.id.divider_coords;
            // Because this variable is typed as View, this lookup cannot fail on type; only a
            // missing divider_coords stops binding at this step.
            View dividerCoords = ViewBindings.findChildViewById(rootView, id);
            if (dividerCoords != null) {
        id = R.id.et_ant_height;
            EditText etAntHeight = ViewBindings.findChildViewById(rootView, id);
            if (etAntHeight != null) {
        id = R.id.et_code;
            EditText etCode = ViewBindings.findChildViewById(rootView, id);
            if (etCode != null) {
        id = R.id.et_point_name;
            EditText etPointName = ViewBindings.findChildViewById(rootView, id);
            if (etPointName != null) {
        id = R.id.et_remark;
            EditText etRemark = ViewBindings.findChildViewById(rootView, id);
            if (etRemark != null) {
        id = R.id.layout_ant_height;
            LinearLayout layoutAntHeight = ViewBindings.findChildViewById(rootView, id);
            if (layoutAntHeight != null) {
        id = R.id.layout_bottom_status;
            LinearLayout layoutBottomStatus = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottomStatus != null) {
        id = R.id.layout_code_bar;
            LinearLayout layoutCodeBar = ViewBindings.findChildViewById(rootView, id);
            if (layoutCodeBar != null) {
        id = R.id.layout_left_toolbar;
            LinearLayout layoutLeftToolbar = ViewBindings.findChildViewById(rootView, id);
            if (layoutLeftToolbar != null) {
        id = R.id.layout_map_area;
            // Worked case: if the layout lacked layout_map_area, every lookup before this one
            // succeeds, this one returns null, id still equals R.id.layout_map_area, and the
            // thrown message names layout_map_area, even if later ids are also absent.
            FrameLayout layoutMapArea = ViewBindings.findChildViewById(rootView, id);
            if (layoutMapArea != null) {
        id = R.id.layout_mode_status;
            LinearLayout layoutModeStatus = ViewBindings.findChildViewById(rootView, id);
            if (layoutModeStatus != null) {
        id = R.id.layout_multi_sample_status;
            LinearLayout layoutMultiSampleStatus = ViewBindings.findChildViewById(rootView, id);
            if (layoutMultiSampleStatus != null) {
        id = R.id.layout_receiver_info;
            LinearLayout layoutReceiverInfo = ViewBindings.findChildViewById(rootView, id);
            if (layoutReceiverInfo != null) {
        id = R.id.layout_toolbar;
            LinearLayout layoutToolbar = ViewBindings.findChildViewById(rootView, id);
            if (layoutToolbar != null) {
        id = R.id.layout_wgs84;
            LinearLayout layoutWgs84 = ViewBindings.findChildViewById(rootView, id);
            if (layoutWgs84 != null) {
        id = R.id.layout_wgs84_alt;
            LinearLayout layoutWgs84Alt = ViewBindings.findChildViewById(rootView, id);
            if (layoutWgs84Alt != null) {
        id = R.id.rv_survey_points;
            // Only the view object is fetched; nothing about its adapter or scrolling state is
            // read or set during binding.
            RecyclerView rvSurveyPoints = ViewBindings.findChildViewById(rootView, id);
            if (rvSurveyPoints != null) {
        id = R.id.til_code;
            TextInputLayout tilCode = ViewBindings.findChildViewById(rootView, id);
            if (tilCode != null) {
        id = R.id.til_point_name;
            TextInputLayout tilPointName = ViewBindings.findChildViewById(rootView, id);
            if (tilPointName != null) {
        id = R.id.til_remark;
            TextInputLayout tilRemark = ViewBindings.findChildViewById(rootView, id);
            if (tilRemark != null) {
        id = R.id.tv_accuracy;
            TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
            if (tvAccuracy != null) {
        id = R.id.tv_age_of_diff;
            TextView tvAgeOfDiff = ViewBindings.findChildViewById(rootView, id);
            if (tvAgeOfDiff != null) {
        id = R.id.tv_bottom_age;
            TextView tvBottomAge = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomAge != null) {
        id = R.id.tv_bottom_dist_2d;
            // The id used for this lookup is tv_bottom_dist_2d, while the matching title lookup
            // further down uses tv_bottom_title_dist2d; renaming either id in the layout requires
            // changing the matching line here.
            TextView tvBottomDist2d = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomDist2d != null) {
        id = R.id.tv_bottom_east;
            TextView tvBottomEast = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomEast != null) {
        id = R.id.tv_bottom_height;
            TextView tvBottomHeight = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomHeight != null) {
        id = R.id.tv_bottom_north;
            TextView tvBottomNorth = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomNorth != null) {
        id = R.id.tv_bottom_pdop;
            TextView tvBottomPdop = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomPdop != null) {
        id = R.id.tv_bottom_title_age;
            TextView tvBottomTitleAge = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitleAge != null) {
        id = R.id.tv_bottom_title_dist2d;
            TextView tvBottomTitleDist2d = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitleDist2d != null) {
        id = R.id.tv_bottom_title_east;
            TextView tvBottomTitleEast = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitleEast != null) {
        id = R.id.tv_bottom_title_height;
            TextView tvBottomTitleHeight = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitleHeight != null) {
        id = R.id.tv_bottom_title_north;
            TextView tvBottomTitleNorth = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitleNorth != null) {
        id = R.id.tv_bottom_title_pdop;
            TextView tvBottomTitlePdop = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitlePdop != null) {
        id = R.id.tv_coord_system;
            TextView tvCoordSystem = ViewBindings.findChildViewById(rootView, id);
            if (tvCoordSystem != null) {
        id = R.id.tv_east;
            TextView tvEast = ViewBindings.findChildViewById(rootView, id);
            if (tvEast != null) {
        id = R.id.tv_fix_type;
            TextView tvFixType = ViewBindings.findChildViewById(rootView, id);
            if (tvFixType != null) {
        id = R.id.tv_float_base_dist;
            TextView tvFloatBaseDist = ViewBindings.findChildViewById(rootView, id);
            if (tvFloatBaseDist != null) {
        id = R.id.tv_float_diff;
            TextView tvFloatDiff = ViewBindings.findChildViewById(rootView, id);
            if (tvFloatDiff != null) {
        id = R.id.tv_float_pdop;
            TextView tvFloatPdop = ViewBindings.findChildViewById(rootView, id);
            if (tvFloatPdop != null) {
        id = R.id.tv_hdop;
            TextView tvHdop = ViewBindings.findChildViewById(rootView, id);
            if (tvHdop != null) {
        id = R.id.tv_height;
            TextView tvHeight = ViewBindings.findChildViewById(rootView, id);
            if (tvHeight != null) {
        id = R.id.tv_mode_info1;
            TextView tvModeInfo1 = ViewBindings.findChildViewById(rootView, id);
            if (tvModeInfo1 != null) {
        id = R.id.tv_mode_info2;
            TextView tvModeInfo2 = ViewBindings.findChildViewById(rootView, id);
            if (tvModeInfo2 != null) {
        id = R.id.tv_mode_title;
            TextView tvModeTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvModeTitle != null) {
        id = R.id.tv_multi_sample_avg;
            TextView tvMultiSampleAvg = ViewBindings.findChildViewById(rootView, id);
            if (tvMultiSampleAvg != null) {
        id = R.id.tv_multi_sample_info;
            TextView tvMultiSampleInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvMultiSampleInfo != null) {
        id = R.id.tv_multi_sample_std;
            TextView tvMultiSampleStd = ViewBindings.findChildViewById(rootView, id);
            if (tvMultiSampleStd != null) {
        id = R.id.tv_north;
            TextView tvNorth = ViewBindings.findChildViewById(rootView, id);
            if (tvNorth != null) {
        id = R.id.tv_plane_label;
            TextView tvPlaneLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvPlaneLabel != null) {
        id = R.id.tv_point_count;
            TextView tvPointCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPointCount != null) {
        id = R.id.tv_receiver_connect;
            TextView tvReceiverConnect = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiverConnect != null) {
        id = R.id.tv_receiver_precision;
            TextView tvReceiverPrecision = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiverPrecision != null) {
        id = R.id.tv_receiver_satellites;
            TextView tvReceiverSatellites = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiverSatellites != null) {
        id = R.id.tv_receiver_solution;
            TextView tvReceiverSolution = ViewBindings.findChildViewById(rootView, id);
            if (tvReceiverSolution != null) {
        id = R.id.tv_satellite_count;
            TextView tvSatelliteCount = ViewBindings.findChildViewById(rootView, id);
            if (tvSatelliteCount != null) {
        id = R.id.tv_survey_method_label;
            TextView tvSurveyMethodLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvSurveyMethodLabel != null) {
        id = R.id.tv_wgs84_alt;
            TextView tvWgs84Alt = ViewBindings.findChildViewById(rootView, id);
            if (tvWgs84Alt != null) {
        id = R.id.tv_wgs84_label;
            TextView tvWgs84Label = ViewBindings.findChildViewById(rootView, id);
            if (tvWgs84Label != null) {
        id = R.id.tv_wgs84_lat;
            TextView tvWgs84Lat = ViewBindings.findChildViewById(rootView, id);
            if (tvWgs84Lat != null) {
        id = R.id.tv_wgs84_lon;
            // Last lookup; once it succeeds no later id can fail, so reaching the return below
            // means every field has a view.
            TextView tvWgs84Lon = ViewBindings.findChildViewById(rootView, id);
            // This innermost check guards the only return in bind; every other path through the
            // method ends in the throw.
            if (tvWgs84Lon != null) {
        // The root is cast here, so a tree whose top view is not a RelativeLayout throws
        // ClassCastException only after all child lookups have passed. Arguments follow the
        // constructor's parameter order one for one, and every field must appear in both lists
        // when the layout changes.
        return new FragmentPointSurveyBinding((RelativeLayout) rootView, btnCodePick, btnCollect, btnContinuous, btnFinishAverage, btnMenu, btnMultiSample, btnOffset, btnPointLibrary, btnPointType, btnSettings, btnToggleDms, cardCoordinate, dividerCoords, etAntHeight, etCode, etPointName, etRemark, layoutAntHeight, layoutBottomStatus, layoutCodeBar, layoutLeftToolbar, layoutMapArea, layoutModeStatus, layoutMultiSampleStatus, layoutReceiverInfo, layoutToolbar, layoutWgs84, layoutWgs84Alt, rvSurveyPoints, tilCode, tilPointName, tilRemark, tvAccuracy, tvAgeOfDiff, tvBottomAge, tvBottomDist2d, tvBottomEast, tvBottomHeight, tvBottomNorth, tvBottomPdop, tvBottomTitleAge, tvBottomTitleDist2d, tvBottomTitleEast, tvBottomTitleHeight, tvBottomTitleNorth, tvBottomTitlePdop, tvCoordSystem, tvEast, tvFixType, tvFloatBaseDist, tvFloatDiff, tvFloatPdop, tvHdop, tvHeight, tvModeInfo1, tvModeInfo2, tvModeTitle, tvMultiSampleAvg, tvMultiSampleInfo, tvMultiSampleStd, tvNorth, tvPlaneLabel, tvPointCount, tvReceiverConnect, tvReceiverPrecision, tvReceiverSatellites, tvReceiverSolution, tvSatelliteCount, tvSurveyMethodLabel, tvWgs84Alt, tvWgs84Label, tvWgs84Lat, tvWgs84Lon);
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the integer id into
        // its full resource name in package:type/entry form, for example the entry tv_hdop under
        // the id type, so the message names the view instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // An absent id is reported as NullPointerException, not a checked exception, so callers of
        // bind and inflate are not forced to catch it, and a mismatched layout shows up the first
        // time binding runs.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
