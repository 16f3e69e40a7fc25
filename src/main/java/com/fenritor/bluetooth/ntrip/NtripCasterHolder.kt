package com.fenritor.bluetooth.ntrip

/**
 * 进程级单例：持有 [NtripCaster] 实例，使各处共享同一个 caster。
 */
object NtripCasterHolder {
    val caster = NtripCaster()
}
