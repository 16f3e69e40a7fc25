/*
 * Click listener for a panel button that keeps the start, spacing and offset fields, a layout, a
 * result TextView and a distance fixed as a number at construction, and hands them all to
 * onPanelConfirm.
 */
package com.fenritor.bluetooth.survey.ui

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class CadStakeoutActivityGenerateListener(
    @JvmField val startView: EditText,
    @JvmField val spacingView: EditText,
    @JvmField val distance: Double,
    @JvmField val offsetView: EditText,
    @JvmField val activity: CadStakeoutActivity,
    @JvmField val layout: LinearLayout,
    @JvmField val resultView: TextView,
) : View.OnClickListener {
    override fun onClick(view: View) {
        onPanelConfirm(startView, spacingView, distance, offsetView, activity, layout, resultView, view)
    }
}
