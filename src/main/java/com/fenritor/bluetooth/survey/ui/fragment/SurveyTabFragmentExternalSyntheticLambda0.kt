package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import com.fenritor.bluetooth.survey.model.StakeoutLine

/**
 * Holds the EditText views rather than their text, so nothing is read from them until
 * dispatchLambda0 runs after the click.
 */
class SurveyTabFragmentExternalSyntheticLambda0(val startBearingEt: EditText, val angleOppositeStartEt: EditText, val context: Context, val fragment: SurveyTabFragment, val initialConfig: StakeoutLine) : DialogInterface.OnClickListener {
    /**
     * dialogInterface may be null and is passed on as given; i is the clicked button or item
     * index.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda0(
            startBearingEt = this.startBearingEt,
            angleOppositeStartEt = this.angleOppositeStartEt,
            context = this.context,
            fragment = this.fragment,
            initialConfig = this.initialConfig,
            dialog = dialogInterface,
            which = i
        )
    }
}
