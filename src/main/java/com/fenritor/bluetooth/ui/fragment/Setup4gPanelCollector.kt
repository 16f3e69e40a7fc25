/*
 * Receives mountpoint lists from a flow and applies them to a YilianFragment's 4G rover panel.
 */
package com.fenritor.bluetooth.ui.fragment

import android.view.View
import com.fenritor.bluetooth.ntrip.NtripMountpoint
import kotlinx.coroutines.flow.FlowCollector

internal class Setup4gPanelCollector<T>(private val fragment: YilianFragment) : FlowCollector<List<NtripMountpoint>> {
 override suspend fun emit(value: List<NtripMountpoint>) {
  // Drops emissions once the view binding has been cleared.
  if (fragment._binding == null) return
  // Only a visible rover panel is touched.
  if (fragment.binding.layout4gRoverPanel.visibility != View.VISIBLE) return
  fragment.binding.btn4gFetchMountpoints.isEnabled = true
  // An empty list still re-enables the fetch button but leaves the current mountpoints as they
  // are.
  if (value.isNotEmpty()) fragment.apply4gMountpoints(value)
 }
}
