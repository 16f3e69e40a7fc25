/*
 * Opens the 4G channel for a serial number on the host's app port and returns open4gChannel's
 * success flag.
 */
package com.fenritor.bluetooth.ui.fragment

internal suspend fun YilianFragment.start4gConnectedCheck(host: String, appPort: Int, sn: String): Boolean =
 open4gChannel(host, appPort, sn)
