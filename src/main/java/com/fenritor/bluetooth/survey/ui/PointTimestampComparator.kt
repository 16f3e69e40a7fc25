/*
 * Sorts points by ascending timestamp, oldest first; ties return 0, keeping input order under
 * stable sorts.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

class PointTimestampComparator : Comparator<SurveyPoint> {
    override fun compare(t: SurveyPoint, t2: SurveyPoint): Int {
        return compareValues(t.timestamp, t2.timestamp)
    }
}
