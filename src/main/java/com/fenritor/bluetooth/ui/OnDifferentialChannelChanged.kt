package com.fenritor.bluetooth.ui

import com.fenritor.bluetooth.viewmodel.RtkViewModel

/** 差分通道变化 → 更新通道标识和 ESP 状态卡 */
private suspend fun MainActivity.onDifferentialChannelChanged(ch: RtkViewModel.DifferentialChannel) {
        updateDifferentialChannelBadge(ch)
        // 同时刷新 ESP 状态卡
        updateEspStatusCard(viewModel.isEspDevice.value, viewModel.espDeviceState.value)
    }
