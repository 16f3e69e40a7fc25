/*
 * Asks the stakeout target DAO for its count under the given project id.
 */
package com.fenritor.bluetooth.survey.ui.fragment

internal suspend fun countStakeoutTargets(fragment: ProjectFragment, project: String): Int =
    fragment.database.stakeoutTargetDao().getCountByProjectId(project)
