/*
 * Acts as the edit dialog's button listener. It hands the seven form inputs, the activity and the
 * line being edited to saveEditedLine, together with the dialog and the clicked button.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText

import com.fenritor.bluetooth.survey.model.StakeoutLine

class EditLineClickListener(
    private val nameInput: EditText,
    private val startNInput: EditText, private val startEInput: EditText, private val startHInput: EditText,
    private val endNInput: EditText, private val endEInput: EditText, private val endHInput: EditText,
    private val activity: LineManageActivity,
    private val line: StakeoutLine
) : DialogInterface.OnClickListener {
    /**
     * The button code `which` is passed on unchanged, and no button is filtered out here.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        saveEditedLine(nameInput, startNInput, startEInput, startHInput, endNInput, endEInput, endHInput, activity, line, dialog, which)
    }
}
