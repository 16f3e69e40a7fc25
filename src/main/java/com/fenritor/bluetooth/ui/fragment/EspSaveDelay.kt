/*
 * Waits ESP_REBOOT_SAFE_DELAY_MS for the ESP32 to restart after saving, then calls
 * saveEspCasterConfig.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.delay

/**
 * ESP32 保存后延时（含自动重启等待）。
 */
internal suspend fun NtripFragment.espSaveDelay() {
    delay(ESP_REBOOT_SAFE_DELAY_MS)
    saveEspCasterConfig()
}
