/*
 * Forwards a settings dialog's widgets to the top-level onSettingsConfirm. The constructor
 * captures three EditTexts, one Switch and ten CheckBoxes together with the activity. Each button
 * press passes them on in declaration order, along with the dialog and the pressed button's which
 * value.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch

/**
 * Holds the widgets themselves, not their contents, so onSettingsConfirm reads whatever the fields
 * contain at the moment of the press.
 */
class CadStakeoutActivitySettingsListener(
    @JvmField val stationIntervalView: EditText,
    @JvmField val startStationView: EditText,
    @JvmField val angleView: EditText,
    @JvmField val activity: CadStakeoutActivity,
    @JvmField val stakeoutNodes: Switch,
    @JvmField val snapEndpoint: CheckBox,
    @JvmField val snapMidpoint: CheckBox,
    @JvmField val snapCenter: CheckBox,
    @JvmField val snapPerpendicular: CheckBox,
    @JvmField val snapNearest: CheckBox,
    @JvmField val snapIntersection: CheckBox,
    @JvmField val showLineNodes: CheckBox,
    @JvmField val showLineWidth: CheckBox,
    @JvmField val showLineType: CheckBox,
    @JvmField val fillClosedPolylines: CheckBox,
) : DialogInterface.OnClickListener {
    /**
     * Arguments are positional and the ten checkboxes share one type, so swapping two still
     * compiles but hands onSettingsConfirm the wrong box.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        onSettingsConfirm(stationIntervalView, startStationView, angleView, activity, stakeoutNodes, snapEndpoint, snapMidpoint, snapCenter, snapPerpendicular, snapNearest, snapIntersection, showLineNodes, showLineWidth, showLineType, fillClosedPolylines, dialog, which)
    }
}
