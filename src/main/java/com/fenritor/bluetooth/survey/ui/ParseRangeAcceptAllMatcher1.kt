/*
 * A point predicate that accepts every SurveyPoint, whatever its fields hold.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

private object ParseRangeAcceptAllMatcher1 : (SurveyPoint) -> Boolean {
    override fun invoke(point: SurveyPoint): Boolean {
        return true
    }
}
