/*
 * Records each received line's arrival time in lastRxAt, blank lines included, but logs only lines
 * with visible text.
 */
package com.fenritor.bluetooth.dtu

import kotlinx.coroutines.flow.FlowCollector

internal class ResponseCollector(private val activity: DtuConfigActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        activity.lastRxAt = System.currentTimeMillis()
        if (value.isNotBlank()) {
            activity.appendLog(value)
        }
    }
}
