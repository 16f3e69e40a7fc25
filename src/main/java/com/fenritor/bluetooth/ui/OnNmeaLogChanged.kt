/*
 * Passes the NMEA log lines unchanged to updateNmeaLogDisplay.
 */
package com.fenritor.bluetooth.ui

private suspend fun MainActivity.onNmeaLogChanged(log: List<String>) {
        updateNmeaLogDisplay(log)
    }
