/*
 * Defines the Room entity stored in the antenna_params table, one row per antenna with its
 * phase-centre offsets in north, east and up, a vertical offset, a radius and a default flag. The
 * id starts at 0 so that Room assigns a key on insert. The companion object supplies preset rows
 * that the rest of the program can insert or offer for selection.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 天线参数
 */
@Entity(tableName = "antenna_params")
data class AntennaParameter(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",
    val model: String = "",
    val phaseCenterN: Double = 0.0,  // 相位中心北方向偏移
    val phaseCenterE: Double = 0.0,  // 相位中心东方向偏移
    val phaseCenterU: Double = 0.0,  // 相位中心天顶方向偏移
    val verticalOffset: Double = 0.0, // 垂直偏移量
    val radius: Double = 0.0,         // 天线半径
    val isDefault: Boolean = false,
    val remark: String = ""
) {
    /**
     * PRESETS holds four antennas, all with zero offsets, zero radius and id 0, so inserting them
     * lets Room generate keys. Only the generic entry has isDefault set to true.
     */
    companion object {
        // 预设天线参数
        val PRESETS = listOf(
            AntennaParameter(name = "通用RTK天线", model = "Generic", phaseCenterN = 0.0, 
                phaseCenterE = 0.0, phaseCenterU = 0.0, verticalOffset = 0.0, 
                radius = 0.0, isDefault = true, remark = "无相位中心改正"),
            AntennaParameter(name = "华测HC988", model = "HC988", phaseCenterN = 0.0, 
                phaseCenterE = 0.0, phaseCenterU = 0.0, verticalOffset = 0.0, 
                radius = 0.0, isDefault = false, remark = "华测对中杆天线"),
            AntennaParameter(name = "U-blox F9P", model = "F9P", phaseCenterN = 0.0, 
                phaseCenterE = 0.0, phaseCenterU = 0.0, verticalOffset = 0.0, 
                radius = 0.0, isDefault = false, remark = "U-blox F9P开源RTK"),
            AntennaParameter(name = "和芯RTK", model = "UM980", phaseCenterN = 0.0, 
                phaseCenterE = 0.0, phaseCenterU = 0.0, verticalOffset = 0.0, 
                radius = 0.0, isDefault = false, remark = "和芯UM980模组")
        )
    }
}
