/*
 * Binds the point stakeout layout to typed fields. The inflate overloads build the view tree and
 * pass it to bind, which looks up nineteen required children by id in a fixed order. bind stores
 * them, with the root, in an instance whose fields are all final. Callers reach the target,
 * current and difference text views, the compass view and the four buttons through public fields,
 * and reach the scrolling container through getRoot. If the layout lacks any required id, bind
 * throws instead of returning a partial binding, so every field is non-null once construction
 * succeeds.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.survey.ui.view.StakeoutCompassView;

/**
 * 点放样界面：目标坐标、实时当前点、差值、罗盘与操作按钮；
 * 布局根视图为 {@link NestedScrollView}。
 */
public final class FragmentPointStakeoutBinding implements ViewBinding {
    /**
     * This is the same view that was passed to bind, kept only to be returned by getRoot. bind
     * casts it to NestedScrollView, so a layout whose top element is another type fails with a
     * ClassCastException.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull public final MaterialButton btnArStakeout;
    @NonNull public final MaterialButton btnSavePosition;
    @NonNull public final MaterialButton btnSelectTarget;
    @NonNull public final MaterialButton btnStakeoutDone;
    /**
     * The id compass_view must be declared with this custom class in the layout. Otherwise the
     * assignment in bind fails with a ClassCastException rather than the lookup returning null.
     */
    @NonNull public final StakeoutCompassView compassView;
    @NonNull public final TextView tvAzimuth;
    @NonNull public final TextView tvCoordSystem;
    @NonNull public final TextView tvCurrentEast;
    @NonNull public final TextView tvCurrentHeight;
    @NonNull public final TextView tvCurrentNorth;
    @NonNull public final TextView tvDeltaEast;
    @NonNull public final TextView tvDeltaHeight;
    @NonNull public final TextView tvDeltaNorth;
    @NonNull public final TextView tvDirection;
    @NonNull public final TextView tvHorizontalDistance;
    @NonNull public final TextView tvTargetEast;
    @NonNull public final TextView tvTargetHeight;
    @NonNull public final TextView tvTargetName;
    @NonNull public final TextView tvTargetNorth;

