/*
 * Writes each command followed by CRLF, pausing between writes, then reports the chosen base mode
 * and re-reads the GNSS mode.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.delay

/** 逐条发送基站配置命令，每条间隔 200ms，最后刷新 GNSS 模式 */
private suspend fun RtkViewModel.runBaseStationCommands(cmds: List<String>, hasN: Boolean) {
    for (cmd in cmds) {
        sendCommand("$cmd\r\n")
        delay(200)
    }
    val modeName = if (hasN) "已知点" else "自主定位"
    _toastMessage.tryEmit("基准站配置命令已发送（$modeName）")
    delay(1000)
    refreshGnssMode()
}
