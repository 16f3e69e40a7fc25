/*
 * Fans one RtkState out to the connection, RTK, coordinate and button updates in that order, then,
 * only in the CONNECTED state, passes the device name to releaseYilianIfMatched.
 */
package com.fenritor.bluetooth.ui

import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.RtkState

internal suspend fun MainActivity.onRtkStateChanged(state: RtkState) {
        updateConnectionStatus(state)
        updateRtkStatus(state)
        updateCoordinateDisplay(state)
        updateButtonStates(state)
        // 连接成功时，按设备名释放匹配的设备
        if (state.connectionState == ConnectionState.CONNECTED) {
            releaseYilianIfMatched(state.deviceName)
        }
    }
