package com.fenritor.bluetooth.rinex

/** Decoded RTCM message. */
sealed class RtcmMessage
