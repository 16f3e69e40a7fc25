package com.fenritor.bluetooth.survey.tilt

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 倾斜补偿引擎
 * 
 * 提供倾斜补偿、倾斜角/倾斜方向计算、水平误差估算与气泡偏移计算。
 */
object TiltEngine {

    /** 倾斜补偿结果 */
    data class TiltCompensation(
        val north: Double,              // 补偿后杆底北坐标 (米)
        val east: Double,               // 补偿后杆底东坐标 (米)
        val elevation: Double,          // 补偿后杆底高程 (米)
        val horizontalOffset: Double,   // 水平偏移距离 (米)
        val verticalOffset: Double      // 垂直偏移距离 (米)
    )

    /**
     * 计算倾斜补偿后的杆底位置
     * 
     * 参数:
     *   antennaNorth/East/Height — RTK接收机测出的天线位置
     *   poleHeight — 杆长 (m)
     *   tiltAngle — 倾斜角 (度)
     *   tiltAzimuth — 倾斜方向 (0° ~ 360°，北=0，顺时针)
     * 
     * 原理:
     *   杆底水平偏移 = poleHeight × sin(tiltAngle)
     *   杆垂直高度 = poleHeight × cos(tiltAngle)
     */
    fun compensate(
        antennaNorth: Double, antennaEast: Double, antennaHeight: Double,
        poleHeight: Double,
        tiltAngle: Double, tiltAzimuth: Double
    ): TiltCompensation {
        val tiltRad = Math.toRadians(tiltAngle)
        val azRad = Math.toRadians(tiltAzimuth)

        // 杆底水平偏移
        val horizDist = Math.sin(tiltRad) * poleHeight
        /**
         * Azimuth runs clockwise from north, so cos gives the north part and sin the east part.
         */
        val dNorth = horizDist * cos(azRad)
        val dEast = horizDist * sin(azRad)

        // 杆底垂直高度下降
        val vertDist = Math.cos(tiltRad) * poleHeight

        /**
         * The pole foot lies opposite the lean direction, so the offsets are subtracted. For
         * example, a 2 m pole at 30° tilt and 90° azimuth puts the foot 1.0 m west and 1.732 m
         * below.
         */
        return TiltCompensation(
            north = antennaNorth - dNorth,
            east = antennaEast - dEast,
            elevation = antennaHeight - vertDist,
            horizontalOffset = horizDist,
            verticalOffset = vertDist
        )
    }

    /**
     * 从 IMU 角度计算倾斜方向
     */
    fun calcTiltAzimuth(pitch: Double, roll: Double): Double {
        // Below 0.01° on both axes the direction is undefined, so 0 is returned.
        if (abs(pitch) < 0.01 && abs(roll) < 0.01) return 0.0
        var az = Math.toDegrees(atan2(roll, pitch)) + 180.0
        if (az < 0) az += 360.0
        if (az >= 360.0) az -= 360.0
        return az
    }

    /**
     * 从 IMU 角度计算倾斜总角度
     */
    fun calcTiltAngle(pitch: Double, roll: Double): Double {
        return sqrt(pitch * pitch + roll * roll)
    }

    /**
     * 估算水平误差
     * 
     * 取角度误差与杆高误差两部分贡献的平方和根
     */
    fun estimateHorizontalError(
        tiltAngle: Double, poleHeight: Double,
        angleError: Double = 0.5,   // 角度误差 (度)
        heightError: Double = 0.005  // 杆高误差 (m)
    ): Double {
        val tiltRad = Math.toRadians(tiltAngle)
        val angleErrRad = Math.toRadians(angleError)
        
        // 角度误差贡献
        val errFromAngle = Math.cos(tiltRad) * poleHeight * angleErrRad
        // 杆高误差贡献
        val errFromHeight = Math.sin(tiltRad) * heightError
        
        // At 0° tilt, a 2 m pole and the default 0.5° give about 0.0175 m, with no height term.
        return Math.sqrt(errFromAngle * errFromAngle + errFromHeight * errFromHeight)
    }

    /**
     * 计算气泡偏移
     * 
     * @param pitch IMU pitch 角 (度)
     * @param roll IMU roll 角 (度)
     * @param maxAngle 气泡移到边缘的最大角度
     * @param maxRadius 屏幕上气泡移动的最大像素数
     */
    fun bubbleOffset(pitch: Double, roll: Double, maxAngle: Double = 15.0, maxRadius: Float): FloatArray {
        val totalTilt = calcTiltAngle(pitch, roll)
        // The ratio is clamped so the bubble stays within maxRadius. Any tilt of maxAngle or more
        // puts it at the edge.
        val ratio = (totalTilt / maxAngle).coerceIn(0.0, 1.0)
        // With pitch 7.5, roll 0 and the default maxAngle, the azimuth is 180, the ratio is 0.5
        // and the offset is (0, maxRadius/2).
        val dirRad = Math.toRadians(calcTiltAzimuth(pitch, roll) - 90)
        val radius = (maxRadius * ratio).toFloat()
        return floatArrayOf(
            (radius * Math.cos(dirRad)).toFloat(),
            (radius * Math.sin(dirRad)).toFloat()
        )
    }
}
