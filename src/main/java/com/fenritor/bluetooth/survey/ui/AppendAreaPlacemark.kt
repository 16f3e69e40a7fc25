package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.AreaMeasurement

/**
 * One KML Placemark holding the area's outline as a Polygon; used by the area export of
 * AreaManageActivity and by the project KML export of ProjectFragment.
 */
internal fun appendAreaPlacemark(sb: StringBuilder, area: AreaMeasurement) {
                        sb.appendLine("<Placemark>")
                        sb.appendLine("<name>${escapeXml(area.name)}</name>")
                        sb.appendLine("<Polygon><outerBoundaryIs><LinearRing><coordinates>")
                        for (pt in area.points) {
                            // KML coordinate tuples are ordered longitude, latitude, altitude.
                            sb.appendLine("${pt.longitude},${pt.latitude},${pt.altitude}")
                        }
                        // A KML LinearRing must end on its first coordinate, so the first point is
                        // repeated. A ring with no points is written with an empty coordinate
                        // list.
                        if (area.points.isNotEmpty()) {
                            val first = area.points.first()
                            sb.appendLine("${first.longitude},${first.latitude},${first.altitude}")
                        }
                        sb.appendLine("</coordinates></LinearRing></outerBoundaryIs></Polygon>")
                        sb.appendLine("</Placemark>")
}

internal fun escapeXml(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;")
