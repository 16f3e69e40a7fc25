/*
 * Returns how many stakeout lines are stored under a project id.
 */
package com.fenritor.bluetooth.survey.ui.fragment

internal suspend fun ProjectFragment.lineCount(project: String): Int = database.stakeoutLineDao().getCountByProjectId(project)
