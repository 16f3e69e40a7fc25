/*
 * Inserts an offset point through the fragment's DAO and returns the Long the insert yields, which
 * OffsetSaveAction ignores.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

internal class InsertOffsetBlock(
    private val fragment: PointSurveyFragment,
    private val offsetPoint: SurveyPoint
) {
    suspend operator fun invoke(): Long {
        return fragment.surveyPointDao.insert(offsetPoint)
    }
}
