/*
 * Wraps the view model's AP hotspot start as a no-argument callback object.
 */
package com.fenritor.bluetooth.ui.fragment

internal class HotspotModeLambda(private val fragment: NtripFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.startApHotspot()
    }
}
