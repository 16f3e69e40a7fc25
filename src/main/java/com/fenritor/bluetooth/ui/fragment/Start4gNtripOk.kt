/*
 * Posts an NTRIP service mode for a serial number over HTTP, with the caster's host, port,
 * mountpoint and credentials, and returns postServiceMode's result.
 */
package com.fenritor.bluetooth.ui.fragment

/**
 * base true sends NTRIP_BASE, and false sends NTRIP_ROVER.
 */
internal suspend fun YilianFragment.start4gNtripOk(host: String, httpPort: Int, sn: String, base: Boolean, casterHost: String, casterPort: Int, mount: String, user: String, pass: String): Boolean =
 postServiceMode(host, httpPort, sn, if (base) "NTRIP_BASE" else "NTRIP_ROVER", casterHost, casterPort, mount, user, pass, true)
