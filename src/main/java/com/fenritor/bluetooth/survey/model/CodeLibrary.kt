/*
 * Defines the Room entity for the code_library table, which holds survey feature codes. Each code
 * has a name, a category, a colour, an icon and a sort position. The companion object provides a
 * preset list with the same shape as stored rows.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 编码库
 */
@Entity(tableName = "code_library")
data class CodeLibrary(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val code: String = "",
    val name: String = "",
    val category: String = "点",  // 点、线、面
    val color: Int = 0,
    val icon: String = "",
    val sortIndex: Int = 0,
    val isDefault: Boolean = false,
    val remark: String = ""
) {
    companion object {
        /**
         * There are ten presets: six point codes with sortIndex 1–6, three line codes with 10–12,
         * and one area code with 20. Sorting by sortIndex therefore keeps each category together.
         * Only KZD has isDefault set to true, and every preset keeps color 0 and an empty icon.
         */
        val PRESETS = listOf(
            CodeLibrary(code = "KZD", name = "控制点", category = "点", isDefault = true, sortIndex = 1),
            CodeLibrary(code = "JZD", name = "界址点", category = "点", isDefault = false, sortIndex = 2),
            CodeLibrary(code = "SBD", name = "碎部点", category = "点", isDefault = false, sortIndex = 3),
            CodeLibrary(code = "JCD", name = "检查点", category = "点", isDefault = false, sortIndex = 4),
            CodeLibrary(code = "DXD", name = "地形点", category = "点", isDefault = false, sortIndex = 5),
            CodeLibrary(code = "GXD", name = "管线点", category = "点", isDefault = false, sortIndex = 6),
            CodeLibrary(code = "JZW", name = "建筑物", category = "线", isDefault = false, sortIndex = 10),
            CodeLibrary(code = "DL", name = "道路", category = "线", isDefault = false, sortIndex = 11),
            CodeLibrary(code = "SX", name = "水系", category = "线", isDefault = false, sortIndex = 12),
            CodeLibrary(code = "ZB", name = "植被", category = "面", isDefault = false, sortIndex = 20)
        )
    }
}
