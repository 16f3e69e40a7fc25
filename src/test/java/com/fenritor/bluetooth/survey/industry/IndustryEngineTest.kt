package com.fenritor.bluetooth.survey.industry

import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity
import org.junit.Assert.assertEquals
import org.junit.Test

class IndustryEngineTest {
    @Test
    fun towersSpreadEvenlyWithTensionTowersAtTheEnds() {
        // 1000 m east with 300 m spans: round(3.33) = 3 spans of 333.33 m, 4 towers.
        val towers = IndustryEngine.generateTowers(ElectricLineEntity(endEast = 1000.0, spanLength = 300.0))
        assertEquals(listOf("N1", "N2", "N3", "N4"), towers.map { it.name })
        assertEquals(listOf("耐张塔", "直线塔", "直线塔", "耐张塔"), towers.map { it.towerType })
        assertEquals(1000.0 / 3, towers[1].east, 1e-9)
        assertEquals(0.0, towers[1].north, 1e-9)
        assertEquals(1000.0, towers[3].chainage, 1e-9)
    }

    @Test
    fun leftSpiralBendsLeft() {
        // Heading north, a left spiral R 500, Ls 100 ends 100³/(6·500·100) ≈ 3.333 m west.
        val p = IndustryEngine.calcRailwayPoint(100.0, 0.0, 0.0, 0.0, listOf(IndustryEngine.RailwayElement(1, "spiral", 100.0, -500.0, 100.0)))!!
        assertEquals(-10.0 / 3, p.east, 1e-9)
    }
}
