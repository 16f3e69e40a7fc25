/*
 * Forwards a dialog button click to the activity's static save handler, along with the input views
 * captured when the listener was built.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner

class PointStakeoutActivitySaveDialogListener(
    val editText: EditText,
    val spinner: Spinner,
    val pointStakeoutActivity: PointStakeoutActivity,
    val editText2: EditText,
    val editText3: EditText,
    val editText4: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // The dialog and button code are passed last, after the captured views.
        PointStakeoutActivity.onSaveDialogClick(editText, spinner, pointStakeoutActivity, editText2, editText3, editText4, dialogInterface, which)
    }
}
