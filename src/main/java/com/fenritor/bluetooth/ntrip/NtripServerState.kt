package com.fenritor.bluetooth.ntrip

/** The state of NtripCaster's upload to a caster. */
enum class NtripServerState {
    IDLE,
    CONNECTING,
    CONNECTED,
    ERROR
}
