/*
 * Describes a GNSS collection preset that Room stores in the work_modes table: observation length,
 * sampling interval, elevation cutoff, PDOP limit, enabled constellations, data link and
 * differential source. Because id defaults to 0 and is autoGenerate, Room assigns a new key on
 * insert. Both timestamps are taken when the object is constructed, so copies keep the original
 * values unless they are set explicitly. The companion supplies ready-made presets and the option
 * lists for the three string settings, but nothing here stops other strings being stored.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 工作模式 - 采集配置预设方案
 * 控制采集时长、采样间隔、高度角、PDOP限值等参数
 */
@Entity(tableName = "work_modes")
data class WorkMode(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",              // 模式名称
    val modeType: String = "动态",      // 静态 / 快速静态 / 动态 / 控制点 / 基站
    val collectDurationSec: Int = 60,   // 采集时长(秒)
    val sampleIntervalSec: Int = 1,     // 采样间隔(秒)
    val cutoffAngle: Int = 15,          // 高度截止角(°)
    val pdopLimit: Double = 6.0,        // PDOP限值
    val useGPS: Boolean = true,         // 启用GPS系统
    val useBDS: Boolean = true,         // 启用北斗系统
    val useGLONASS: Boolean = false,    // 启用GLONASS系统
    val useGalileo: Boolean = false,    // 启用伽利略系统
    val dataType: String = "自动",      // 自动 / 网络 / 电台 / 外挂
    val diffSource: String = "CORS",    // CORS / NTRIP / 电台 / 内置
    val isDefault: Boolean = false,     // 是否为默认模式
    val remark: String = "",            // 备注
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis()
) {
    /**
     * Every preset leaves id at 0, so inserting them creates fresh rows, and their timestamps are
     * fixed when the companion is first initialised. None of the presets sets a constellation
     * flag, so all five use GPS and BDS with GLONASS and Galileo off. Only the dynamic preset has
     * isDefault true. Each preset's modeType, dataType and diffSource appear in the matching list
     * below.
     */
    companion object {
        /** 预设的工作模式 */
        val PRESETS = listOf(
            WorkMode(
                name = "静态测量", modeType = "静态",
                collectDurationSec = 3600, sampleIntervalSec = 15,
                cutoffAngle = 15, pdopLimit = 5.0,
                dataType = "自动", diffSource = "内置",
                remark = "长时间观测，精度最高，适用于控制网测量"
            ),
            WorkMode(
                name = "快速静态", modeType = "快速静态",
                collectDurationSec = 1200, sampleIntervalSec = 5,
                cutoffAngle = 15, pdopLimit = 5.0,
                dataType = "自动", diffSource = "CORS",
                remark = "中等时长，精度较高，适用于图根控制"
            ),
            WorkMode(
                name = "动态测量", modeType = "动态",
                collectDurationSec = 60, sampleIntervalSec = 1,
                cutoffAngle = 10, pdopLimit = 6.0,
                dataType = "自动", diffSource = "CORS",
                remark = "短时间观测，效率高，适用于一般地形点采集",
                isDefault = true
            ),
            WorkMode(
                name = "控制点测量", modeType = "控制点",
                collectDurationSec = 300, sampleIntervalSec = 5,
                cutoffAngle = 15, pdopLimit = 5.0,
                dataType = "自动", diffSource = "CORS",
                remark = "控制点采集，多历元取平均"
            ),
            WorkMode(
                name = "基站模式", modeType = "基站",
                collectDurationSec = 0, sampleIntervalSec = 1,
                cutoffAngle = 0, pdopLimit = 99.0,
                dataType = "电台", diffSource = "电台",
                remark = "作为基准站运行，持续输出差分数据"
            )
        )

        /** 模式类型选项 */
        val MODE_TYPES = listOf("静态", "快速静态", "动态", "控制点", "基站")

        /** 数据传输方式选项 */
        val DATA_TYPES = listOf("自动", "网络", "电台", "外挂")

        /** 差分源选项 */
        val DIFF_SOURCES = listOf("CORS", "NTRIP", "电台", "内置")
    }
}
