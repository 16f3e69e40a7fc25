/*
 * Suspends until a line from the activity's nmeaData flow starts with OK, then returns it.
 */
package com.fenritor.bluetooth.dtu

import kotlinx.coroutines.flow.first

internal class CommandModeFirstLine(private val activity: DtuConfigActivity) {
    suspend operator fun invoke(): String {
        return activity.btManager.nmeaData.first { CommandModeOkMatcher()(it) }
    }
}
