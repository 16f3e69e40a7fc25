package com.fenritor.bluetooth.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    // ===== Firmware OTA Update =====

    data class FirmwareFileInfo(
        val size: Int,
        val sha256: String
    )

    /**
     * Defaults let a manifest be built with an empty version and no files.
     */
    data class FirmwareManifest(
        val version: String = "",
        val files: Map<String, FirmwareFileInfo> = emptyMap()
    )

    enum class FirmwareUpdatePhase {
        IDLE, CHECKING, READY, DOWNLOADING, PUSHING, DONE, ERROR
    }

    /**
     * Every field has a default, so FirmwareUpdateState() gives the starting state: IDLE, no
     * update, no files and zero progress.
     */
    data class FirmwareUpdateState(
        val phase: FirmwareUpdatePhase = FirmwareUpdatePhase.IDLE,
        val remoteVersion: String = "",
        val hasUpdate: Boolean = false,
        val files: Map<String, FirmwareFileInfo> = emptyMap(),
        val progress: Int = 0,
        val status: String = ""
    )

    data class NtripConfig(
        val host: String,
        val port: Int,
        val username: String,
        val password: String,
        val mountpoint: String
    )

}
