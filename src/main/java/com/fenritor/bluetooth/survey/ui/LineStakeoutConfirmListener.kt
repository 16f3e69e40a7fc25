/*
 * Forwards a dialog button click, with six captured EditText fields and the activity, to the
 * class-level LineStakeoutActivity.lineStakeoutConfirm handler.
 */
package com.fenritor.bluetooth.survey.ui

/**
 * LineStakeout 对话框按钮监听器，委托给 [LineStakeoutActivity].
 */
internal class LineStakeoutConfirmListener(
    private val firstInput: android.widget.EditText,
    private val secondInput: android.widget.EditText,
    private val thirdInput: android.widget.EditText,
    private val fourthInput: android.widget.EditText,
    private val activity: LineStakeoutActivity,
    private val fifthInput: android.widget.EditText,
    private val sixthInput: android.widget.EditText
) : android.content.DialogInterface.OnClickListener {
    override fun onClick(dialog: android.content.DialogInterface, which: Int) {
        // Arguments are passed by position, with the activity between the fourth and fifth inputs,
        // so this order must match the handler's parameter list.
        LineStakeoutActivity.lineStakeoutConfirm(
            firstInput, secondInput, thirdInput, fourthInput, activity, fifthInput, sixthInput, dialog, which
        )
    }
}
