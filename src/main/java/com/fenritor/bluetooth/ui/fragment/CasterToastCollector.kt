/*
 * Shows each caster message as a long toast prefixed with "Caster: ", ignoring messages while the
 * fragment has no view binding.
 */
package com.fenritor.bluetooth.ui.fragment

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class CasterToastCollector(
    private val fragment: NtripFragment
) : FlowCollector<String> {
    override suspend fun emit(msg: String) {
        if (fragment._binding == null) return
        Toast.makeText(fragment.requireContext(), "Caster: $msg", Toast.LENGTH_LONG).show()
    }
}
