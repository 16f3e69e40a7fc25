/*
 * Gives typed access to the AR stakeout screen's views under a FrameLayout root: a camera
 * TextureView, three buttons, a direction arrow, a height progress bar, six text readouts and a
 * distance-circle view. inflate creates the layout and hands it to bind. bind resolves the
 * thirteen children one at a time and builds the holder only after all are found, so a returned
 * instance never has a null field. A caller that inflated the layout itself can go straight to
 * bind.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class ActivityArStakeoutBinding implements ViewBinding {
    public final MaterialButton btnNormalStakeout;
    public final MaterialButton btnSaveCurrentPoint;
    public final MaterialButton btnSelectTarget;
    public final ImageView ivDirectionArrow;
    public final ProgressBar pbHeightIndicator;
    /**
     * Root of the layout, private so callers reach it only through getRoot.
     */
    private final FrameLayout rootView;
    public final TextureView textureCamera;
    public final TextView tvDeltaEast;
    public final TextView tvDeltaHeight;
    public final TextView tvDeltaNorth;
    public final TextView tvHeightLabel;
    public final TextView tvHorizontalDistance;
    public final TextView tvTargetName;
    /**
     * Declared as a plain View because bind stores it without a cast, so any element type in the
     * layout is accepted for this id.
     */
    public final View viewDistanceCircle;

    /**
     * Private, so instances come only from bind, which calls it only once every argument is
     * non-null.
     */
    private ActivityArStakeoutBinding(FrameLayout rootView, MaterialButton btnNormalStakeout, MaterialButton btnSaveCurrentPoint, MaterialButton btnSelectTarget, ImageView ivDirectionArrow, ProgressBar pbHeightIndicator, TextureView textureCamera, TextView tvDeltaEast, TextView tvDeltaHeight, TextView tvDeltaNorth, TextView tvHeightLabel, TextView tvHorizontalDistance, TextView tvTargetName, View viewDistanceCircle) {
        this.rootView = rootView;
        this.btnNormalStakeout = btnNormalStakeout;
        this.btnSaveCurrentPoint = btnSaveCurrentPoint;
        this.btnSelectTarget = btnSelectTarget;
        this.ivDirectionArrow = ivDirectionArrow;
        this.pbHeightIndicator = pbHeightIndicator;
        this.textureCamera = textureCamera;
        this.tvDeltaEast = tvDeltaEast;
        this.tvDeltaHeight = tvDeltaHeight;
        this.tvDeltaNorth = tvDeltaNorth;
        this.tvHeightLabel = tvHeightLabel;
        this.tvHorizontalDistance = tvHorizontalDistance;
        this.tvTargetName = tvTargetName;
        this.viewDistanceCircle = viewDistanceCircle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * With a null parent the inflater has no parent to build layout params from, so the root's
     * layout_ attributes are not applied.
     */
    public static ActivityArStakeoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates unattached and calls addView itself when attachToParent is true, so parent
     * must then be non-null; either way the tree reaches bind already built.
     */
    public static ActivityArStakeoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_ar_stakeout, parent, false);
        if (attachToParent) {
            // addView is called on the already inflated root, so bind sees the same tree whether
            // or not it was attached.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityArStakeoutBinding bind(View rootView) {
        // Lookups run in a fixed order, and id is reassigned before each one so the trailing throw
        // reports the current search; if tv_delta_east and tv_target_name are both absent, the
        // chain stops at tv_delta_east and only that name is reported.
        int id = R.id.btn_normal_stakeout;
        MaterialButton btnNormalStakeout = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_normal_stakeout);
        if (btnNormalStakeout != null) {
            id = R.id.btn_save_current_point;
            MaterialButton btnSaveCurrentPoint = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_save_current_point);
            if (btnSaveCurrentPoint != null) {
                id = R.id.btn_select_target;
                MaterialButton btnSelectTarget = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_select_target);
                if (btnSelectTarget != null) {
                    id = R.id.iv_direction_arrow;
                    ImageView ivDirectionArrow = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_direction_arrow);
                    if (ivDirectionArrow != null) {
                        id = R.id.pb_height_indicator;
                        ProgressBar pbHeightIndicator = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.pb_height_indicator);
                        if (pbHeightIndicator != null) {
                            id = R.id.texture_camera;
                            // If this id belongs to a view of another type, the cast fails with
                            // ClassCastException rather than the missing-view error.
                            TextureView textureCamera = (TextureView) ViewBindings.findChildViewById(rootView, R.id.texture_camera);
                            if (textureCamera != null) {
                                id = R.id.tv_delta_east;
                                TextView tvDeltaEast = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_delta_east);
                                if (tvDeltaEast != null) {
                                    id = R.id.tv_delta_height;
                                    TextView tvDeltaHeight = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_delta_height);
                                    if (tvDeltaHeight != null) {
                                        id = R.id.tv_delta_north;
                                        TextView tvDeltaNorth = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_delta_north);
                                        if (tvDeltaNorth != null) {
                                            id = R.id.tv_height_label;
                                            TextView tvHeightLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_height_label);
                                            if (tvHeightLabel != null) {
                                                id = R.id.tv_horizontal_distance;
                                                TextView tvHorizontalDistance = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_horizontal_distance);
                                                if (tvHorizontalDistance != null) {
                                                    id = R.id.tv_target_name;
                                                    TextView tvTargetName = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_target_name);
                                                    if (tvTargetName != null) {
                                                        id = R.id.view_distance_circle;
                                                        View viewDistanceCircle = ViewBindings.findChildViewById(rootView, R.id.view_distance_circle);
                                                        if (viewDistanceCircle != null) {
                                                            // The root cast requires the layout's top element to
                                                            // be a FrameLayout.
                                                            return new ActivityArStakeoutBinding((FrameLayout) rootView, btnNormalStakeout, btnSaveCurrentPoint, btnSelectTarget, ivDirectionArrow, pbHeightIndicator, textureCamera, tvDeltaEast, tvDeltaHeight, tvDeltaNorth, tvHeightLabel, tvHorizontalDistance, tvTargetName, viewDistanceCircle);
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
        // Reached only when a lookup returned null; getResourceName turns the id into a full name
        // of the form package:id/entry, so the message ends with, for example, id/texture_camera.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
