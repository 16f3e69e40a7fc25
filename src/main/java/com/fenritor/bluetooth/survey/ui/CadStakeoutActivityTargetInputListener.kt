/*
 * Click listener that keeps the name, north, east and height fields for a target, and on each
 * click forwards them with the clicked view to onFieldSubmit.
 */
package com.fenritor.bluetooth.survey.ui

import android.view.View
import android.widget.EditText

class CadStakeoutActivityTargetInputListener(
    @JvmField val activity: CadStakeoutActivity,
    @JvmField val nameView: EditText,
    @JvmField val northView: EditText,
    @JvmField val eastView: EditText,
    @JvmField val heightView: EditText,
) : View.OnClickListener {
    override fun onClick(view: View) {
        onFieldSubmit(activity, nameView, northView, eastView, heightView, view)
    }
}
