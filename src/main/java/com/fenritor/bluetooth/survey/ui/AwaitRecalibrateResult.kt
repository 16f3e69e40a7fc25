/*
 * Waits up to three seconds for the view model's calibration write result after a reset, checking
 * every 50 ms, and shows a success, failure or timeout message in the current-calibration text
 * view.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast

import kotlinx.coroutines.delay

suspend fun awaitRecalibrateResult(activity: LaserCalibrationActivity) {
    val timeoutMs = 3000L
    val startMs = System.currentTimeMillis()
    // Poll for the write result until it arrives or the timeout passes
    while (System.currentTimeMillis() - startMs < timeoutMs) {
        var result = activity.viewModel.laserCalibWriteResult.value
        if (result != null) {
            if (result.success) {
                activity.binding.tvCurrentCalib.setText("校准值已清零 ✓\n请重新采集参考点并校准")
                Toast.makeText(
                    activity,
                    "旧校准值已清零，请重新校准",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                activity.binding.tvCurrentCalib.setText("清零失败 ✗ 请重试")
            }
            // Returning here skips the timeout text below, and a result that is already present
            // before the call also ends the wait on the first pass.
            return
        }
        delay(50)
    }
    activity.binding.tvCurrentCalib.setText("清零超时，请点击「刷新」确认")
}
