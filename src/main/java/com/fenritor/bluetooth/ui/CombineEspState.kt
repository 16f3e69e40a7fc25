package com.fenritor.bluetooth.ui

import com.fenritor.bluetooth.viewmodel.RtkViewModel

/** 将 ESP 设备标志与状态合并为 Pair，第三个参数不参与结果 */
private suspend fun combineEspState(
        isEspDevice: Boolean,
        espState: RtkViewModel.EspDeviceState,
        @Suppress("UNUSED_PARAMETER") channel: Unit,
    ): Pair<Boolean, RtkViewModel.EspDeviceState> = Pair(isEspDevice, espState)
