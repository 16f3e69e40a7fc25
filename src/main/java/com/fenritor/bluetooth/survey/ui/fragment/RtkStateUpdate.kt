/*
 * Sends a new RTK state to both the status display and the coordinate display.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.model.RtkState

fun updateRtkState(fragment: PointSurveyFragment, state: RtkState) {
    fragment.updateRtkStatus(state)
    fragment.updateCoordinateDisplay(state)
}
