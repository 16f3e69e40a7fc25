/*
 * Asks the road data DAO for its count under the given project id.
 */
package com.fenritor.bluetooth.survey.ui.fragment

internal suspend fun countRoads(fragment: ProjectFragment, project: String): Int =
    fragment.database.roadDataDao().getCountByProjectId(project)
