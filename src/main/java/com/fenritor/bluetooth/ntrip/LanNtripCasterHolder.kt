package com.fenritor.bluetooth.ntrip

/**
 * 进程级单例：持有 [LanNtripCaster] 实例，使各处共享同一个局域网 Caster。
 */
object LanNtripCasterHolder {
    val caster = LanNtripCaster()
}
