package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.first

/** 等待 OK 应答 */
internal suspend fun RtkViewModel.awaitOkResponse(): String =
    bluetoothManager.nmeaData.first { it.contains("OK", true) }
