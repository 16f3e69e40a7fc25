/*
 * Dialog button listener for a stakeout target: holds five EditText references, a Boolean flag and
 * the StakeoutTarget, and forwards them with the dialog and button index to
 * PointLibraryActivity.dialogClick28.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText
import com.fenritor.bluetooth.survey.model.StakeoutTarget

class StakeoutTargetDialogClickListener(
    val firstInput: EditText,
    val secondInput: EditText,
    val thirdInput: EditText,
    val activity: PointLibraryActivity,
    val fourthInput: EditText,
    val fifthInput: EditText,
    val flag: Boolean,
    val target: StakeoutTarget
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // The activity goes fourth, between the inputs, matching the parameter order of
        // dialogClick28.
        PointLibraryActivity.dialogClick28(firstInput, secondInput, thirdInput, activity, fourthInput, fifthInput, flag, target, dialogInterface, i)
    }
}
