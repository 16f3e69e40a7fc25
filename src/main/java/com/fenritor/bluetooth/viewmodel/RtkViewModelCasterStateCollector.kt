/*
 * Mirrors each caster state into _casterState and sends the base-stop rover commands when the
 * state moves into IDLE from any other value.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.ntrip.NtripServerState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelCasterStateCollector(
    private val viewModel: RtkViewModel,
    private val prev: Ref.ObjectRef<NtripServerState?>
) : FlowCollector<NtripServerState> {
    override suspend fun emit(state: NtripServerState) {
        viewModel._casterState.value = state
        // casterState 回到 IDLE 时发送停止命令
        if (state == NtripServerState.IDLE && prev.element != NtripServerState.IDLE) {
            viewModel.sendRoverCommandsOnBaseStop()
        }
        // prev is a shared Ref, so the last seen state persists between emissions; if it starts at
        // null, a first IDLE still triggers the commands, since null differs from IDLE.
        prev.element = state
    }
}
