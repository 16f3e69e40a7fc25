package com.fenritor.bluetooth.ui.fragment

/**
 * Switches the device's service mode to `IDLE` via [YilianFragment.postServiceMode].
 */
internal suspend fun YilianFragment.stop4gNtripPostIdle(
    host: String,
    httpPort: Int,
    sn: String
): Boolean = postServiceMode(
    host,
    httpPort,
    sn,
    "IDLE",
    "",
    0,
    "",
    "",
    "",
    false
)
