/*
 * Matches a line against the prefix after trimming whitespace, ignoring letter case.
 */
package com.fenritor.bluetooth.dtu

internal class AtQueryPrefixMatcher(private val prefix: String) {
    suspend operator fun invoke(it: String) = it.trim().startsWith(prefix, ignoreCase = true)
}
