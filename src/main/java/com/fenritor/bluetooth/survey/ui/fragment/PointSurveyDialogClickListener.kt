/*
 * Adapts a dialog button click to onDialogConfirm. It passes the radio group, fragment, four text
 * fields and context held since construction, along with the dialog and the clicked button's which
 * value.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioGroup

/**
 * 弹窗按钮点击监听
 */
class PointSurveyDialogClickListener(
    private val group: RadioGroup,
    private val fragment: PointSurveyFragment,
    private val text: EditText,
    private val text1: EditText,
    private val text2: EditText,
    private val text3: EditText,
    private val context: Context,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        onDialogConfirm(
            group,
            fragment,
            text,
            text1,
            text2,
            text3,
            context,
            dialog,
            which
        )
    }
}
