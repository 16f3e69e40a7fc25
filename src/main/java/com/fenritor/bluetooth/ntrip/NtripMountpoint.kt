package com.fenritor.bluetooth.ntrip

/** One STR line of a caster's source table. */
data class NtripMountpoint(
    val name: String,
    val identifier: String,
    val format: String,
    val navSystem: String,
    val country: String,
    val latitude: Double,
    val longitude: Double
)
