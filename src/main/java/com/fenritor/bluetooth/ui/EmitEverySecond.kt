/*
 * Emits Unit once right away and then once after each one-second delay, until the collecting
 * coroutine is cancelled.
 */
package com.fenritor.bluetooth.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/** 立即发射一次 Unit，之后每秒发射一次 */
private suspend fun FlowCollector<Unit>.emitEverySecond() {
        while (true) {
            emit(Unit)
            delay(1_000L)
        }
    }
