/*
 * Shows the scan dialog's scanning indicator while scanning is true and hides it otherwise;
 * without a dialog binding nothing happens.
 */
package com.fenritor.bluetooth.ui

import android.view.View

private suspend fun MainActivity.onScanningChanged(scanning: Boolean) {
        scanDialogBinding?.layoutScanning?.visibility =
            if (scanning) View.VISIBLE else View.GONE
    }
