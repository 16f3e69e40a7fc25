package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.first

/** 等待命令通道回包 */
internal suspend fun RtkViewModel.awaitCommandResponse(): String =
    bluetoothManager.nmeaData.first { it.startsWith("\$command,", true) && it.contains("response:", true) }
