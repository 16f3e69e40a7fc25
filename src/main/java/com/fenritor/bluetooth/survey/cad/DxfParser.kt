/*
 * Turns DXF text into a DxfDocument holding the drawing entities from the ENTITIES section, the
 * set of their layer names and their combined extent. parse pairs the lines into (group code,
 * value) groups and finds the ENTITIES section. It cuts out each entity's groups and hands them to
 * parseEntity, which builds a typed entity or returns null for an unsupported type. Each accepted
 * entity's box from getEntityBounds, with arcs measured by arcBounds, widens running min/max
 * values that become the document bounds.
 */
package com.fenritor.bluetooth.survey.cad

object DxfParser {

    fun parse(content: String): DxfDocument {
        val lines = content.lines()
        val groupCodes = readGroupPairs(lines)
        val entities = mutableListOf<DxfEntity>()
        val layers = mutableSetOf<String>()
        // The extremes start inverted so that the first entity box replaces them; an empty
        // polyline's inverted box leaves them unchanged.
        var minX = Double.MAX_VALUE
        var minY = Double.MAX_VALUE
        var maxX = -Double.MAX_VALUE
        var maxY = -Double.MAX_VALUE

        var i = 0
        while (i < groupCodes.size) {
            val (code, value) = groupCodes[i]
            if (code == 0 && value == "SECTION") {
                // Only a SECTION whose next group is code 2 with value ENTITIES is entered; the
                // groups of other sections are stepped past one at a time by the outer loop.
                if (i + 1 < groupCodes.size && groupCodes[i + 1].first == 2 && groupCodes[i + 1].second == "ENTITIES") {
                    i += 2
                    while (i < groupCodes.size) {
                        val (ec, ev) = groupCodes[i]
                        if (ec == 0 && ev == "ENDSEC") break
                        if (ec == 0) {
                            // An entity runs from its type group up to the next group with code 0
                            val entityPairs = mutableListOf<Pair<Int, String>>()
                            entityPairs.add(groupCodes[i])
                            i++
                            while (i < groupCodes.size && groupCodes[i].first != 0) {
                                entityPairs.add(groupCodes[i])
                                i++
                            }
                            val entity = parseEntity(entityPairs)
                            if (entity != null) {
                                entities.add(entity)
                                layers.add(entity.layer)
                                val b = getEntityBounds(entity)
                                minX = minOf(minX, b.minX)
                                minY = minOf(minY, b.minY)
                                maxX = maxOf(maxX, b.maxX)
                                maxY = maxOf(maxY, b.maxY)
                            }
                        } else {
                            // Non-zero groups that come before any entity type group are skipped.
                            i++
                        }
                    }
                    // Scanning ends after the first ENTITIES section, with or without its ENDSEC,
                    // so later sections are never read.
                    break
                }
            }
            i++
        }

        // The bounds need positive width and height, otherwise default DxfBounds() is used. For
        // example, a single line from (0,0) to (5,0) leaves minY equal to maxY, and a file with no
        // entities leaves the inverted start values.
        val bounds = if (minX < maxX && minY < maxY) {
            DxfBounds(minX, minY, maxX, maxY)
        } else {
            DxfBounds()
        }

        return DxfDocument(entities = entities, layers = layers, bounds = bounds)
    }

    // DXF stores each group as a code line followed by a value line
    private fun readGroupPairs(lines: List<String>): List<Pair<Int, String>> {
        val result = mutableListOf<Pair<Int, String>>()
        var i = 0
        // Pairs are read at even offsets: a code line that is not an integer drops its pair
        // without realigning, and a trailing unpaired line is ignored.
        while (i < lines.size - 1) {
            val codeStr = lines[i].trim()
            val valueStr = lines[i + 1].trim()
            val code = codeStr.toIntOrNull()
            if (code != null) {
                result.add(code to valueStr)
            }
            i += 2
        }
        return result
    }

