package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * The three station fields and the two initial fields are separate views; they are passed in the
 * same order as the constructor lists them.
 */
class SurveyTabFragmentExternalSyntheticLambda10(val stationNEt: EditText, val stationEEt: EditText, val instrumentHtEt: EditText, val initialNEt: EditText, val initialEEt: EditText, val context: Context, val fragment: SurveyTabFragment) : DialogInterface.OnClickListener {
    /**
     * The dialog may be null and is passed through unchanged, along with the clicked button index.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda10(
            stationNEt = this.stationNEt,
            stationEEt = this.stationEEt,
            instrumentHtEt = this.instrumentHtEt,
            initialNEt = this.initialNEt,
            initialEEt = this.initialEEt,
            context = this.context,
            fragment = this.fragment,
            dialog = dialogInterface,
            which = i
        )
    }
}
