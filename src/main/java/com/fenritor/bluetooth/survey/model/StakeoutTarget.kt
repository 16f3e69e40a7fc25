/*
 * Room entity for the stakeout_targets table: each row is one design point to set out, with its
 * grid north, east and elevation and how often and when it was staked.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate the key on insert; sortIndex orders targets within a project.
 */
@Entity(tableName = "stakeout_targets")
data class StakeoutTarget(
    @PrimaryKey(autoGenerate = true)
    val id:          Long    = 0,
    val projectId:   String  = "默认工程",
    val name:        String  = "",
    val north:       Double  = 0.0,
    val east:        Double  = 0.0,
    val elevation:   Double  = 0.0,
    val designCode:  String  = "",
    val sortIndex:   Int     = 0,           // 排序序号
    val stakeoutCount: Int   = 0,
    val stakeoutTime:  Long  = 0L,
)
