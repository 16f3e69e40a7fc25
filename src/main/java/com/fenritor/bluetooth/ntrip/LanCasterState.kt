package com.fenritor.bluetooth.ntrip

// ══════════════════════════════════════════════════════════
//  局域网 NTRIP 转发状态
// ══════════════════════════════════════════════════════════

/**
 * 局域网 NTRIP 转发状态
 *
 * @property IDLE    未启动
 * @property RUNNING 已启动
 * @property ERROR   启动或运行出错
 */
enum class LanCasterState {
    IDLE,
    RUNNING,
    ERROR
}
