/*
 * Computes the design road elevation and grade at a chainage from vertical intersection points.
 * Both public functions first recompute each point's incoming and outgoing grades from its
 * neighbours, then find the chainage among the sorted points. Elevation follows the tangent line
 * and adds a parabolic offset inside the vertical curve around a point, whose length comes from
 * the grade change and the point's radius.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity

object VerticalAlignmentEngine {

    fun calcElevation(chainage: Double, verticals: List<VerticalElementEntity>): Double {
        if (verticals.isEmpty()) return Double.NaN
        val withGrades = computeGrades(verticals)
        // Before the first point or past the last, elevation runs straight along the first point's
        // incoming grade or the last point's outgoing grade.
        if (chainage <= withGrades.first().chainage) {
            val vp = withGrades.first()
            return vp.elevation + (chainage - vp.chainage) * vp.grade1 / 100.0
        }
        if (chainage >= withGrades.last().chainage) {
            val vp = withGrades.last()
            return vp.elevation + (chainage - vp.chainage) * vp.grade2 / 100.0
        }
        for (i in 0 until withGrades.size - 1) {
            val vp1 = withGrades[i]
            val vp2 = withGrades[i + 1]
            if (chainage >= vp1.chainage && chainage <= vp2.chainage) {
                // Check if on parabolic curve
                val tangentElevation = vp1.elevation + (chainage - vp1.chainage) * vp1.grade2 / 100.0
                // The tangent between vp1 and vp2 carries the second half of vp1's curve and the
                // first half of vp2's.
                for (vp in listOf(vp1, vp2)) {
                    val r = vp.radius
                    // Curve length is grade change times radius: 2% to -1% with radius 10000 gives
                    // 300 m centred on the point.
                    val curveLen = if (kotlin.math.abs(r) > 1e-6) {
                        val deltaGrade = kotlin.math.abs(vp.grade2 - vp.grade1) / 100.0
                        deltaGrade * kotlin.math.abs(r)
                    } else 0.0
                    val curveStart = vp.chainage - curveLen / 2
                    val curveEnd = vp.chainage + curveLen / 2
                    if (chainage in curveStart..curveEnd && curveLen > 0) {
                        // Parabolic: elevation = tangent_elev - (x^2)/(2*r), x from the curve's
                        // end on this tangent
                        val x = curveLen / 2 - kotlin.math.abs(chainage - vp.chainage)
                        // Example: a 300 m curve centred at 500 with radius 10000, at chainage
                        // 450, gives x = 100 and an offset of 100²/20000 = 0.5 m. A positive
                        // radius lowers the tangent and a negative radius raises it.
                        return if (r > 0) tangentElevation - x * x / (2.0 * kotlin.math.abs(r))
                        else tangentElevation + x * x / (2.0 * kotlin.math.abs(r))
                    }
                }
                return tangentElevation
            }
        }
        // Reached only when none of the comparisons above hold, as with a NaN chainage.
        return withGrades.last().elevation
    }

    private fun computeGrades(verticals: List<VerticalElementEntity>): List<VerticalElementEntity> {
        // A single point has no neighbour, so it keeps its stored grades.
        if (verticals.size == 1) return verticals
        val sorted = verticals.sortedBy { it.chainage }
        // Inner grades are percent slopes between neighbouring points: elevations 100 and 104 over
        // 200 m give 2. Points at the same chainage give 0. The end points keep their stored outer
        // grades.
        return sorted.mapIndexed { i, vp ->
            val grade1 = if (i == 0) vp.grade1
            else {
                val dh = vp.elevation - sorted[i - 1].elevation
                val dx = vp.chainage - sorted[i - 1].chainage
                if (kotlin.math.abs(dx) < 1e-6) 0.0 else dh / dx * 100.0
            }
            val grade2 = if (i == sorted.size - 1) vp.grade2
            else {
                val dh = sorted[i + 1].elevation - vp.elevation
                val dx = sorted[i + 1].chainage - vp.chainage
                if (kotlin.math.abs(dx) < 1e-6) 0.0 else dh / dx * 100.0
            }
            vp.copy(grade1 = grade1, grade2 = grade2)
        }
    }

    fun calcGrade(chainage: Double, verticals: List<VerticalElementEntity>): Double {
        // An empty list gives grade 0 here, whereas the elevation function gives NaN.
        if (verticals.isEmpty()) return 0.0
        val withGrades = computeGrades(verticals)
        for (i in 0 until withGrades.size - 1) {
            // At a shared point chainage the earlier interval matches first, so the incoming
            // tangent's grade is returned. Vertical curves are not taken into account.
            if (chainage in withGrades[i].chainage..withGrades[i + 1].chainage) {
                return withGrades[i].grade2
            }
        }
        return if (chainage <= withGrades.first().chainage) withGrades.first().grade1
        else withGrades.last().grade2
    }
}
