package com.fenritor.bluetooth.ui.fragment

// Incoming data is ignored.
private object Open4gChannelCallback : Function1<ByteArray, Unit> {
 /**
  * Every payload, empty arrays included, is dropped and no state kept.
  */
 override fun invoke(it: ByteArray) = Unit
}
