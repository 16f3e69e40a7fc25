/*
 * Inserts the point through the activity's survey point DAO and returns the id that the DAO
 * reports.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

class AreaStakeoutActivitySaveCurrentPositionId(
    private val activity: AreaStakeoutActivity,
    private val point: SurveyPoint
) {
    suspend operator fun invoke(): Long {
        return activity.surveyPointDao.insert(point)
    }
}
