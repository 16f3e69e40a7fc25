/*
 * Waits at most 1500 ms for an OK line, and returns null on timeout.
 */
package com.fenritor.bluetooth.dtu

import kotlinx.coroutines.withTimeoutOrNull

internal class CommandModeTimedLine(private val activity: DtuConfigActivity) {
    suspend operator fun invoke(): String? {
        return withTimeoutOrNull(1500) { CommandModeFirstLine(activity)() }
    }
}
