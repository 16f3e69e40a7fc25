/*
 * Reports a manual send to the server: a toast on failure, otherwise a log of the whole payload.
 */
package com.fenritor.bluetooth.ui.fragment

internal suspend fun YilianFragment.sendResult(ok: Boolean, data: ByteArray) {
    if (!ok) toast("服务器未连接或写入失败") else logWhole("手发→服务器", data)
}
