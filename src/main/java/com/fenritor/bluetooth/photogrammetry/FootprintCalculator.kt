package com.fenritor.bluetooth.photogrammetry

import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Computes the ground rectangle visible by the camera, given:
 *   - a camera pose (GPS position + orientation)
 *   - the camera's intrinsic FOV
 *
 * Method: build 4 rays through the corners of the image plane in camera
 * coordinates, transform them to world (ENU) via the rotation matrix,
 * intersect each ray with z = 0 plane using the camera's known
 * altitude (assumes flat ground).
 */
object FootprintCalculator {

    private const val DEFAULT_H_FOV = 65.0
    private const val FULL_FRAME_35_DIAG = 43.27

    data class CameraGeometry(
        val hFovDeg: Double,
        val vFovDeg: Double,
        val previewSize: Size
    )

    data class FootprintResult(
        val cornersLL: List<Pair<Double, Double>>,   // (lat, lon) of 4 corners
        val cornersENU: List<Pair<Double, Double>>,  // (north, east) in meters
        val areaM2: Double
    )

    /** Build geometry from a Camera2 characteristics object.
     *  Some devices don't report LENS_INFO_AVAILABLE_FOCAL_LENGTHS and
     *  SENSOR_INFO_PHYSICAL_SIZE.
     *  Fall back to a default horizontal FOV of 65°.
     */
    fun fromCharacteristics(characteristics: CameraCharacteristics, captureSize: Size): CameraGeometry {
        val sensorPhysical = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        val focals = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        val focalMm = focals?.firstOrNull() ?: 0f

        if (sensorPhysical == null || sensorPhysical.width <= 0f || focalMm <= 0f) {
            // Derive the vertical FOV from the default horizontal FOV and the capture aspect ratio.
            val hHalf = Math.toRadians(DEFAULT_H_FOV / 2)
            val w = captureSize.width.toDouble()
            val h = captureSize.height.toDouble()
            // tan(vHalf) = tan(hHalf) · h/w. For 4:3 landscape this gives about 25.5°, so vFov is
            // about 51°.
            val vHalf = Math.atan(Math.tan(hHalf) * (h / w))
            return CameraGeometry(
                hFovDeg = DEFAULT_H_FOV,
                vFovDeg = Math.toDegrees(2 * vHalf),
                previewSize = captureSize
            )
        }

        val hHalf = Math.atan((sensorPhysical.width / 2.0) / focalMm)
        val vHalf = Math.atan((sensorPhysical.height / 2.0) / focalMm)

        // Adjust FOV for crop: if the output AR is wider than sensor, the
        // vertical FOV is determined by the sensor; horizontal is recomputed.
        val arCamera = captureSize.width.toDouble() / captureSize.height
        val arSensor = sensorPhysical.width / sensorPhysical.height

        /**
         * When the aspect ratios are equal, newHHalf equals hHalf.
         */
        return if (arCamera >= arSensor) {
            // Crop top/bottom; vFOV well-defined by sensor; hFOV recomputed.
            val newHHalf = Math.atan(Math.tan(vHalf) * arCamera)
            CameraGeometry(
                hFovDeg = Math.toDegrees(2 * newHHalf),
                vFovDeg = Math.toDegrees(2 * vHalf),
                previewSize = captureSize
            )
        } else {
            // Crop left/right; hFOV well-defined by sensor; vFOV recomputed.
            val newVHalf = Math.atan(Math.tan(hHalf) / arCamera)
            CameraGeometry(
                hFovDeg = Math.toDegrees(2 * hHalf),
                vFovDeg = Math.toDegrees(2 * newVHalf),
                previewSize = captureSize
            )
        }
    }

