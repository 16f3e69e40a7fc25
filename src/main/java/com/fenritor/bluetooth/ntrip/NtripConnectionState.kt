package com.fenritor.bluetooth.ntrip

/** The state of NtripClient's connection to a caster. */
enum class NtripConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR,
    FETCHING_SOURCETABLE
}
