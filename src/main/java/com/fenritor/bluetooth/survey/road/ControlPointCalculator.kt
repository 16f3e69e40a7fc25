/*
 * Accumulates control-point survey epochs in memory and reduces them to statistics and a stored
 * record. Callers feed epochs through addEpoch. calculate then averages every field, takes sample
 * standard deviations of north, east and elevation, combines north and east into a horizontal
 * figure, and finds the largest horizontal distance from the mean. buildRecord runs calculate,
 * stamps the end time and duration, and embeds the raw epochs as Gson JSON, which
 * deserializeEpochs reads back. buildRecord does not empty the epoch list, so clear must be called
 * before collecting a new point.
 */
package com.fenritor.bluetooth.survey.road

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.survey.model.ControlPointRecord
import kotlin.math.sqrt

/**
 * 控制点实时统计计算器。
 * 采集过程中实时累积，停止后输出均值与标准差。
 */
class ControlPointCalculator {

    /**
     * Ordered store of collected epochs; every statistic and the serialized JSON are derived from
     * it.
     */
    private val epochs = mutableListOf<ControlPointRecord.Epoch>()
    private val gson = Gson()

    fun addEpoch(epoch: ControlPointRecord.Epoch) {
        epochs.add(epoch)
    }

    fun clear() {
        epochs.clear()
    }

    fun size(): Int = epochs.size

    /**
     * Uses a default threshold of five epochs, so four collected epochs return false.
     */
    fun hasEnough(minCount: Int = 5): Boolean = epochs.size >= minCount

    /**
     * Returns a copy, so callers cannot alter the accumulated list.
     */
    fun getEpochs(): List<ControlPointRecord.Epoch> = epochs.toList()

    data class MeanResult(
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val altitude: Double = 0.0,
        val north: Double = 0.0,
        val east: Double = 0.0,
        val elevation: Double = 0.0
    )

    data class StdResult(
        val north: Double = 0.0,
        val east: Double = 0.0,
        val elevation: Double = 0.0,
        val horizontal: Double = 0.0
    )

    /**
     * 计算均值、标准差、最大残差。
     * @return Triple(MeanResult, StdResult, maxResidual)
     */
    fun calculate(): Triple<MeanResult, StdResult, Double> {
        // With no epochs, all means, deviations and the residual come back as zero instead of
        // averaging an empty list.
        if (epochs.isEmpty()) return Triple(MeanResult(), StdResult(), 0.0)

        val meanLat = epochs.map { it.latitude }.average()
        val meanLon = epochs.map { it.longitude }.average()
        val meanAlt = epochs.map { it.altitude }.average()
        val meanN = epochs.map { it.north }.average()
        val meanE = epochs.map { it.east }.average()
        val meanH = epochs.map { it.elevation }.average()

        val stdN = stddev(epochs.map { it.north }, meanN)
        val stdE = stddev(epochs.map { it.east }, meanE)
        val stdH = stddev(epochs.map { it.elevation }, meanH)
        // Combines the two planar axes; stdN 0.03 and stdE 0.04 give 0.05.
        val horizontalStd = sqrt(stdN * stdN + stdE * stdE)

        var maxResidual = 0.0
        // The residual is the horizontal distance only and ignores elevation; dn 3 and de 4 give
        // 5.
        for (ep in epochs) {
            val dn = ep.north - meanN
            val de = ep.east - meanE
            val residual = sqrt(dn * dn + de * de)
            if (residual > maxResidual) maxResidual = residual
        }

        return Triple(
            MeanResult(meanLat, meanLon, meanAlt, meanN, meanE, meanH),
            StdResult(stdN, stdE, stdH, horizontalStd),
            maxResidual
        )
    }

    /**
     * 构建控制点记录实体。
     */
    fun buildRecord(
        pointName: String,
        mode: String,
        sessionKey: String,
        projectId: String,
        targetEpochCount: Int,
        sampleIntervalSec: Int,
        cutoffAngle: Int,
        startTime: Long,
        remark: String = ""
    ): ControlPointRecord {
        val (mean, std, maxRes) = calculate()
        val endTime = System.currentTimeMillis()
        // Integer division truncates, so 2999 ms elapsed gives a duration of 2 seconds.
        val durationSec = ((endTime - startTime) / 1000).toInt()

        return ControlPointRecord(
            pointName = pointName,
            mode = mode,
            sessionKey = sessionKey,
            projectId = projectId,
            epochCount = epochs.size,
            targetEpochCount = targetEpochCount,
            sampleIntervalSec = sampleIntervalSec,
            cutoffAngle = cutoffAngle,
            meanNorth = mean.north,
            meanEast = mean.east,
            meanElevation = mean.elevation,
            meanLatitude = mean.latitude,
            meanLongitude = mean.longitude,
            stdNorth = std.north,
            stdEast = std.east,
            stdElevation = std.elevation,
            stdHorizontal = std.horizontal,
            maxResidual = maxRes,
            rawEpochsJson = serializeEpochs(),
            startTime = startTime,
            endTime = endTime,
            durationSec = durationSec,
            remark = remark
        )
    }

    fun serializeEpochs(): String = gson.toJson(epochs.toList())

    fun deserializeEpochs(json: String): List<ControlPointRecord.Epoch> {
        return try {
            val type = object : TypeToken<List<ControlPointRecord.Epoch>>() {}.type
            // A null result from Gson and any parse exception both yield an empty list, so callers
            // never receive null.
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Mean sea-level altitude of a record's epochs; the record's meanElevation is the plane height. */
    fun meanAltitude(rawEpochsJson: String): Double = deserializeEpochs(rawEpochsJson).map { it.altitude }.average()

    private fun stddev(values: List<Double>, mean: Double): Double {
        // Computes the sample deviation with an n−1 divisor; a single epoch has no spread, so it
        // returns 0. For values 1 and 3 with mean 2, the variance is 2 and the result is about
        // 1.414.
        if (values.size < 2) return 0.0
        val variance = values.sumOf { (it - mean) * (it - mean) } / (values.size - 1)
        return sqrt(variance)
    }
}
