/*
 * Datum transformation choices (none, three- or seven-parameter), each with a display label.
 */
package com.fenritor.bluetooth.survey.model

/** 基准转换方式 */
enum class DatumMethod(val displayName: String) {
    NONE("无参数"),
    THREE_PARAM("3参数"),
    SEVEN_PARAM("7参数")
}
