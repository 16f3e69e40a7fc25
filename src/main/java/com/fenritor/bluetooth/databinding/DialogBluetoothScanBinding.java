/*
 * Exposes the dialog_bluetooth_scan layout as six typed views under a LinearLayout root: a stop
 * button, two LinearLayout sections, a ProgressBar, a RecyclerView and a status TextView. inflate
 * builds the view tree and calls bind, which resolves each id in sequence and constructs the
 * holder only when all six are present. A missing view ends bind with a NullPointerException
 * carrying that view's resource name, so a caller never receives a partly filled instance.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

public final class DialogBluetoothScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like the other public fields, assigned once in the constructor and never null on a built
   * instance.
   */
  @NonNull
  public final MaterialButton btnStopScan;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutScanning;

  @NonNull
  public final ProgressBar progressScanning;

  @NonNull
  public final RecyclerView rvDeviceList;

  @NonNull
  public final TextView tvScanningStatus;

  private DialogBluetoothScanBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnStopScan, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutScanning, @NonNull ProgressBar progressScanning,
      @NonNull RecyclerView rvDeviceList, @NonNull TextView tvScanningStatus) {
    this.rootView = rootView;
    this.btnStopScan = btnStopScan;
    this.layoutEmpty = layoutEmpty;
    this.layoutScanning = layoutScanning;
    this.progressScanning = progressScanning;
    this.rvDeviceList = rvDeviceList;
    this.tvScanningStatus = tvScanningStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBluetoothScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and its layout parameters come from no
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBluetoothScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned view is this layout's root; passing true
    // would return parent and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.dialog_bluetooth_scan, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBluetoothScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first null, and the break leaves id set to that view's id; with
    // rv_device_list and tv_scanning_status both absent, only rv_device_list is reported.
    missingId: {
      id = R.id.btn_stop_scan;
      MaterialButton btnStopScan = ViewBindings.findChildViewById(rootView, id);
      if (btnStopScan == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_scanning;
      LinearLayout layoutScanning = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanning == null) {
        break missingId;
      }

      id = R.id.progress_scanning;
      ProgressBar progressScanning = ViewBindings.findChildViewById(rootView, id);
      if (progressScanning == null) {
        break missingId;
      }

      id = R.id.rv_device_list;
      RecyclerView rvDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceList == null) {
        break missingId;
      }

      id = R.id.tv_scanning_status;
      TextView tvScanningStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvScanningStatus == null) {
        break missingId;
      }

      // Runs only once all six views were found, casting the root to LinearLayout, which fails
      // with ClassCastException for any other root type.
      return new DialogBluetoothScanBinding((LinearLayout) rootView, btnStopScan, layoutEmpty,
          layoutScanning, progressScanning, rvDeviceList, tvScanningStatus);
    }
    // Reached only through a break; getResourceName maps the failing int id to its full name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
