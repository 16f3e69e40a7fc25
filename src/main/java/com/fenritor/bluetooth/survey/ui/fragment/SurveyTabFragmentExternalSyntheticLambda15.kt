package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * The start and end coordinates are copied as Double values when the listener is built, so later
 * edits cannot change them; only splitCountEt is live.
 */
class SurveyTabFragmentExternalSyntheticLambda15(val splitCountEt: EditText, val fragment: SurveyTabFragment, val startN: Double, val startE: Double, val endN: Double, val endE: Double, val lineName: String, val context: Context) : DialogInterface.OnClickListener {
    /**
     * lineName is fixed at construction too.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda15(
            splitCountEt = this.splitCountEt,
            fragment = this.fragment,
            startN = this.startN,
            startE = this.startE,
            endN = this.endN,
            endE = this.endE,
            lineName = this.lineName,
            context = this.context,
            dialog = dialogInterface,
            which = i
        )
    }
}