    private fun parseEntity(pairs: List<Pair<Int, String>>): DxfEntity? {
        if (pairs.isEmpty()) return null
        val typeName = pairs[0].second

        // Values are grouped by code in file order; get returns only the first, so a repeated code
        // such as 10 counts once except in the polyline pass, which walks the raw pairs.
        val byCode = mutableMapOf<Int, MutableList<String>>()
        for ((c, v) in pairs) {
            byCode.getOrPut(c) { mutableListOf() }.add(v)
        }

        fun get(code: Int): String? = byCode[code]?.firstOrNull()
        // Missing or unparsable numbers become 0.0 or 0, and a missing layer (code 8) becomes "0".
        fun double(code: Int): Double = get(code)?.toDoubleOrNull() ?: 0.0
        fun int(code: Int): Int = get(code)?.toIntOrNull() ?: 0
        fun layer(): String = get(8) ?: "0"
        fun color(): Int = int(62)
        fun lineWeight(): Float {
            // A code-370 value of zero or below becomes 0f.
            val lw = int(370)
            return when {
                lw > 0 -> lw.toFloat()
                else -> 0f
            }
        }
        fun lineType(): String = get(6) ?: "Continuous"

        // For TEXT and MTEXT, the code-3 chunks are joined in order and the code-1 value is
        // appended. Any other type yields null, which parse drops.
        return when (typeName) {
            "LINE" -> DxfLine(
                layer = layer(),
                color = color(),
                startX = double(10),
                startY = double(20),
                endX = double(11),
                endY = double(21),
                lineWeight = lineWeight(),
                lineType = lineType()
            )
            "CIRCLE" -> DxfCircle(
                layer = layer(),
                color = color(),
                centerX = double(10),
                centerY = double(20),
                radius = double(40),
                lineWeight = lineWeight(),
                lineType = lineType()
            )
            "ARC" -> DxfArc(
                layer = layer(),
                color = color(),
                centerX = double(10),
                centerY = double(20),
                radius = double(40),
                startAngle = double(50),
                endAngle = double(51),
                lineWeight = lineWeight(),
                lineType = lineType()
            )
            "POINT" -> DxfPoint(
                layer = layer(),
                color = color(),
                x = double(10),
                y = double(20),
                z = double(30),
                lineWeight = lineWeight(),
                lineType = lineType()
            )
            "TEXT", "MTEXT" -> DxfText(
                layer = layer(),
                color = color(),
                x = double(10),
                y = double(20),
                text = byCode[3].orEmpty().joinToString("") + (get(1) ?: ""),
                height = double(40),
                lineWeight = lineWeight(),
                lineType = lineType()
            )
            "LWPOLYLINE" -> parseLwPolyline(pairs, layer(), color(), lineWeight(), lineType())
            else -> null
        }
    }

    private fun parseLwPolyline(
        pairs: List<Pair<Int, String>>,
        layer: String,
        color: Int,
        lineWeight: Float = 0f,
        lineType: String = "Continuous"
    ): DxfLwPolyline {
        val vertices = mutableListOf<Pair<Double, Double>>()
        var flags = 0
        var currentX = 0.0
        for ((code, value) in pairs) {
            when (code) {
                // A vertex is added at each code 20 and paired with the latest code 10. A 10 with
                // no later 20 adds nothing, and a 20 before any 10 uses x = 0.0.
                10 -> currentX = value.toDoubleOrNull() ?: 0.0
                20 -> vertices.add(currentX to (value.toDoubleOrNull() ?: 0.0))
                70 -> flags = value.toIntOrNull() ?: 0
            }
        }
        // Bit 1 of the polyline flags marks a closed polyline
        val isClosed = (flags and 1) != 0
        return DxfLwPolyline(layer, color, vertices, isClosed, lineWeight, lineType)
    }

    private data class Bounds4(val minX: Double, val minY: Double, val maxX: Double, val maxY: Double)

    // Arcs run counterclockwise from start to end angle, in degrees. Equal angles cover the full circle.
    private fun arcBounds(arc: DxfArc): Bounds4 {
        /**
         * Both values are brought into [0, 360). For example, start 350 and end 10 give sweep
         * ((-340 % 360) + 360) % 360 = 20, so the arc spans 350 to 370.
         */
        val start = ((arc.startAngle % 360.0) + 360.0) % 360.0
        var sweep = (((arc.endAngle - arc.startAngle) % 360.0) + 360.0) % 360.0
        /**
         * Equal angles are taken as a full circle.
         */
        if (sweep == 0.0) sweep = 360.0
        val angles = mutableListOf(start, start + sweep)
        /**
         * The multiples of 90 are checked up to 630 so that axis crossings past 360 are found too.
         * In the 350→370 example, 360 is added, and cos gives the arc's maximum x.
         */
        for (k in 0..7) {
            val q = k * 90.0
            if (q > start && q < start + sweep) angles.add(q)
        }
        val xs = angles.map { arc.centerX + arc.radius * Math.cos(Math.toRadians(it)) }
        val ys = angles.map { arc.centerY + arc.radius * Math.sin(Math.toRadians(it)) }
        return Bounds4(xs.minOf { it }, ys.minOf { it }, xs.maxOf { it }, ys.maxOf { it })
    }

    /**
     * Points and text count as single points, so the size of the text is not part of the extent.
     */
    private fun getEntityBounds(entity: DxfEntity): Bounds4 = when (entity) {
        is DxfLine -> Bounds4(
            minOf(entity.startX, entity.endX),
            minOf(entity.startY, entity.endY),
            maxOf(entity.startX, entity.endX),
            maxOf(entity.startY, entity.endY)
        )
        is DxfCircle -> Bounds4(
            entity.centerX - entity.radius,
            entity.centerY - entity.radius,
            entity.centerX + entity.radius,
            entity.centerY + entity.radius
        )
        is DxfArc -> arcBounds(entity)
        is DxfPoint -> Bounds4(entity.x, entity.y, entity.x, entity.y)
        is DxfText -> Bounds4(entity.x, entity.y, entity.x, entity.y)
        is DxfLwPolyline -> {
            val verts = entity.vertices
            // An empty polyline returns an inverted box so that it cannot shrink or move the
            // running extremes in parse.
            if (verts.isEmpty()) Bounds4(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE)
            else Bounds4(
                verts.minOf { it.first },
                verts.minOf { it.second },
                verts.maxOf { it.first },
                verts.maxOf { it.second }
            )
        }
    }
}
