package com.fenritor.bluetooth.survey.ui

import android.view.View
import android.widget.EditText

class CadStakeoutActivityLambda33(
    @JvmField val activity: CadStakeoutActivity,
    @JvmField val text: EditText,
    @JvmField val text1: EditText,
    @JvmField val text2: EditText,
    @JvmField val text3: EditText,
) : View.OnClickListener {
    /**
     * Forwards the four captured fields and the clicked view to onFieldSubmit.
     */
    override fun onClick(view: View) {
        onFieldSubmit(activity, text, text1, text2, text3, view)
    }
}
