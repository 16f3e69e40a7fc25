/*
 * Reads the service status JSON for a serial number through getServiceStatus, the same request
 * that refresh4gStatusFetch makes.
 */
package com.fenritor.bluetooth.ui.fragment

import org.json.JSONObject

internal suspend fun YilianFragment.start4gPollingStatus(host: String, httpPort: Int, sn: String): JSONObject? =
 getServiceStatus(host, httpPort, sn)
