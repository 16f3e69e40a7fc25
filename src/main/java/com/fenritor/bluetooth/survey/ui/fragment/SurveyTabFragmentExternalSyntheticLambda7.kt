package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * lineName is a String fixed at construction, while the other five inputs stay live EditTexts.
 */
class SurveyTabFragmentExternalSyntheticLambda7(val startPointEt: EditText, val midPointEt: EditText, val endPointEt: EditText, val radiusEt: EditText, val angleEt: EditText, val context: Context, val fragment: SurveyTabFragment, val lineName: String) : DialogInterface.OnClickListener {
    /**
     * Arguments are forwarded by name, so their order here does not matter.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda7(
            startPointEt = this.startPointEt,
            midPointEt = this.midPointEt,
            endPointEt = this.endPointEt,
            radiusEt = this.radiusEt,
            angleEt = this.angleEt,
            context = this.context,
            fragment = this.fragment,
            lineName = this.lineName,
            dialog = dialogInterface,
            which = i
        )
    }
}
