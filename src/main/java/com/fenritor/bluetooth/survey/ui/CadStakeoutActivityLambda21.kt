package com.fenritor.bluetooth.survey.ui

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class CadStakeoutActivityLambda21(
    @JvmField val text: EditText,
    @JvmField val text1: EditText,
    @JvmField val distance: Double,
    @JvmField val text2: EditText,
    @JvmField val activity: CadStakeoutActivity,
    @JvmField val layout: LinearLayout,
    @JvmField val resultView: TextView,
) : View.OnClickListener {
    /**
     * Each click hands onPanelConfirm the same captured fields, distance and result view, plus the
     * clicked view.
     */
    override fun onClick(view: View) {
        onPanelConfirm(text, text1, distance, text2, activity, layout, resultView, view)
    }
}
