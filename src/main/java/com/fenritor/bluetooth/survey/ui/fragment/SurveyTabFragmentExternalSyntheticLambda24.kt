package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * The four control-point fields are passed on as views; nothing is read from them here.
 */
class SurveyTabFragmentExternalSyntheticLambda24(val ctrlNameEt: EditText, val ctrlNEt: EditText, val ctrlEEt: EditText, val ctrlZEt: EditText, val ctx: Context, val fragment: SurveyTabFragment) : DialogInterface.OnClickListener {
    /**
     * ctx and fragment are forwarded with the dialog and the button index.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda24(
            ctrlNameEt = this.ctrlNameEt,
            ctrlNEt = this.ctrlNEt,
            ctrlEEt = this.ctrlEEt,
            ctrlZEt = this.ctrlZEt,
            ctx = this.ctx,
            fragment = this.fragment,
            dialog = dialogInterface,
            which = i
        )
    }
}
