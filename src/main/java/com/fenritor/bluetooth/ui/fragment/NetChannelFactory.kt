/*
 * Builds a new TcpClientChannel on every invoke, serving as a zero-argument factory.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.net.TcpClientChannel

internal object NetChannelFactory : Function0<TcpClientChannel> {
 override fun invoke(): TcpClientChannel = TcpClientChannel()
}
