/*
 * Reversed counterpart of the ascending timestamp comparator for survey points.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

// Newest points first
class PointTimestampDescendingComparator : Comparator<SurveyPoint> {
    override fun compare(t: SurveyPoint, t2: SurveyPoint): Int {
        // Swapping the arguments reverses the order, so a larger timestamp on t sorts t first.
        return compareValues(t2.timestamp, t.timestamp)
    }
}
