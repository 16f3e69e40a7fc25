/*
 * Holds one constellation's satellite counts and SNR figures, defaulting to zero.
 */
package com.fenritor.bluetooth.model

data class ConstellationInfo(
    val name: String = "",
    val total: Int = 0,
    val used: Int = 0,
    val avgSnr: Double = 0.0,
    val maxSnr: Int = 0
)
