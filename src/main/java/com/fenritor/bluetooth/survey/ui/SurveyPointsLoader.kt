/*
 * Reads every survey point from the database's surveyPointDao as a plain list, without switching
 * dispatchers itself.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * 委托类：从数据库加载全部测量点。
 */
internal class SurveyPointsLoader(
    private val db: SurveyDatabase
) {
    suspend fun load(): List<SurveyPoint> {
        return db.surveyPointDao().getAllList()
    }
}
