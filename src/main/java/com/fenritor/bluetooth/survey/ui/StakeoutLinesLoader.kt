/*
 * Reads every stakeout line from the database's stakeoutLineDao as a plain list, without switching
 * dispatchers itself.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.StakeoutLine

/**
 * 委托类：从数据库加载全部放样线路。
 */
internal class StakeoutLinesLoader(
    private val db: SurveyDatabase
) {
    suspend fun load(): List<StakeoutLine> {
        return db.stakeoutLineDao().getAllList()
    }
}
