/*
 * Copies the chosen library points into stakeout targets, skipping names already present. It
 * counts skipped and added points in the caller's IntRef holders, which are incremented rather
 * than reset.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlin.jvm.internal.Ref

/**
 * 从库选择后写入事务段：跳过已存在的，其余批量 insert StakeoutTarget。
 * skipped / added 用 IntRef 实时累加（输出参数）。
 */
internal class PickFromLibraryInsertWork(
    private val activity: PointLibraryActivity,
    private val chosen: List<SurveyPoint>,
    private val existingNames: Set<String>,
    private val skipped: Ref.IntRef,
    private val added: Ref.IntRef,
) {
    suspend fun run() {
        val sdao = activity.stakeoutDao
        // Sort indices continue from the current target count and advance only for inserted
        // points. For example, with 3 existing targets and chosen A (existing), B and C, B gets 3
        // and C gets 4.
        var baseOrder = activity.allStakeouts.size
        chosen.forEach { p ->
            if (existingNames.contains(p.name)) { skipped.element++; return@forEach }
            sdao.insert(
                StakeoutTarget(
                    name = p.name, north = p.north, east = p.east,
                    elevation = p.elevation, designCode = p.code, sortIndex = baseOrder++,
                )
            )
            added.element++
        }
    }
}