    fun footprint(
        lat: Double,
        lon: Double,
        geo: CameraGeometry,
        deviceToWorld: FloatArray,  // 9 floats, 3x3 rotation matrix
        cameraHeightM: Double,
        maxRangeM: Double = 200.0   // cap to avoid blowing up at horizon
    ): FootprintResult {
        // Heights of 5 cm or less, or a matrix with fewer than 9 entries, give empty corner lists
        // and zero area.
        if (cameraHeightM <= 0.05 || deviceToWorld.size < 9) {
            return FootprintResult(emptyList(), emptyList(), 0.0)
        }

        // Columns of R are the device axes expressed in world coordinates.
        // Camera forward = -Z_device.
        val xAxisW = floatArrayOf(deviceToWorld[0], deviceToWorld[3], deviceToWorld[6])
        val yAxisW = floatArrayOf(deviceToWorld[1], deviceToWorld[4], deviceToWorld[7])
        val zAxisW = floatArrayOf(deviceToWorld[2], deviceToWorld[5], deviceToWorld[8])
        // Camera looks along -zAxisW
        val cam = doubleArrayOf(-zAxisW[0].toDouble(), -zAxisW[1].toDouble(), -zAxisW[2].toDouble())

        val tanHH = tan(Math.toRadians(geo.hFovDeg) / 2.0)
        val tanVH = tan(Math.toRadians(geo.vFovDeg) / 2.0)

        // The corners go around the rectangle in order, which the shoelace sum needs to give the
        // enclosed area.
        val corners = listOf(
            Pair(-1, 1),   // top-left
            Pair(1, 1),    // top-right
            Pair(1, -1),   // bottom-right
            Pair(-1, -1)   // bottom-left
        )

        val cornersLL = ArrayList<Pair<Double, Double>>(4)
        val cornersENU = ArrayList<Pair<Double, Double>>(4)

        for ((sx, sy) in corners) {
            // Ray in world frame: cam + sx*tanHH*X + sy*tanVH*Y
            val rx = cam[0] + sx * tanHH * xAxisW[0] + sy * tanVH * yAxisW[0]
            val ry = cam[1] + sx * tanHH * xAxisW[1] + sy * tanVH * yAxisW[1]
            val rz = cam[2] + sx * tanHH * xAxisW[2] + sy * tanVH * yAxisW[2]

            // Intersect with ground (z_world = 0). Camera at z_world = cameraHeightM.
            // If rz is near zero (looking parallel to horizon), the ray goes to infinity.
            val distance: Double = if (rz < -1e-6) {
                // The ray is not normalised, so scale is the multiplier that brings its z from the
                // camera height down to 0. For a camera looking straight down (rz = -1) at 10 m,
                // scale is 10 and the corner lands directly below the camera.
                cameraHeightM / -rz
            } else {
                // Pointing up or near horizon — cap at maxRangeM.
                val horiz = sqrt(rx * rx + ry * ry)
                // For upward or near-horizontal rays, scale is chosen so the horizontal offset
                // equals maxRangeM. A ray with no horizontal part gives 0, which places the corner
                // at the camera position.
                if (horiz < 1e-6) 0.0 else (maxRangeM / horiz)
            }
            // The cap applies to the ray multiplier. The ground offset is scale times the ray's
            // horizontal length.
            val scale = distance.coerceAtMost(maxRangeM)
            // World x is east and y is north (ENU), but corners are stored as (north, east).
            val groundEast = rx * scale
            val groundNorth = ry * scale

            cornersENU.add(Pair(groundNorth, groundEast))
            cornersLL.add(latLonOffset(lat, lon, groundNorth, groundEast))
        }

        val area = polygonArea(cornersENU)
        return FootprintResult(cornersLL, cornersENU, area)
    }

    /** Shoelace formula — area of an arbitrary polygon (closed). */
    fun polygonArea(enu: List<Pair<Double, Double>>): Double {
        if (enu.size < 3) return 0.0
        var sum = 0.0
        for (i in enu.indices) {
            val j = (i + 1) % enu.size
            // Pairs are (north, east). abs() makes the result independent of winding direction, so
            // a 1 m square gives 1.0 either way.
            sum += enu[i].second * enu[j].first - enu[j].second * enu[i].first
        }
        return abs(sum) / 2.0
    }

    /**
     * Converts a north/east offset in meters into (lat, lon) given a reference
     * point. Uses a flat-Earth approximation of 111 320 m per degree.
     */
    private fun latLonOffset(lat: Double, lon: Double, northM: Double, eastM: Double): Pair<Double, Double> {
        val dLat = northM / 111320.0
        // The cosine is clamped at 0.01 so longitude stays finite near the poles. At latitude 60°,
        // one degree of longitude spans about 55 660 m.
        val dLon = eastM / (kotlin.math.cos(Math.toRadians(lat)).coerceAtLeast(0.01) * 111320.0)
        return Pair(lat + dLat, lon + dLon)
    }

    /** Heading (yaw) from rotation matrix, in degrees from north (0–360). */
    fun headingDeg(deviceToWorld: FloatArray): Double {
        val r0 = deviceToWorld[1].toDouble() // East component of device Y
        val r1 = deviceToWorld[4].toDouble() // North component of device Y
        val hdg = Math.toDegrees(atan2(r0, r1))
        // Maps atan2's (-180, 180] range to [0, 360).
        return if (hdg < 0) hdg + 360.0 else hdg
    }
}
