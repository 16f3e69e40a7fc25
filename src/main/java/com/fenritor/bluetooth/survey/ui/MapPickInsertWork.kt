/*
 * Builds a stakeout target from the picked coordinates and the code and height fields, inserts it,
 * and returns the DAO's result.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.EditText
import com.fenritor.bluetooth.survey.model.StakeoutTarget

/**
 * 地图选点添加的核心事务段：构造 StakeoutTarget 并 dao.insert。
 * 调用方负责切到 IO。
 */
internal class MapPickInsertWork(
    private val activity: PointLibraryActivity,
    private val etCode: EditText, private val etH: EditText,
    private val name: String, private val n: Double, private val e: Double,
) {
    suspend fun run(): Long {
        val sdao = activity.stakeoutDao
        // A blank or non-numeric height becomes 0.0, and sortIndex equals the current target
        // count, so with 5 loaded targets the new one gets 5.
        return sdao.insert(StakeoutTarget(name = name, north = n, east = e,
            elevation = etH.text.toString().trim().toDoubleOrNull() ?: 0.0,
            designCode = etCode.text.toString().trim(),
            sortIndex = activity.allStakeouts.size))
    }
}
