package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * Easting comes before northing here, unlike the N-then-E order used by the other listeners.
 */
class SurveyTabFragmentExternalSyntheticLambda12(val stationEastingEt: EditText, val stationNorthingEt: EditText, val occupiedPointIdEt: EditText, val stationRefIdEt: EditText, val context: Context, val fragment: SurveyTabFragment) : DialogInterface.OnClickListener {
    /**
     * Nothing is read or checked here; the four fields are passed through as views.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda12(
            stationEastingEt = this.stationEastingEt,
            stationNorthingEt = this.stationNorthingEt,
            occupiedPointIdEt = this.occupiedPointIdEt,
            stationRefIdEt = this.stationRefIdEt,
            context = this.context,
            fragment = this.fragment,
            dialog = dialogInterface,
            which = i
        )
    }
}
