/*
 * Stops the ESP32 base station by sending the rover configuration commands, then clears the
 * running flag, resets the button label and notifies the user.
 */
package com.fenritor.bluetooth.ui.fragment

import android.widget.Toast

/**
 * 停止 ESP32 基准站并恢复为移动站输出模式。
 */
internal suspend fun NtripFragment.espBaseStop() {
    viewModel.sendRoverConfigCommands()
    // Cleared only after the rover commands are sent, so the flag and button stay in base mode if
    // sending throws.
    espBaseRunning = false
    binding.btnEspStartBase.text = "启动基准站"
    Toast.makeText(requireContext(), "已停止基准站，恢复移动站输出", Toast.LENGTH_SHORT).show()
}
