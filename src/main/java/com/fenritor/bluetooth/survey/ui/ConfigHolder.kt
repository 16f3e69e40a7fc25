/*
 * Exposes a nullable transform config that holders can read and replace through updateConfig.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.TransformConfig

/**
 * 配置持有者接口。
 */
interface ConfigHolder {
    val config: TransformConfig?
    fun updateConfig(config: TransformConfig)
}
