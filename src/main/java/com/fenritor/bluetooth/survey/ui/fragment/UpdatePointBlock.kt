/*
 * Wraps the fragment's DAO update as a suspend invoke, which EditPointAction calls on the IO
 * dispatcher.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

internal class UpdatePointBlock(
    private val fragment: PointSurveyFragment,
    private val updated: SurveyPoint
) {
    suspend operator fun invoke() {
        fragment.surveyPointDao.update(updated)
    }
}
