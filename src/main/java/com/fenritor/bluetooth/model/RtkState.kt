/*
 * Immutable snapshot of connection state and mode, device identity, signal strength, position, RTK
 * status and NMEA log; defaults describe a disconnected, empty session.
 */
package com.fenritor.bluetooth.model

data class RtkState(
    val connectionState: ConnectionState = ConnectionState.DISCONNECTED,
    val position: NmeaPosition? = null,
    val rtkStatus: RtkStatus? = null,
    val nmeaLog: List<String> = emptyList(),
    val deviceName: String = "",
    val deviceAddress: String = "",
    val connectionMode: ConnectionMode? = null,
    val rssi: Int = 0
)
