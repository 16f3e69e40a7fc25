package com.fenritor.bluetooth.survey.model.industry

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 光伏打桩点实体
 */
@Entity(tableName = "industry_pv_piles", foreignKeys = [ForeignKey(entity = PhotovoltaicArrayEntity::class, parentColumns = ["id"], childColumns = ["arrayId"], onDelete = ForeignKey.CASCADE)], indices = [Index("arrayId"), Index("row"), Index("col")])
data class PhotovoltaicPileEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val arrayId: Long = 0,
    val row: Int = 0,
    val col: Int = 0,
    val north: Double = 0.0,
    val east: Double = 0.0,
    /** 显示名称，默认 "P1-1" */
    val name: String = "P1-1",
    val isStaked: Boolean = false,
    val createTime: Long = System.currentTimeMillis()
)
