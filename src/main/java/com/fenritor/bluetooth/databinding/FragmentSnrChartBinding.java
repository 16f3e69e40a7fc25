/*
 * Wraps the fragment_snr_chart layout, whose ScrollView root holds one required SnrBarChartView,
 * so callers reach the chart through a final field. The inflate overloads build the tree and pass
 * it to bind. bind looks up the chart by ID and constructs the binding, or throws a
 * NullPointerException naming the ID when the chart is absent.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;
import com.fenritor.bluetooth.ui.view.SnrBarChartView;

public final class FragmentSnrChartBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SnrBarChartView snrChartView;

  private FragmentSnrChartBinding(@NonNull ScrollView rootView,
      @NonNull SnrBarChartView snrChartView) {
    this.rootView = rootView;
    this.snrChartView = snrChartView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSnrChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSnrChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Attaching is done by addView below only when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_snr_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSnrChartBinding bind(@NonNull View rootView) {
    // Looks up the required view; if missing, breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.snrChartView;
      SnrBarChartView snrChartView = ViewBindings.findChildViewById(rootView, id);
      if (snrChartView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException.
      return new FragmentSnrChartBinding((ScrollView) rootView, snrChartView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
