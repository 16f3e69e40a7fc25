/*
 * Waits on RTK state for a nonzero geoidal separation N, sends the known-point base command once,
 * then stops collecting by throwing a cancellation.
 */
package com.fenritor.bluetooth.viewmodel

import java.util.concurrent.CancellationException

/** 从 GGA 读取已有 N 值直接发基点命令；一次性等待 N 可用 */
private suspend fun RtkViewModel.startCasterJob(wgs84Alt: Double, base: Double, latDms: DoubleArray, lonDms: DoubleArray) {
    _rtkState.collect { state ->
        val n = state.position?.geoidalSep ?: 0.0
        if (n != 0.0) {
            // E.g. altitude 50, N 10, base 2 gives 42.
            val m = wgs84Alt - n + base
            resendModeBaseKnownPoint(latDms, lonDms, m)
            _toastMessage.emit("已从GGA获取N=${"%.4f".format(n)}，基站已知点命令已发送")
            throw CancellationException("N值已获取")
        }
    }
}
