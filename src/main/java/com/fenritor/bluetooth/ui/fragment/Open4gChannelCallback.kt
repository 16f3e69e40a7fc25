package com.fenritor.bluetooth.ui.fragment

// Incoming data is ignored.
internal object Open4gChannelCallback : Function1<ByteArray, Unit> {
 /**
  * Every payload, empty arrays included, is dropped and no state kept.
  */
 override fun invoke(it: ByteArray) = Unit
}
