/*
 * Room entity for the projects table, keyed by a caller-supplied string id; both timestamps
 * default to the creation moment in epoch milliseconds.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 项目信息数据模型
 */
@Entity(tableName = "projects")
data class Project(
    @PrimaryKey
    val id: String,
    val name: String,
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis(),
    val operator: String = "",
    val coordConfigId: Long = 0L,
    val antennaHeight: Double = 2.0,
    /** 当前项目选中的天线名称 */
    val antennaName: String = "",
    val remark: String = "",
    val isActive: Boolean = false
) {
    /**
     * Fixed id and name for the built-in default project.
     */
    companion object {
        const val DEFAULT_PROJECT_ID = "default-project-0001"
        const val DEFAULT_PROJECT_NAME = "默认工程"
    }
}
