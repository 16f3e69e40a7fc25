/*
 * Collects message strings from a flow and shows each as a long toast, skipping them while the
 * fragment's view binding is null.
 */
package com.fenritor.bluetooth.ui.fragment

import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

internal class NtripMessageCollector(private val fragment: NtripFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (fragment._binding == null) return
        Toast.makeText(fragment.requireContext(), value, Toast.LENGTH_LONG).show()
    }
}