    /**
     * Private, so instances come only from bind after every lookup has succeeded. The constructor
     * stores references and checks nothing itself. Many parameters share the TextView type, so two
     * swapped arguments would still compile and silently attach a field to the wrong view.
     */
    private FragmentPointStakeoutBinding(
            @NonNull NestedScrollView rootView,
            @NonNull MaterialButton btnArStakeout,
            @NonNull MaterialButton btnSavePosition,
            @NonNull MaterialButton btnSelectTarget,
            @NonNull MaterialButton btnStakeoutDone,
            @NonNull StakeoutCompassView compassView,
            @NonNull TextView tvAzimuth,
            @NonNull TextView tvCoordSystem,
            @NonNull TextView tvCurrentEast,
            @NonNull TextView tvCurrentHeight,
            @NonNull TextView tvCurrentNorth,
            @NonNull TextView tvDeltaEast,
            @NonNull TextView tvDeltaHeight,
            @NonNull TextView tvDeltaNorth,
            @NonNull TextView tvDirection,
            @NonNull TextView tvHorizontalDistance,
            @NonNull TextView tvTargetEast,
            @NonNull TextView tvTargetHeight,
            @NonNull TextView tvTargetName,
            @NonNull TextView tvTargetNorth) {
        this.rootView = rootView;
        this.btnArStakeout = btnArStakeout;
        this.btnSavePosition = btnSavePosition;
        this.btnSelectTarget = btnSelectTarget;
        this.btnStakeoutDone = btnStakeoutDone;
        this.compassView = compassView;
        this.tvAzimuth = tvAzimuth;
        this.tvCoordSystem = tvCoordSystem;
        this.tvCurrentEast = tvCurrentEast;
        this.tvCurrentHeight = tvCurrentHeight;
        this.tvCurrentNorth = tvCurrentNorth;
        this.tvDeltaEast = tvDeltaEast;
        this.tvDeltaHeight = tvDeltaHeight;
        this.tvDeltaNorth = tvDeltaNorth;
        this.tvDirection = tvDirection;
        this.tvHorizontalDistance = tvHorizontalDistance;
        this.tvTargetEast = tvTargetEast;
        this.tvTargetHeight = tvTargetHeight;
        this.tvTargetName = tvTargetName;
        this.tvTargetNorth = tvTargetNorth;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the inflated root gets no layout params from any container and
     * stays unattached until the caller adds it somewhere.
     */
    @NonNull
    public static FragmentPointStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPointStakeoutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned view is the layout root itself
        // rather than the parent. A non-null parent still supplies layout params, and attaching is
        // done by hand below.
        View root = inflater.inflate(R.layout.fragment_point_stakeout, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws a
        // NullPointerException after inflation has already happened.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing id still throws even though the root may
        // already sit in the parent.
        return bind(root);
    }

    @NonNull
    public static FragmentPointStakeoutBinding bind(@NonNull View rootView) {
        int id;
        // Each step writes its id into id before searching. A break therefore leaves id naming the
        // first missing view, and control falls through to the throw after the block. Reaching the
        // return means all nineteen lookups succeeded.
        missingId: {
            id = R.id.btn_ar_stakeout;
            // Lookups run in field order and the first break ends the search. If both
            // btn_ar_stakeout and tv_azimuth were missing, only btn_ar_stakeout would be reported.
            MaterialButton btnArStakeout = ViewBindings.findChildViewById(rootView, id);
            if (btnArStakeout == null) {
                break missingId;
            }
            id = R.id.btn_save_position;
            MaterialButton btnSavePosition = ViewBindings.findChildViewById(rootView, id);
            if (btnSavePosition == null) {
                break missingId;
            }
            id = R.id.btn_select_target;
            MaterialButton btnSelectTarget = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectTarget == null) {
                break missingId;
            }
            id = R.id.btn_stakeout_done;
            MaterialButton btnStakeoutDone = ViewBindings.findChildViewById(rootView, id);
            if (btnStakeoutDone == null) {
                break missingId;
            }
            id = R.id.compass_view;
            StakeoutCompassView compassView = ViewBindings.findChildViewById(rootView, id);
            if (compassView == null) {
                break missingId;
            }
            id = R.id.tv_azimuth;
            TextView tvAzimuth = ViewBindings.findChildViewById(rootView, id);
            if (tvAzimuth == null) {
                break missingId;
            }
            id = R.id.tv_coord_system;
            TextView tvCoordSystem = ViewBindings.findChildViewById(rootView, id);
            if (tvCoordSystem == null) {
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
            id = R.id.tv_delta_east;
            TextView tvDeltaEast = ViewBindings.findChildViewById(rootView, id);
            if (tvDeltaEast == null) {
                break missingId;
            }
            id = R.id.tv_delta_height;
            TextView tvDeltaHeight = ViewBindings.findChildViewById(rootView, id);
            if (tvDeltaHeight == null) {
                break missingId;
            }
            id = R.id.tv_delta_north;
            TextView tvDeltaNorth = ViewBindings.findChildViewById(rootView, id);
            if (tvDeltaNorth == null) {
                break missingId;
            }
            id = R.id.tv_direction;
            TextView tvDirection = ViewBindings.findChildViewById(rootView, id);
            if (tvDirection == null) {
                break missingId;
            }
            id = R.id.tv_horizontal_distance;
            TextView tvHorizontalDistance = ViewBindings.findChildViewById(rootView, id);
            if (tvHorizontalDistance == null) {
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
            id = R.id.tv_target_north;
            TextView tvTargetNorth = ViewBindings.findChildViewById(rootView, id);
            if (tvTargetNorth == null) {
                break missingId;
            }

            // The root's type is first checked by this cast. A wrong root type therefore surfaces
            // only after every child lookup has passed.
            return new FragmentPointStakeoutBinding((NestedScrollView) rootView, btnArStakeout,
                    btnSavePosition, btnSelectTarget, btnStakeoutDone, compassView, tvAzimuth,
                    tvCoordSystem, tvCurrentEast, tvCurrentHeight, tvCurrentNorth, tvDeltaEast,
                    tvDeltaHeight, tvDeltaNorth, tvDirection, tvHorizontalDistance, tvTargetEast,
                    tvTargetHeight, tvTargetName, tvTargetNorth);
        }
        // Converts the numeric id into its resource name in package:type/entry form, such as
        // package:id/tv_target_north. The message then names the layout id instead of a raw
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is reported as a NullPointerException carrying the resource name. No
        // partially filled binding ever reaches the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
