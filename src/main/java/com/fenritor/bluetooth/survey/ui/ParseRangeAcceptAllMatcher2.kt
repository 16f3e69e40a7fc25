/*
 * A second point predicate that returns true for every SurveyPoint given.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

private object ParseRangeAcceptAllMatcher2 : (SurveyPoint) -> Boolean {
    override fun invoke(point: SurveyPoint): Boolean {
        return true
    }
}
