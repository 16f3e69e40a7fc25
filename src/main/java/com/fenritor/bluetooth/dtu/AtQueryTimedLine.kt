/*
 * Bounds the prefix wait to timeoutMs, yielding null instead of throwing when no matching line
 * arrives.
 */
package com.fenritor.bluetooth.dtu

import kotlinx.coroutines.withTimeoutOrNull

internal class AtQueryTimedLine(private val timeoutMs: Long, private val activity: DtuConfigActivity, private val prefix: String) {
    suspend operator fun invoke(): String? = withTimeoutOrNull(timeoutMs) { AtQueryFirstLine(activity, prefix)() }
}
