package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * Nothing is read or checked from the four fields here; dispatchLambda6 receives them as views.
 */
class SurveyTabFragmentExternalSyntheticLambda6(val lineNameEt: EditText, val startPointEt: EditText, val endPointEt: EditText, val angleOppositeEt: EditText, val context: Context, val fragment: SurveyTabFragment) : DialogInterface.OnClickListener {
    /**
     * The dialog may be null and is forwarded as given.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda6(
            lineNameEt = this.lineNameEt,
            startPointEt = this.startPointEt,
            endPointEt = this.endPointEt,
            angleOppositeEt = this.angleOppositeEt,
            context = this.context,
            fragment = this.fragment,
            dialog = dialogInterface,
            which = i
        )
    }
}
