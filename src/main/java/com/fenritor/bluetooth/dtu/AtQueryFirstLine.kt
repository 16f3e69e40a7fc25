/*
 * Waits on the activity's nmeaData flow and returns the first line that matches the prefix.
 */
package com.fenritor.bluetooth.dtu

import kotlinx.coroutines.flow.first

internal class AtQueryFirstLine(private val activity: DtuConfigActivity, private val prefix: String) {
    suspend operator fun invoke(): String = activity.btManager.nmeaData.first { AtQueryPrefixMatcher(prefix)(it) }
}
