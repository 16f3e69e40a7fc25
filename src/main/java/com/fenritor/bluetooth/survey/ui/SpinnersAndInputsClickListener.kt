/*
 * Dialog button listener holding two Spinner and six EditText references; each click forwards them
 * with the activity, dialog and button index to PointLibraryActivity.dialogClick42.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner

class SpinnersAndInputsClickListener(
    val activity: PointLibraryActivity,
    val firstSpinner: Spinner,
    val secondSpinner: Spinner,
    val firstInput: EditText,
    val secondInput: EditText,
    val thirdInput: EditText,
    val fourthInput: EditText,
    val fifthInput: EditText,
    val sixthInput: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // The argument order differs from the dialogClick32 call in
        // InputsAndSpinnersClickListener, so the two listeners are not interchangeable.
        PointLibraryActivity.dialogClick42(activity, firstSpinner, secondSpinner, firstInput, secondInput, thirdInput, fourthInput, fifthInput, sixthInput, dialogInterface, i)
    }
}
