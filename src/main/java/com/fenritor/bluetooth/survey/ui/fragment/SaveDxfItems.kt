/*
 * Saves parsed DXF results by inserting each stakeout target on its own, then all points in one
 * batch call that is skipped when the point list is empty.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint

internal suspend fun ProjectFragment.saveDxfItems(
    targets: List<StakeoutTarget>,
    points: List<SurveyPoint>
) {
    targets.forEach { database.stakeoutTargetDao().insert(it) }
    if (points.isNotEmpty()) {
        database.surveyPointDao().insertAll(points)
    }
}
