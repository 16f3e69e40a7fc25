/*
 * Formats a horizontal curve as one comma-separated line, with direction 0 for left and 1
 * otherwise.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.HorizontalCurve

internal fun HorizontalCurvesText(
    it: HorizontalCurve,
): CharSequence {
    return "${it.radius},${it.spiralLength},${it.length},${it.startAzimuth},${if (it.isLeft) 0 else 1}"
}
