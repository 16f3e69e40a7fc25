/*
 * Sorts survey points by ascending accuracy; compareValues ranks any null accuracy before non-null
 * values.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

class PointAccuracyComparator : Comparator<SurveyPoint> {
    override fun compare(t: SurveyPoint, t2: SurveyPoint): Int {
        return compareValues(t.accuracy, t2.accuracy)
    }
}
