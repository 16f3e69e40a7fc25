/*
 * Ignores the received RTCM observation and redraws the RTK status from the view model's current
 * rtkState value.
 */
package com.fenritor.bluetooth.ui

import com.fenritor.bluetooth.model.RtcmObsInfo

private suspend fun MainActivity.onRtcmObsReceived(@Suppress("UNUSED_PARAMETER") info: RtcmObsInfo?) {
        val currentState = viewModel.rtkState.value
        updateRtkStatus(currentState)
    }
