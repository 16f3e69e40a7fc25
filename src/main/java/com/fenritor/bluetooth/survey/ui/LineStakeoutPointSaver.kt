/*
 * Inserts one survey point on the IO dispatcher, then shows a short toast that reports the result.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast

import com.fenritor.bluetooth.survey.model.SurveyPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协程委托类：保存放样点。
 */
internal class LineStakeoutPointSaver(
    private val activity: LineStakeoutActivity,
    private val name: String,
    private val point: SurveyPoint
) {
    suspend fun save() {
        // withContext resumes on the caller's dispatcher after the insert, so the toast below runs
        // on the caller's thread.
        val id = withContext(Dispatchers.IO) {
            activity.surveyPointDao.insert(point)
        }
        // Any returned row id above zero counts as success.
        val msg = if (id > 0) "已保存: $name" else "保存失败"
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
