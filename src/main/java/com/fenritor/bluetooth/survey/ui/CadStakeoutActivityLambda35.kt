package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch

class CadStakeoutActivityLambda35(
    @JvmField val text: EditText,
    @JvmField val text1: EditText,
    @JvmField val text2: EditText,
    @JvmField val activity: CadStakeoutActivity,
    @JvmField val toggle: Switch,
    @JvmField val checkBox0: CheckBox,
    @JvmField val checkBox1: CheckBox,
    @JvmField val checkBox2: CheckBox,
    @JvmField val checkBox3: CheckBox,
    @JvmField val checkBox4: CheckBox,
    @JvmField val checkBox5: CheckBox,
    @JvmField val checkBox6: CheckBox,
    @JvmField val checkBox7: CheckBox,
    @JvmField val checkBox8: CheckBox,
    @JvmField val checkBox9: CheckBox,
) : DialogInterface.OnClickListener {
    /**
     * Arguments are positional and the ten checkboxes share one type, so swapping two still
     * compiles but hands onSettingsConfirm the wrong box.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        onSettingsConfirm(text, text1, text2, activity, toggle, checkBox0, checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, dialog, which)
    }
}
