/*
 * Adapts DialogInterface.OnClickListener by passing each click, along with the two switches, the
 * activity and the two flags captured at construction, to MainActivity.onScanDialogClick.
 */
package com.fenritor.bluetooth.ui

import android.content.DialogInterface

import androidx.appcompat.widget.SwitchCompat

private class ScanDialogClickListener(
    private val switchA: SwitchCompat,
    private val activity: MainActivity,
    private val switchB: SwitchCompat,
    private val flagA: Boolean,
    private val flagB: Boolean,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) =
        MainActivity.onScanDialogClick(switchA, activity, switchB, flagA, flagB, di, i)
}
