package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

/**
 * A View click carries no DialogInterface, so the AlertDialog is held here and passed on as
 * dialog.
 */
class SurveyTabFragmentExternalSyntheticLambda19(val sn: EditText, val se: EditText, val context: Context, val fragment: SurveyTabFragment, val dialog: AlertDialog) : View.OnClickListener {
    /**
     * The clicked view is passed on as v.
     */
    override fun onClick(view: View) {
        SurveyTabFragment.dispatchLambda19(
            sn = this.sn,
            se = this.se,
            context = this.context,
            fragment = this.fragment,
            dialog = this.dialog,
            v = view
        )
    }
}
