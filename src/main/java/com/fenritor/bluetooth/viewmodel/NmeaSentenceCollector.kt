/*
 * Handles one NMEA sentence per emit and folds it into state held on RtkViewModel. The sentence is
 * logged and parsed. GSV sentences fill a satellite map keyed as constellation_prn, and GSA
 * sentences decide which of those keys are active. Laser and calibration replies go straight to
 * their own flows. Parsed sentences collect in a rolling window, and at most once per
 * UI_UPDATE_INTERVAL_MS that window becomes a position and status that are pushed to the state
 * flow, the NTRIP GGA and the voice announcements. An exception drops the rest of the sentence,
 * and every call ends by yielding.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.nmea.NmeaParser

import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.update

/**
 * NMEA 句子收集器
 */
internal class NmeaSentenceCollector(private val viewModel: RtkViewModel) : kotlinx.coroutines.flow.FlowCollector<String> {

    override suspend fun emit(sentence: String) {
        run process@{
            try {
                if (!viewModel.isEspControlLine(sentence)) {
                    viewModel.nmeaLogBuffer.add(sentence)
                    if (viewModel.nmeaLogBuffer.size > 100) viewModel.nmeaLogBuffer.removeAt(0)
                }

                // An unparseable sentence still refreshes the log shown in the UI, throttled by
                // the same timer as the full update, and then skips all other processing.
                val parsed = NmeaParser.parse(sentence) ?: run {
                    val now = System.currentTimeMillis()
                    if (now - viewModel.lastUiUpdateTime >= viewModel.UI_UPDATE_INTERVAL_MS) {
                        viewModel.lastUiUpdateTime = now
                        val logSnapshot = viewModel.nmeaLogBuffer.toList()
                        viewModel._nmeaLog.value = logSnapshot
                        viewModel._rtkState.update { it.copy(nmeaLog = logSnapshot) }
                    }
                    return@process
                }

                // GSV 更新卫星字典
                parsed.gsvData?.let { gsvData ->
                    if (gsvData.satellites.isNotEmpty()) {
                        // A GSV batch is treated as one constellation, so only the first
                        // satellite's constellation gets the last-seen time.
                        val constellation = gsvData.satellites.first().constellation
                        viewModel.gsvLastSeenByConstellation[constellation] = System.currentTimeMillis()
                    }
                    for (sat in gsvData.satellites) {
                        // The active flag is taken from the GSA-maintained set, so replacing an
                        // entry keeps the activity GSA last decided.
                        val key = "${sat.constellation}_${sat.prn}"
                        val isActive = viewModel.activeSatsByConstellation.contains(key)
                        viewModel.gsvSatelliteMap[key] = sat.copy(active = isActive)
                    }

                    val nowMs = System.currentTimeMillis()
                    // Staleness is checked only when a GSV arrives. A constellation silent for
                    // longer than GSV_STALE_TIMEOUT_MS loses its satellites, its timestamp and its
                    // active keys together, matched on the text before the first underscore.
                    val staleConstellations = viewModel.gsvLastSeenByConstellation
                        .filter { nowMs - it.value > viewModel.GSV_STALE_TIMEOUT_MS }
                        .keys
                    if (staleConstellations.isNotEmpty()) {
                        val keysToRemove = viewModel.gsvSatelliteMap.keys
                            .filter { key ->
                                val prefix = key.substringBefore("_")
                                prefix in staleConstellations
                            }
                        keysToRemove.forEach { viewModel.gsvSatelliteMap.remove(it) }
                        staleConstellations.forEach { viewModel.gsvLastSeenByConstellation.remove(it) }
                        viewModel.activeSatsByConstellation.removeAll { key ->
                            key.substringBefore("_") in staleConstellations
                        }
                    }
                }

                // GSA 更新活跃卫星集合
                parsed.gsaData?.let { gsaData ->
                    val gsaConst = gsaData.constellation
                    val nowMs = System.currentTimeMillis()

                    // A constellation-specific GSA replaces that constellation's active set
                    // outright. With fixMode 1 or below it leaves the set empty. Its time is
                    // recorded so that combined GSA is held off for a while.
                    if (gsaConst != "Multi") {
                        viewModel.lastSingleConstellationGsaTime = nowMs
                        viewModel.activeSatsByConstellation.removeAll { it.startsWith("${gsaConst}_") }
                        if (gsaData.fixMode > 1) {
                            for (prn in gsaData.prnList) {
                                viewModel.activeSatsByConstellation.add("${gsaConst}_$prn")
                            }
                        }
                        android.util.Log.d("RtkNmeaGsa", "${gsaConst}GSA fix=${gsaData.fixMode} prns=${gsaData.prnList.size} activeTotal=${viewModel.activeSatsByConstellation.size}")
                    } else {
                        // A combined GSA is used only if no single-constellation GSA came within
                        // GSA_PRIORITY_WINDOW_MS. Its bare PRNs must first be matched to entries
                        // already in the GSV map.
                        val recentSingleGsa = nowMs - viewModel.lastSingleConstellationGsaTime
                        if (recentSingleGsa > viewModel.GSA_PRIORITY_WINDOW_MS) {
                            if (gsaData.fixMode > 1 && gsaData.prnList.isNotEmpty()) {
                                val matchedKeys = mutableSetOf<String>()
                                val matchedConstellations = mutableSetOf<String>()
                                val unmatchedPrns = mutableListOf<String>()
                                for (prn in gsaData.prnList) {
                                    // Each PRN is resolved against a snapshot of the current
                                    // satellite map. PRNs with no match are only logged, never
                                    // marked active.
                                    val matchedKey = com.fenritor.bluetooth.nmea.NmeaParser.findSatelliteKey(prn, viewModel.gsvSatelliteMap.values.toList())
                                    if (matchedKey != null) {
                                        matchedKeys.add(matchedKey)
                                        matchedConstellations.add(matchedKey.substringBefore("_"))
                                    } else {
                                        unmatchedPrns.add(prn)
                                    }
                                }
                                // Only constellations with at least one match are cleared and
                                // refilled. For example, if every PRN maps to GPS, other
                                // constellations keep their earlier active keys.
                                for (gsaConst in matchedConstellations) {
                                    viewModel.activeSatsByConstellation.removeAll { it.startsWith("${gsaConst}_") }
                                }
                                viewModel.activeSatsByConstellation.addAll(matchedKeys)
                                android.util.Log.d("RtkNmeaGsa", "GNGSA fix=${gsaData.fixMode} prns=${gsaData.prnList.size} matched=${matchedKeys.size}/consts=${matchedConstellations} unmatched=${unmatchedPrns.size}$unmatchedPrns activeTotal=${viewModel.activeSatsByConstellation.size}")
                            } else {
                                android.util.Log.d("RtkNmeaGsa", "GNGSA fixMode=${gsaData.fixMode} prnList=${gsaData.prnList.size} skipped")
                            }
                        } else {
                            android.util.Log.d("RtkNmeaGsa", "GNGSA ignored due to recent single-constellation GSA")
                        }
                    }

                    // Pushes the active set back into the map entries and rewrites only the
                    // entries whose flag changed. Keys are snapshotted because the loop writes to
                    // the map.
                    val keysToUpdate = viewModel.gsvSatelliteMap.keys.toList()
                    for (key in keysToUpdate) {
                        val sat = viewModel.gsvSatelliteMap[key] ?: continue
                        val newActive = key in viewModel.activeSatsByConstellation
                        if (sat.active != newActive) {
                            viewModel.gsvSatelliteMap[key] = sat.copy(active = newActive)
                        }
                    }
                }

                // 激光数据
                parsed.laserData?.let { rtlData ->
                    viewModel._laserData.tryEmit(rtlData)
                }

                // PLASERCAL 标定读取响应
                parsed.plasercalData?.let { calibData ->
                    android.util.Log.d("RtkViewModel", "收到PLASERCAL响应: $calibData")
                    // Calibration read, write and flash replies each overwrite a single state
                    // value, so only the latest reply of each kind is kept.
                    viewModel._laserCalibration.value = calibData
                }

                // PLASERVAL 标定写入应答
                parsed.plaservalData?.let { writeResult ->
                    android.util.Log.d("RtkViewModel", "收到PLASERVAL响应: $writeResult")
                    viewModel._laserCalibWriteResult.value = writeResult
                }

                // PLASERFLASH
                parsed.plaserflashData?.let { flashData ->
                    android.util.Log.d("RtkViewModel", "收到PLASERFLASH响应: $flashData")
                    viewModel._laserFlashData.value = flashData
                }

                // This window of the last 80 parsed sentences is what buildPosition reads. The
                // oldest is dropped when the 81st arrives.
                viewModel.accumulatedSentences.add(parsed)
                if (viewModel.accumulatedSentences.size > 80) {
                    viewModel.accumulatedSentences.removeAt(0)
                }

                // Only a GGA with fix quality above zero refreshes lastGgaTime. A sentence without
                // GGA counts as quality 0.
                val currentGgaFixQuality = parsed.ggaData?.fixQuality ?: 0
                if (currentGgaFixQuality > 0) {
                    viewModel.lastGgaTime = System.currentTimeMillis()
                }

                val now = System.currentTimeMillis()
                // If the interval were 200 ms, a sentence 150 ms after the last update would only
                // accumulate state, while one 210 ms after would trigger the rebuild below.
                val intervalReached = now - viewModel.lastUiUpdateTime >= viewModel.UI_UPDATE_INTERVAL_MS

                if (intervalReached) {
                    viewModel.lastUiUpdateTime = now

                    val logSnapshot = viewModel.nmeaLogBuffer.toList()
                    viewModel._nmeaLog.value = logSnapshot

                    val modelFixType = viewModel._rtkState.value.position?.fixType
                    // The previous model fix type is reused. It becomes null once a fix-bearing
                    // GGA has been seen and none has followed for longer than FIX_TIMEOUT_MS.
                    // While lastGgaTime is still 0, the old fix type stands.
                    val currentFixType = if (viewModel.lastGgaTime > 0 &&
                        (now - viewModel.lastGgaTime > viewModel.FIX_TIMEOUT_MS)) {
                        null
                    } else {
                        modelFixType?.let { viewModel.toNmeaFixType(it) }
                    }

                    // Copies of the window, the map values and the active set are passed, so later
                    // sentences cannot change them during the build.
                    val (nmeaPosition, usedPrns) = NmeaParser.buildPosition(
                        viewModel.accumulatedSentences.toList(),
                        viewModel.gsvSatelliteMap.values.toList(),
                        currentFixType,
                        viewModel.activeSatsByConstellation.toSet()
                    )
                    val nmeaStatus = NmeaParser.buildRtkStatus(nmeaPosition)
                    // The usedPrns returned by buildPosition feed both the model position and the
                    // status.
                    val position = viewModel.toModelNmeaPosition(nmeaPosition, usedPrns)
                    val status = viewModel.toModelRtkStatus(nmeaStatus, usedPrns)
                    viewModel._rtkState.update { it.copy(position = position, rtkStatus = status, nmeaLog = logSnapshot) }

                    // The NTRIP GGA and the fix-change announcement are refreshed only on these
                    // throttled ticks, after the state flow holds the new position.
                    viewModel.updateNtripGga()
                    viewModel.announceFixChange(position)
                }
            } catch (e: Exception) {
                // A failure skips the remaining steps for this sentence. Buffers and maps already
                // changed keep their changes.
                android.util.Log.w("RtkViewModel", "NMEA处理异常: ${e.message}, sentence=$sentence")
            }
        }
        // Runs after every sentence, whether it was processed, skipped or failed, so other
        // coroutines can run during bursts.
        yield()
    }
}
