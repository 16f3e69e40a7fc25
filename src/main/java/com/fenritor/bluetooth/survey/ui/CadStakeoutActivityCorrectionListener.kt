/*
 * Dialog click listener that keeps the east, north, rotation and scale fields and the activity,
 * and passes them with the dialog and button code to onDialogConfirm on every press.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText

class CadStakeoutActivityCorrectionListener(
    @JvmField val eastView: EditText,
    @JvmField val northView: EditText,
    @JvmField val rotationView: EditText,
    @JvmField val scaleView: EditText,
    @JvmField val activity: CadStakeoutActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        onDialogConfirm(eastView, northView, rotationView, scaleView, activity, dialog, which)
    }
}
