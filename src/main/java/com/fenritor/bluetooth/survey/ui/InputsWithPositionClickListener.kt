/*
 * Dialog button listener pairing three EditText references with two doubles fixed at construction;
 * each click passes them, the dialog and the button index to PointLibraryActivity.dialogClick16.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText

class InputsWithPositionClickListener(
    val firstInput: EditText,
    val activity: PointLibraryActivity,
    val secondInput: EditText,
    val thirdInput: EditText,
    val firstValue: Double,
    val secondValue: Double
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        PointLibraryActivity.dialogClick16(firstInput, activity, secondInput, thirdInput, firstValue, secondValue, dialogInterface, i)
    }
}
