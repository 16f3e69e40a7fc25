/*
 * Sorts survey points by name, ascending, in the name type's natural order, nulls first.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

class PointNameComparator : Comparator<SurveyPoint> {
    override fun compare(t: SurveyPoint, t2: SurveyPoint): Int {
        return compareValues(t.name, t2.name)
    }
}
