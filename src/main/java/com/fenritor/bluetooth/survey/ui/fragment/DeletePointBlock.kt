/*
 * Wraps the fragment's DAO delete as a suspend invoke, which DeletePointAction calls on the IO
 * dispatcher.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

internal class DeletePointBlock(
    private val fragment: PointSurveyFragment,
    private val point: SurveyPoint
) {
    suspend operator fun invoke() {
        fragment.surveyPointDao.delete(point)
    }
}
