/*
 * Function object that maps a regex match to its matched text.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlin.text.MatchResult

internal object MountpointValue : (MatchResult) -> String {
    override fun invoke(it: MatchResult): String = it.value
}
