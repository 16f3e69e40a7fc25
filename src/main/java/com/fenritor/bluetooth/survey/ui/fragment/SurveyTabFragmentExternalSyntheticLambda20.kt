package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface

/**
 * n1 to e2 may each be null and are forwarded as null, while dist and azimuthDeg are always set.
 */
class SurveyTabFragmentExternalSyntheticLambda20(val fragment: SurveyTabFragment, val ctx: Context, val n1: Double?, val e1: Double?, val n2: Double?, val e2: Double?, val dist: Double, val azimuthDeg: Double) : DialogInterface.OnClickListener {
    /**
     * All values were fixed when the listener was created.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SurveyTabFragment.dispatchLambda20(
            fragment = this.fragment,
            ctx = this.ctx,
            n1 = this.n1,
            e1 = this.e1,
            n2 = this.n2,
            e2 = this.e2,
            dist = this.dist,
            azimuthDeg = this.azimuthDeg,
            dialog = dialogInterface,
            which = i
        )
    }
}
