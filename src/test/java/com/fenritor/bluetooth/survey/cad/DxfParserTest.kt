/*
 * Feeds hand-written DXF text to DxfParser.parse and checks the entity kinds, their fields and the
 * document bounds. The dxf helper wraps each entity body in an ENTITIES section with ENDSEC and
 * EOF. Each body alternates a group code line with a value line, as DXF does.
 */
package com.fenritor.bluetooth.survey.cad

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DxfParserTest {
    /**
     * trimIndent and lines split each body into single lines, so they join with the wrapper lines
     * under one newline separator.
     */
    private fun dxf(vararg entities: String) =
        (listOf("0", "SECTION", "2", "ENTITIES") + entities.flatMap { it.trimIndent().lines() } +
            listOf("0", "ENDSEC", "0", "EOF")).joinToString("\n")

    @Test
    fun parsesEachEntityKindAndTheirBounds() {
        val doc = DxfParser.parse(dxf(
            "0\nLINE\n8\nROAD\n62\n1\n10\n0\n20\n0\n11\n100\n21\n50",
            "0\nCIRCLE\n8\nPOLE\n10\n10\n20\n10\n40\n5",
            "0\nARC\n8\nPOLE\n10\n20\n20\n20\n40\n2\n50\n0\n51\n90",
            "0\nPOINT\n8\nPTS\n10\n7\n20\n8\n30\n9",
            "0\nTEXT\n8\nTXT\n10\n1\n20\n2\n40\n2.5\n1\nK0+100",
            "0\nLWPOLYLINE\n8\nBLD\n90\n3\n70\n1\n10\n0\n20\n0\n10\n10\n20\n0\n10\n10\n20\n10"
        ))
        // The expected list follows the input order, so the parser must keep entities in file
        // order.
        val kinds = doc.entities.map { it::class.simpleName }
        assertEquals(listOf("DxfLine", "DxfCircle", "DxfArc", "DxfPoint", "DxfText", "DxfLwPolyline"), kinds)
        val text = doc.entities.filterIsInstance<DxfText>().single()
        assertEquals("K0+100", text.text)
        assertEquals(2.5, text.height, 1e-9)
        assertEquals("TXT", text.layer)
        val line = doc.entities.filterIsInstance<DxfLine>().single()
        assertEquals(100.0, line.endX, 1e-9)
        assertEquals(3, doc.entities.filterIsInstance<DxfLwPolyline>().single().vertices.size)
        assertTrue(doc.bounds.isValid)
        // The line's end at x 100 is the largest x of all the entities: the circle reaches 15, the
        // arc 22 and the polyline 10.
        assertEquals(100.0, doc.bounds.maxX, 1e-9)
    }

    @Test
    fun quarterArcBoundsAndChunkedMText() {
        val doc = DxfParser.parse(dxf(
            "0\nARC\n8\n0\n10\n0\n20\n0\n40\n10\n50\n0\n51\n90",
            "0\nMTEXT\n8\n0\n10\n5\n20\n5\n3\nAB\n3\nCD\n1\nEF"
        ))
        // The arc runs counterclockwise from (10, 0) to (0, 10).
        val b = doc.bounds
        // Pairs each expected value with its bound and compares them within 1e-9.
        listOf(0.0, 0.0, 10.0, 10.0).zip(listOf(b.minX, b.minY, b.maxX, b.maxY)).forEach { (e, v) -> assertEquals(e, v, 1e-9) }
        // Both group 3 chunks come before the final group 1, and the text joins all three in that
        // order: AB, CD, EF.
        assertEquals("ABCDEF", doc.entities.filterIsInstance<DxfText>().single().text)
    }
}
