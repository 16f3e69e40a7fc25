/*
 * Deletes every survey point, stakeout line, stakeout target and road row stored under the given
 * project id, fetching each table's rows and deleting them one at a time.
 */
package com.fenritor.bluetooth.survey.ui.fragment

/** 删除该项目下的测量点、放样线、放样目标、道路 */
internal suspend fun ProjectFragment.deleteProjectRecords(name: String) {
    database.surveyPointDao().getByProjectId(name).forEach { database.surveyPointDao().delete(it) }
    database.stakeoutLineDao().getByProjectId(name).forEach { database.stakeoutLineDao().delete(it) }
    database.stakeoutTargetDao().getByProjectId(name).forEach { database.stakeoutTargetDao().delete(it) }
    database.roadDataDao().getByProjectId(name).forEach { database.roadDataDao().delete(it) }
}
