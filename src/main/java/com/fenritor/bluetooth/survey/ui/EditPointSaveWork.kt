/*
 * Only calls the DAO update for a point built elsewhere; it does not switch dispatchers, so the
 * caller chooses the context.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * 编辑点位保存的核心事务段：构造 updatedPoint 已经在外部，本 work 仅做 dao.update。
 */
internal class EditPointSaveWork(
    private val activity: PointLibraryActivity,
    private val updatedPoint: SurveyPoint,
) {
    suspend fun run() {
        activity.surveyPointDao.update(updatedPoint)
    }
}
