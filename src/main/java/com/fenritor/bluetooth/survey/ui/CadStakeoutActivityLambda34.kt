package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.EditText

class CadStakeoutActivityLambda34(
    @JvmField val text: EditText,
    @JvmField val text1: EditText,
    @JvmField val text2: EditText,
    @JvmField val text3: EditText,
    @JvmField val activity: CadStakeoutActivity,
) : DialogInterface.OnClickListener {
    /**
     * Dialog button handler that passes the captured fields, the dialog and the pressed button's
     * which to onDialogConfirm.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        onDialogConfirm(text, text1, text2, text3, activity, dialog, which)
    }
}
