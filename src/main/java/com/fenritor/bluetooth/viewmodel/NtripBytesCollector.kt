/*
 * Copies each NTRIP received-byte count into the view model's state flow, replacing the previous
 * one.
 */
package com.fenritor.bluetooth.viewmodel

/**
 * NTRIP 接收字节计数收集器
 */
internal class NtripBytesCollector(private val viewModel: RtkViewModel) : kotlinx.coroutines.flow.FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        viewModel._ntripBytesReceived.value = value
    }
}
