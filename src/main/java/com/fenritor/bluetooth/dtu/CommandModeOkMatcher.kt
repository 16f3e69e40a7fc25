/*
 * Accepts a line whose trimmed text begins with OK in any letter case.
 */
package com.fenritor.bluetooth.dtu

internal class CommandModeOkMatcher {
    suspend operator fun invoke(it: String) = it.trim().startsWith("OK", ignoreCase = true)
}
