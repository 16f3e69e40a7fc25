/*
 * Holds typed references to the antenna-parameter layout's add button, antenna RecyclerView and
 * toolbar, plus its LinearLayout root. Both inflate overloads build the view tree and pass it to
 * bind. bind looks up each required child by id, then either returns a filled holder or throws
 * naming the first id it did not find.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class ActivityAntennaParameterBinding implements ViewBinding {
    public final MaterialButton btnAdd;
    public final RecyclerView rvAntennas;
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;

    private ActivityAntennaParameterBinding(LinearLayout rootView, MaterialButton btnAdd, RecyclerView rvAntennas, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.rvAntennas = rvAntennas;
        this.toolbar = toolbar;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityAntennaParameterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes false for attaching, and the view is added by hand afterwards, so
     * parent must be non-null when attachToParent is true.
     */
    public static ActivityAntennaParameterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_antenna_parameter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAntennaParameterBinding bind(View rootView) {
        // id is set before each lookup so a failure reports the view being searched for; if only
        // rv_antennas is absent, id still holds R.id.rv_antennas when the throw is reached.
        int id = R.id.btn_add;
        MaterialButton btnAdd = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_add);
        if (btnAdd != null) {
            id = R.id.rv_antennas;
            RecyclerView rvAntennas = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_antennas);
            if (rvAntennas != null) {
                id = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                if (toolbar != null) {
                    // The cast needs the layout's root element to be a LinearLayout, otherwise
                    // this line throws ClassCastException.
                    return new ActivityAntennaParameterBinding((LinearLayout) rootView, btnAdd, rvAntennas, toolbar);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
