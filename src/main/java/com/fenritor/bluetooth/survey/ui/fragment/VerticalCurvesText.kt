/*
 * Formats a vertical curve as chainage, elevation, radius and both grades, comma-separated.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.VerticalCurve

internal fun VerticalCurvesText(
    it: VerticalCurve,
): CharSequence {
    return "${it.chainage},${it.elevation},${it.radius},${it.grade1},${it.grade2}"
}
