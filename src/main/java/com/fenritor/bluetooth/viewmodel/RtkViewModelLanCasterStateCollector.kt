/*
 * Mirrors every LAN caster state into _lanCasterState for observers; the raw-data collector reads
 * the caster's own state instead.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.ntrip.LanCasterState

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelLanCasterStateCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<LanCasterState> {
    override suspend fun emit(s: LanCasterState) {
        viewModel._lanCasterState.value = s
    }
}
