/*
 * Dialog button listener holding six EditText and two Spinner references; each click hands them,
 * the activity, dialog and button index to PointLibraryActivity.dialogClick32.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner

class InputsAndSpinnersClickListener(
    val firstInput: EditText,
    val activity: PointLibraryActivity,
    val firstSpinner: Spinner,
    val secondInput: EditText,
    val thirdInput: EditText,
    val fourthInput: EditText,
    val fifthInput: EditText,
    val sixthInput: EditText,
    val secondSpinner: Spinner
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Only view references are stored, so what dialogClick32 reads reflects the views at click
        // time, not at construction.
        PointLibraryActivity.dialogClick32(firstInput, activity, firstSpinner, secondInput, thirdInput, fourthInput, fifthInput, sixthInput, secondSpinner, dialogInterface, i)
    }
}
