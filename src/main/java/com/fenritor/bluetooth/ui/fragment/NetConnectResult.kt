/*
 * Reports the outcome of a server connect attempt. On success it toasts the host and port, and on
 * either outcome it refreshes the network and bridge UI.
 */
package com.fenritor.bluetooth.ui.fragment

internal suspend fun YilianFragment.netConnectResult(ok: Boolean, host: String, port: Int?) {
    if (ok) toast("已连接服务器 $host:$port")
    updateNetUi(); updateBridgeUi()
}
