/*
 * Fetches the service status JSON for a serial number from a host's HTTP port, passing through
 * whatever getServiceStatus returns, including null.
 */
package com.fenritor.bluetooth.ui.fragment

import org.json.JSONObject

internal suspend fun YilianFragment.refresh4gStatusFetch(host: String, httpPort: Int, sn: String): JSONObject? =
 getServiceStatus(host, httpPort, sn)
