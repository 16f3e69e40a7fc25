/*
 * Calls open4gChannel with the host, app port and serial number and returns its flag, just as
 * start4gConnectedCheck does.
 */
package com.fenritor.bluetooth.ui.fragment

internal suspend fun YilianFragment.stop4gConnectedCheck(host: String, appPort: Int, sn: String): Boolean =
 open4gChannel(host, appPort, sn)
